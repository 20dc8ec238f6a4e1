// Stand-in for AndEngine's SingleValueSpanEntityModifier: moves one value from a start to an end
// over a duration.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public abstract class SingleValueSpanEntityModifier implements IEntityModifier {
	private final float mDuration;
	private final float mFromValue;
	private final float mToValue;
	private float mSecondsElapsed;
	private boolean mFinished;

	public SingleValueSpanEntityModifier(final float pDuration, final float pFromValue, final float pToValue) {
		mDuration = pDuration;
		mFromValue = pFromValue;
		mToValue = pToValue;
	}

	protected abstract void onSetValue(Entity pEntity, float pValue);

	@Override
	public float onUpdate(final float pSecondsElapsed, final Entity pEntity) {
		if (mFinished) {
			return 0;
		}
		final float used = Math.min(pSecondsElapsed, mDuration - mSecondsElapsed);
		mSecondsElapsed += used;
		mFinished = mSecondsElapsed >= mDuration;
		onSetValue(pEntity, mFinished ? mToValue : mFromValue + (mToValue - mFromValue) * mSecondsElapsed / mDuration);
		return used;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mSecondsElapsed = 0;
		mFinished = false;
	}
}
