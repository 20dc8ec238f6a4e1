// Stand-in for AndEngine's ScrollDetector: once a pointer moves past the trigger distance, reports
// each move's distance as a scroll until the pointer lifts.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public class ScrollDetector extends BaseDetector {
	public interface IScrollDetectorListener {
		void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);

		void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);

		void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);
	}

	private static final int POINTER_ID_NONE = -1;

	private final float mTriggerScrollMinimumDistance;
	private final IScrollDetectorListener mScrollDetectorListener;
	private int mPointerID = POINTER_ID_NONE;
	private boolean mTriggering;
	private float mLastX;
	private float mLastY;

	public ScrollDetector(final float pTriggerScrollMinimumDistance, final IScrollDetectorListener pScrollDetectorListener) {
		mTriggerScrollMinimumDistance = pTriggerScrollMinimumDistance;
		mScrollDetectorListener = pScrollDetectorListener;
	}

	protected float getX(final TouchEvent pTouchEvent) {
		return pTouchEvent.getX();
	}

	protected float getY(final TouchEvent pTouchEvent) {
		return pTouchEvent.getY();
	}

	@Override
	protected boolean onManagedTouchEvent(final TouchEvent pTouchEvent) {
		final float x = getX(pTouchEvent);
		final float y = getY(pTouchEvent);
		final int pointerID = pTouchEvent.getPointerID();
		if (pTouchEvent.isActionDown() || (pTouchEvent.isActionMove() && mPointerID == POINTER_ID_NONE)) {
			mPointerID = pointerID;
			mTriggering = false;
			mLastX = x;
			mLastY = y;
		} else if (pointerID == mPointerID) {
			final float distanceX = x - mLastX;
			final float distanceY = y - mLastY;
			if (pTouchEvent.isActionMove()) {
				if (mTriggering || Math.abs(distanceX) > mTriggerScrollMinimumDistance || Math.abs(distanceY) > mTriggerScrollMinimumDistance) {
					if (mTriggering) {
						mScrollDetectorListener.onScroll(this, pointerID, distanceX, distanceY);
					} else {
						mScrollDetectorListener.onScrollStarted(this, pointerID, distanceX, distanceY);
					}
					mTriggering = true;
					mLastX = x;
					mLastY = y;
				}
			} else {
				if (mTriggering) {
					mScrollDetectorListener.onScrollFinished(this, pointerID, distanceX, distanceY);
				}
				mPointerID = POINTER_ID_NONE;
			}
		}
		return true;
	}
}
