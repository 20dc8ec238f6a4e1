// Stand-in for AndEngine's TiledTextureRegion: a region cut into equal tiles, columns then rows;
// its size is one tile's.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion extends TextureRegion {
	private final int mTileCount;

	public TiledTextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pWidth, final float pHeight, final int pTileColumns, final int pTileRows) {
		super(pTexture, pTextureX, pTextureY, pWidth / pTileColumns, pHeight / pTileRows);
		mTileCount = pTileColumns * pTileRows;
	}

	public int getTileCount() {
		return mTileCount;
	}
}
