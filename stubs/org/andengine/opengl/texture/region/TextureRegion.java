// Stand-in for AndEngine's TextureRegion.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
	private final ITexture mTexture;
	private final float mWidth;
	private final float mHeight;

	/**
	 * The texture position is dropped here, though AndEngine's region keeps it.
	 */
	public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pWidth, final float pHeight) {
		mTexture = pTexture;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public ITexture getTexture() {
		return mTexture;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}
}
