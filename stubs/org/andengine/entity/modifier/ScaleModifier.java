// Stand-in for AndEngine's ScaleModifier.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class ScaleModifier extends SingleValueSpanEntityModifier {
	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale) {
		super(pDuration, pFromScale, pToScale);
	}

	@Override
	protected void onSetValue(final Entity pEntity, final float pScale) {
		pEntity.setScale(pScale);
	}
}
