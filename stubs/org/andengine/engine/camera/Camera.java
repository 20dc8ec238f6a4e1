// Stand-in for AndEngine's Camera: the visible part of the scene, its HUD, and the conversion of
// touch coordinates between the surface, the scene and the camera.
package org.andengine.engine.camera;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.input.touch.TouchEvent;

public class Camera {
	protected float mXMin;
	protected float mXMax;
	protected float mYMin;
	protected float mYMax;
	private final int mSurfaceWidth;
	private final int mSurfaceHeight;
	private HUD mHUD;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		set(pX, pY, pX + pWidth, pY + pHeight);
		// This stub takes the surface size from the camera's width and height, truncated to int;
		// AndEngine's Camera gets it from the engine through setSurfaceSize.
		mSurfaceWidth = (int) pWidth;
		mSurfaceHeight = (int) pHeight;
	}

	public void set(final float pXMin, final float pYMin, final float pXMax, final float pYMax) {
		mXMin = pXMin;
		mYMin = pYMin;
		mXMax = pXMax;
		mYMax = pYMax;
	}

	public int getSurfaceWidth() {
		return mSurfaceWidth;
	}

	public int getSurfaceHeight() {
		return mSurfaceHeight;
	}

	public float getXMin() {
		return mXMin;
	}

	public float getYMin() {
		return mYMin;
	}

	public float getWidth() {
		return mXMax - mXMin;
	}

	public float getHeight() {
		return mYMax - mYMin;
	}

	public float getCenterX() {
		return (mXMin + mXMax) / 2;
	}

	public float getCenterY() {
		return (mYMin + mYMax) / 2;
	}

	public void setCenter(final float pCenterX, final float pCenterY) {
		final float dX = pCenterX - getCenterX();
		final float dY = pCenterY - getCenterY();
		set(mXMin + dX, mYMin + dY, mXMax + dX, mYMax + dY);
	}

	public void offsetCenter(final float pX, final float pY) {
		setCenter(getCenterX() + pX, getCenterY() + pY);
	}

	public HUD getHUD() {
		return mHUD;
	}

	public boolean hasHUD() {
		return mHUD != null;
	}

	public void setHUD(final HUD pHUD) {
		mHUD = pHUD;
		if (pHUD != null) {
			pHUD.setCamera(this);
		}
	}

	public void onUpdate(final float pSecondsElapsed) {
		if (mHUD != null) {
			mHUD.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * This stub maps linearly, with no rotation; AndEngine's Camera also undoes its rotation here.
	 */
	public void convertSurfaceToSceneTouchEvent(final TouchEvent pSurfaceTouchEvent, final int pSurfaceWidth, final int pSurfaceHeight) {
		pSurfaceTouchEvent.set(getXMin() + pSurfaceTouchEvent.getX() / pSurfaceWidth * getWidth(),
				getYMin() + pSurfaceTouchEvent.getY() / pSurfaceHeight * getHeight());
	}

	public void convertSceneToCameraSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		pSceneTouchEvent.offset(-mXMin, -mYMin);
	}

	public void convertCameraSceneToSceneTouchEvent(final TouchEvent pCameraSceneTouchEvent) {
		pCameraSceneTouchEvent.offset(mXMin, mYMin);
	}
}
