// Stand-in for AndEngine's Entity: position, scale about a centre, colour and alpha, visibility,
// z-index, user data, parent and children, update handlers and entity modifiers. Nothing is drawn.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;

public class Entity {
	protected float mX;
	protected float mY;
	private float mScaleX = 1;
	private float mScaleY = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;
	private final Color mColor = new Color(1, 1, 1, 1);
	private boolean mVisible = true;
	private boolean mDisposed;
	private int mZIndex;
	private Object mUserData;
	private Entity mParent;
	private final ArrayList<Entity> mChildren = new ArrayList<Entity>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public void setScale(final float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	public void setScaleX(final float pScaleX) {
		mScaleX = pScaleX;
	}

	public void setScaleCenterX(final float pScaleCenterX) {
		mScaleCenterX = pScaleCenterX;
	}

	public float getRed() {
		return mColor.getRed();
	}

	public float getGreen() {
		return mColor.getGreen();
	}

	public float getBlue() {
		return mColor.getBlue();
	}

	public float getAlpha() {
		return mColor.getAlpha();
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		setColor(pRed, pGreen, pBlue, getAlpha());
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		mColor.set(pRed, pGreen, pBlue, pAlpha);
	}

	public void setColor(final Color pColor) {
		setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
	}

	public void setAlpha(final float pAlpha) {
		setColor(getRed(), getGreen(), getBlue(), pAlpha);
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	public void setZIndex(final int pZIndex) {
		mZIndex = pZIndex;
	}

	public Object getUserData() {
		return mUserData;
	}

	public void setUserData(final Object pUserData) {
		mUserData = pUserData;
	}

	public Entity getParent() {
		return mParent;
	}

	public boolean hasParent() {
		return mParent != null;
	}

	public int getChildCount() {
		return mChildren.size();
	}

	public Entity getChildByIndex(final int pIndex) {
		return mChildren.get(pIndex);
	}

	public void attachChild(final Entity pEntity) {
		if (pEntity.hasParent()) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		mChildren.add(pEntity);
		pEntity.mParent = this;
	}

	public boolean detachChild(final Entity pEntity) {
		if (mChildren.remove(pEntity)) {
			pEntity.mParent = null;
			return true;
		}
		return false;
	}

	public boolean detachSelf() {
		return mParent != null && mParent.detachChild(this);
	}

	/**
	 * Orders the children by z-index, keeping the attach order among equal ones.
	 */
	public void sortChildren() {
		Collections.sort(mChildren, new Comparator<Entity>() {
			@Override
			public int compare(final Entity pA, final Entity pB) {
				return Integer.compare(pA.mZIndex, pB.mZIndex);
			}
		});
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	public void clearEntityModifiers() {
		mEntityModifiers.clear();
	}

	public boolean isDisposed() {
		return mDisposed;
	}

	public void dispose() {
		mDisposed = true;
	}

	/**
	 * Scene coordinates to this entity's own, through its parents' positions and scales.
	 */
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		// Rotation and skew do not exist here; AndEngine's conversion also undoes them.
		final float[] parent = mParent == null ? new float[] { pX, pY } : mParent.convertSceneToLocalCoordinates(pX, pY);
		return new float[] { (parent[0] - mX - mScaleCenterX) / mScaleX + mScaleCenterX,
				(parent[1] - mY - mScaleCenterY) / mScaleY + mScaleCenterY };
	}

	protected void preDraw(final GLState pGLState, final Camera pCamera) {
	}

	public void onUpdate(final float pSecondsElapsed) {
		onManagedUpdate(pSecondsElapsed);
	}

	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			handler.onUpdate(pSecondsElapsed);
		}
		for (final IEntityModifier modifier : new ArrayList<IEntityModifier>(mEntityModifiers)) {
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished()) {
				mEntityModifiers.remove(modifier);
			}
		}
		for (final Entity child : new ArrayList<Entity>(mChildren)) {
			child.onUpdate(pSecondsElapsed);
		}
	}
}
