// Stand-in for AndEngine's LoopEntityModifier: repeats its modifier forever.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class LoopEntityModifier implements IEntityModifier {
	private final IEntityModifier mEntityModifier;

	public LoopEntityModifier(final IEntityModifier pEntityModifier) {
		mEntityModifier = pEntityModifier;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final Entity pEntity) {
		// Time left after the inner modifier ends is dropped, unlike AndEngine.
		mEntityModifier.onUpdate(pSecondsElapsed, pEntity);
		if (mEntityModifier.isFinished()) {
			mEntityModifier.reset();
		}
		return pSecondsElapsed;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void reset() {
		mEntityModifier.reset();
	}
}
