// Stand-in for AndEngine's ZoomCamera (with its BoundCamera bounds): a zoom factor about the
// centre, and a centre kept inside the bounds while they are enabled.
package org.andengine.engine.camera;

import org.andengine.input.touch.TouchEvent;

public class ZoomCamera extends Camera {
	private float mZoomFactor = 1;
	private boolean mBoundsEnabled;
	private float mBoundsXMin;
	private float mBoundsYMin;
	private float mBoundsXMax;
	private float mBoundsYMax;

	public ZoomCamera(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	public float getZoomFactor() {
		return mZoomFactor;
	}

	public void setZoomFactor(final float pZoomFactor) {
		mZoomFactor = pZoomFactor;
		if (mBoundsEnabled) {
			ensureInBounds();
		}
	}

	public void setBounds(final float pBoundsXMin, final float pBoundsYMin, final float pBoundsXMax, final float pBoundsYMax) {
		mBoundsXMin = pBoundsXMin;
		mBoundsYMin = pBoundsYMin;
		mBoundsXMax = pBoundsXMax;
		mBoundsYMax = pBoundsYMax;
	}

	public void setBoundsEnabled(final boolean pBoundsEnabled) {
		mBoundsEnabled = pBoundsEnabled;
	}

	@Override
	public void setCenter(final float pCenterX, final float pCenterY) {
		super.setCenter(pCenterX, pCenterY);
		if (mBoundsEnabled) {
			ensureInBounds();
		}
	}

	@Override
	public float getXMin() {
		return getCenterX() - getWidth() / 2;
	}

	@Override
	public float getYMin() {
		return getCenterY() - getHeight() / 2;
	}

	@Override
	public float getWidth() {
		return super.getWidth() / mZoomFactor;
	}

	@Override
	public float getHeight() {
		return super.getHeight() / mZoomFactor;
	}

	private void ensureInBounds() {
		super.setCenter(clamp(getCenterX(), mBoundsXMin, mBoundsXMax, getWidth()),
				clamp(getCenterY(), mBoundsYMin, mBoundsYMax, getHeight()));
	}

	private static float clamp(final float pCenter, final float pMin, final float pMax, final float pVisible) {
		if (pMax - pMin < pVisible) {
			return (pMin + pMax) / 2;
		}
		return Math.max(pMin + pVisible / 2, Math.min(pMax - pVisible / 2, pCenter));
	}

	@Override
	public void convertSceneToCameraSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		pSceneTouchEvent.set((pSceneTouchEvent.getX() - getCenterX()) * mZoomFactor + getCenterX(),
				(pSceneTouchEvent.getY() - getCenterY()) * mZoomFactor + getCenterY());
		super.convertSceneToCameraSceneTouchEvent(pSceneTouchEvent);
	}

	@Override
	public void convertCameraSceneToSceneTouchEvent(final TouchEvent pCameraSceneTouchEvent) {
		super.convertCameraSceneToSceneTouchEvent(pCameraSceneTouchEvent);
		pCameraSceneTouchEvent.set((pCameraSceneTouchEvent.getX() - getCenterX()) / mZoomFactor + getCenterX(),
				(pCameraSceneTouchEvent.getY() - getCenterY()) / mZoomFactor + getCenterY());
	}
}
