// Stand-in for AndEngine's ButtonSprite: shows its state by tile (normal, pressed, disabled) and
// calls its listener on a down and an up inside it while enabled.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends TiledSprite {
	public interface OnClickListener {
		void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	public enum State {
		NORMAL(0), PRESSED(1), DISABLED(2);

		private final int mTiledTextureRegionIndex;

		State(final int pTiledTextureRegionIndex) {
			mTiledTextureRegionIndex = pTiledTextureRegionIndex;
		}
	}

	private OnClickListener mOnClickListener;
	private boolean mEnabled = true;
	private State mState;

	public ButtonSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, null);
	}

	public ButtonSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		mOnClickListener = pOnClickListener;
		changeState(State.NORMAL);
	}

	public void setOnClickListener(final OnClickListener pOnClickListener) {
		mOnClickListener = pOnClickListener;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(final boolean pEnabled) {
		mEnabled = pEnabled;
		changeState(pEnabled ? State.NORMAL : State.DISABLED);
	}

	private void changeState(final State pState) {
		mState = pState;
		setCurrentTileIndex(pState.mTiledTextureRegionIndex < getTileCount() ? pState.mTiledTextureRegionIndex : 0);
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		if (!mEnabled) {
			changeState(State.DISABLED);
		} else if (pSceneTouchEvent.isActionDown()) {
			changeState(State.PRESSED);
		} else if (pSceneTouchEvent.isActionCancel() || !contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			changeState(State.NORMAL);
		} else if (pSceneTouchEvent.isActionUp() && mState == State.PRESSED) {
			changeState(State.NORMAL);
			if (mOnClickListener != null) {
				mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		return true;
	}
}
