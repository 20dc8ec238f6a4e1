// Stand-in for AndEngine's PinchZoomDetector: while two pointers are down, reports the ratio of
// their distance on the surface to the distance when the second one went down.
package org.andengine.input.touch.detector;

import java.util.HashMap;

import org.andengine.input.touch.TouchEvent;

public class PinchZoomDetector extends BaseDetector {
	public interface IPinchZoomDetectorListener {
		void onPinchZoomStarted(PinchZoomDetector pPinchZoomDetector, TouchEvent pSceneTouchEvent);

		void onPinchZoom(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor);

		void onPinchZoomFinished(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor);
	}

	private final IPinchZoomDetectorListener mPinchZoomDetectorListener;
	private final HashMap<Integer, float[]> mPointers = new HashMap<Integer, float[]>();
	private float mInitialDistance;
	private boolean mZooming;

	public PinchZoomDetector(final IPinchZoomDetectorListener pPinchZoomDetectorListener) {
		mPinchZoomDetectorListener = pPinchZoomDetectorListener;
	}

	public boolean isZooming() {
		return mZooming;
	}

	private float distance() {
		final float[][] points = mPointers.values().toArray(new float[0][]);
		return (float) Math.hypot(points[0][0] - points[1][0], points[0][1] - points[1][1]);
	}

	@Override
	protected boolean onManagedTouchEvent(final TouchEvent pTouchEvent) {
		final float[] point = { pTouchEvent.getSurfaceX(), pTouchEvent.getSurfaceY() };
		if (pTouchEvent.isActionDown()) {
			mPointers.put(pTouchEvent.getPointerID(), point);
			if (mPointers.size() == 2) {
				mInitialDistance = distance();
				mZooming = true;
				mPinchZoomDetectorListener.onPinchZoomStarted(this, pTouchEvent);
			}
		} else if (mPointers.containsKey(pTouchEvent.getPointerID())) {
			mPointers.put(pTouchEvent.getPointerID(), point);
			if (mZooming) {
				if (pTouchEvent.isActionMove()) {
					mPinchZoomDetectorListener.onPinchZoom(this, pTouchEvent, distance() / mInitialDistance);
				} else {
					mZooming = false;
					mPinchZoomDetectorListener.onPinchZoomFinished(this, pTouchEvent, distance() / mInitialDistance);
				}
			}
			if (pTouchEvent.isActionUp() || pTouchEvent.isActionCancel()) {
				mPointers.remove(pTouchEvent.getPointerID());
			}
		}
		return true;
	}
}
