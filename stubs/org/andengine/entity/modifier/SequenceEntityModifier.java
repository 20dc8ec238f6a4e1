// Stand-in for AndEngine's SequenceEntityModifier: runs its modifiers one after another.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class SequenceEntityModifier implements IEntityModifier {
	private final IEntityModifier[] mEntityModifiers;
	private int mCurrentIndex;

	public SequenceEntityModifier(final IEntityModifier... pEntityModifiers) {
		mEntityModifiers = pEntityModifiers;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final Entity pEntity) {
		float used = 0;
		while (!isFinished()) {
			final IEntityModifier current = mEntityModifiers[mCurrentIndex];
			used += current.onUpdate(pSecondsElapsed - used, pEntity);
			if (!current.isFinished()) {
				break;
			}
			mCurrentIndex++;
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return mCurrentIndex == mEntityModifiers.length;
	}

	@Override
	public void reset() {
		mCurrentIndex = 0;
		for (final IEntityModifier modifier : mEntityModifiers) {
			modifier.reset();
		}
	}
}
