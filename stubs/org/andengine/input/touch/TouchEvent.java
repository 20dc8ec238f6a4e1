// Stand-in for AndEngine's TouchEvent: one pointer's down, move, up or cancel at a point; it also
// keeps the surface point it started at, which the surface detectors read.
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
	public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;
	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;

	private final float mSurfaceX;
	private final float mSurfaceY;
	private float mX;
	private float mY;
	private final int mAction;
	private final int mPointerID;

	private TouchEvent(final float pX, final float pY, final int pAction, final int pPointerID) {
		mSurfaceX = pX;
		mSurfaceY = pY;
		mX = pX;
		mY = pY;
		mAction = pAction;
		mPointerID = pPointerID;
	}

	/**
	 * A touch at a point of the render surface.
	 */
	public static TouchEvent obtain(final float pX, final float pY, final int pAction, final int pPointerID) {
		// A new event each call; AndEngine's obtain takes pooled events meant to be recycled.
		return new TouchEvent(pX, pY, pAction, pPointerID);
	}

	public float getSurfaceX() {
		return mSurfaceX;
	}

	public float getSurfaceY() {
		return mSurfaceY;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void set(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public void offset(final float pDeltaX, final float pDeltaY) {
		mX += pDeltaX;
		mY += pDeltaY;
	}

	public int getAction() {
		return mAction;
	}

	public int getPointerID() {
		return mPointerID;
	}

	public boolean isActionDown() {
		return mAction == ACTION_DOWN;
	}

	public boolean isActionUp() {
		return mAction == ACTION_UP;
	}

	public boolean isActionMove() {
		return mAction == ACTION_MOVE;
	}

	public boolean isActionCancel() {
		return mAction == ACTION_CANCEL;
	}
}
