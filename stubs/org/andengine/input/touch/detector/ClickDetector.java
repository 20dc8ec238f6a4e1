// Stand-in for AndEngine's ClickDetector: a down and an up of one pointer within 200 ms is a click.
package org.andengine.input.touch.detector;

import android.os.SystemClock;

import org.andengine.input.touch.TouchEvent;

public class ClickDetector extends BaseDetector {
	public interface IClickDetectorListener {
		void onClick(ClickDetector pClickDetector, int pPointerID, float pSceneX, float pSceneY);
	}

	private static final long TRIGGER_CLICK_MAXIMUM_MILLISECONDS = 200;

	private final IClickDetectorListener mClickDetectorListener;
	private int mPointerID = -1;
	private long mDownTimeMillis;

	public ClickDetector(final IClickDetectorListener pClickDetectorListener) {
		mClickDetectorListener = pClickDetectorListener;
	}

	@Override
	protected boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent) {
		if (pSceneTouchEvent.isActionDown()) {
			mPointerID = pSceneTouchEvent.getPointerID();
			mDownTimeMillis = SystemClock.uptimeMillis();
			return true;
		} else if (pSceneTouchEvent.isActionUp() && pSceneTouchEvent.getPointerID() == mPointerID) {
			mPointerID = -1;
			if (SystemClock.uptimeMillis() - mDownTimeMillis <= TRIGGER_CLICK_MAXIMUM_MILLISECONDS) {
				mClickDetectorListener.onClick(this, pSceneTouchEvent.getPointerID(), pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
				return true;
			}
		}
		return false;
	}
}
