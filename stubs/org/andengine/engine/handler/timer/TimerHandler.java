// Stand-in for the game's own build of AndEngine's TimerHandler, which adds mSingleFire and
// trigger(): calls back after its time has passed, again every period while auto-reset unless
// mSingleFire is set.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
	private final float mTimerSeconds;
	private float mTimerSecondsElapsed;
	private boolean mTimerCallbackTriggered;
	private final boolean mAutoReset;
	private final ITimerCallback mTimerCallback;
	/**
	 * Makes an auto-reset timer call back once, like one without auto-reset, until the next
	 * trigger() or reset().
	 */
	public boolean mSingleFire = false;

	public TimerHandler(final float pTimerSeconds, final ITimerCallback pTimerCallback) {
		this(pTimerSeconds, false, pTimerCallback);
	}

	public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pTimerCallback) {
		mTimerSeconds = pTimerSeconds;
		mAutoReset = pAutoReset;
		mTimerCallback = pTimerCallback;
	}

	/**
	 * Makes the callback fire on the next update.
	 */
	public void trigger() {
		mTimerSecondsElapsed = mTimerSeconds;
		mTimerCallbackTriggered = false;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (mAutoReset && !mSingleFire) {
			mTimerSecondsElapsed += pSecondsElapsed;
			while (mTimerSecondsElapsed >= mTimerSeconds) {
				mTimerSecondsElapsed -= mTimerSeconds;
				mTimerCallback.onTimePassed(this);
			}
		} else if (!mTimerCallbackTriggered) {
			mTimerSecondsElapsed += pSecondsElapsed;
			if (mTimerSecondsElapsed >= mTimerSeconds) {
				mTimerCallbackTriggered = true;
				mTimerCallback.onTimePassed(this);
			}
		}
	}

	@Override
	public void reset() {
		mTimerCallbackTriggered = false;
		mTimerSecondsElapsed = 0;
	}
}
