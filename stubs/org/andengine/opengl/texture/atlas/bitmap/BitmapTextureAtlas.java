// Stand-in for AndEngine's BitmapTextureAtlas: a texture that asset images are placed on.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas implements ITexture {
	private final int mWidth;
	private final int mHeight;

	/**
	 * Ignores the texture manager and options; only the size is kept, for fit checks.
	 */
	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public void addEmptyTextureAtlasSource(final int pTextureX, final int pTextureY, final int pWidth, final int pHeight) {
	}

	/**
	 * Checks that an image placed at the given point fits on this atlas.
	 */
	void addTextureAtlasSource(final int pTextureX, final int pTextureY, final int pWidth, final int pHeight) {
		if (pTextureX < 0 || pTextureY < 0 || pTextureX + pWidth > mWidth || pTextureY + pHeight > mHeight) {
			throw new IllegalArgumentException("Supplied source does not fit the texture atlas");
		}
	}

	/**
	 * Would upload the atlas to the GPU; there is no GPU here.
	 */
	@Override
	public void load() {
	}
}
