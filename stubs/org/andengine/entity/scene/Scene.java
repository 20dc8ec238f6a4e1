// Stand-in for AndEngine's Scene: touch areas, a child scene and the touch listeners. A touch goes
// to the child scene if one is set, else to the area bound to its pointer, else to the areas under
// it in traversal order until one takes it, and last to the scene touch listener.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private final HashMap<Integer, ITouchArea> mTouchAreaBindings = new HashMap<Integer, ITouchArea>();
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private boolean mTouchAreaBindingOnActionMoveEnabled;
	private boolean mOnAreaTouchTraversalBackToFront = true;
	private IOnSceneTouchListener mOnSceneTouchListener;
	private IOnAreaTouchListener mOnAreaTouchListener;
	private Scene mChildScene;
	private boolean mChildSceneModalUpdate;
	private boolean mChildSceneModalTouch;

	public void registerTouchArea(final ITouchArea pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return mTouchAreas.remove(pTouchArea);
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public void setOnAreaTouchListener(final IOnAreaTouchListener pOnAreaTouchListener) {
		mOnAreaTouchListener = pOnAreaTouchListener;
	}

	/**
	 * Turning binding off releases every area bound so far.
	 */
	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
		if (!pEnabled) {
			mTouchAreaBindings.clear();
		}
		mTouchAreaBindingOnActionDownEnabled = pEnabled;
	}

	public void setTouchAreaBindingOnActionMoveEnabled(final boolean pEnabled) {
		if (!pEnabled) {
			mTouchAreaBindings.clear();
		}
		mTouchAreaBindingOnActionMoveEnabled = pEnabled;
	}

	public void setOnAreaTouchTraversalFrontToBack() {
		mOnAreaTouchTraversalBackToFront = false;
	}

	/**
	 * Nothing is drawn here, so there is no background to turn off.
	 */
	public void setBackgroundEnabled(final boolean pEnabled) {
	}

	public boolean hasChildScene() {
		return mChildScene != null;
	}

	public Scene getChildScene() {
		return mChildScene;
	}

	/**
	 * pModalDraw is ignored, since nothing is drawn; in AndEngine a child scene set with it stops
	 * this scene drawing its own content.
	 */
	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		mChildScene = pChildScene;
		mChildSceneModalUpdate = pModalUpdate;
		mChildSceneModalTouch = pModalTouch;
	}

	public void clearChildScene() {
		mChildScene = null;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		final Scene childScene = mChildScene;
		if (childScene == null || !mChildSceneModalUpdate) {
			super.onManagedUpdate(pSecondsElapsed);
		}
		if (childScene != null) {
			childScene.onUpdate(pSecondsElapsed);
		}
	}

	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Scene childScene = mChildScene;
		if (childScene != null) {
			if (childScene.onSceneTouchEvent(pSceneTouchEvent)) {
				return true;
			} else if (mChildSceneModalTouch) {
				return false;
			}
		}
		final int pointerID = pSceneTouchEvent.getPointerID();
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		if (!pSceneTouchEvent.isActionDown()) {
			final ITouchArea boundTouchArea = mTouchAreaBindings.get(pointerID);
			if (boundTouchArea != null) {
				if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
					mTouchAreaBindings.remove(pointerID);
				}
				if (onAreaTouchEvent(pSceneTouchEvent, x, y, boundTouchArea)) {
					return true;
				}
			}
		}
		final ArrayList<ITouchArea> touchAreas = new ArrayList<ITouchArea>(mTouchAreas);
		if (!mOnAreaTouchTraversalBackToFront) {
			Collections.reverse(touchAreas);
		}
		for (final ITouchArea touchArea : touchAreas) {
			if (touchArea.contains(x, y) && onAreaTouchEvent(pSceneTouchEvent, x, y, touchArea)) {
				if ((mTouchAreaBindingOnActionDownEnabled && pSceneTouchEvent.isActionDown())
						|| (mTouchAreaBindingOnActionMoveEnabled && pSceneTouchEvent.isActionMove())) {
					mTouchAreaBindings.put(pointerID, touchArea);
				}
				return true;
			}
		}
		return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	private boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float pX, final float pY, final ITouchArea pTouchArea) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pX, pY);
		if (pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
			return true;
		}
		return mOnAreaTouchListener != null && mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, pTouchArea, local[0], local[1]);
	}
}
