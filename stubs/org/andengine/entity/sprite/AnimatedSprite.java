// Stand-in for AndEngine's AnimatedSprite: once animated, steps through its tiles in a loop.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends TiledSprite {
	private long mFrameDurationMillis;
	private float mAnimationSeconds;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public void animate(final long pFrameDurationEach) {
		mFrameDurationMillis = pFrameDurationEach;
		mAnimationSeconds = 0;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (mFrameDurationMillis > 0) {
			mAnimationSeconds += pSecondsElapsed;
			setCurrentTileIndex((int) (mAnimationSeconds * 1000 / mFrameDurationMillis) % getTileCount());
		}
	}
}
