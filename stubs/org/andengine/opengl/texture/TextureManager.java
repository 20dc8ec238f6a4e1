// Stand-in for AndEngine's TextureManager: counts the textures loaded (there is no GPU here).
package org.andengine.opengl.texture;

public class TextureManager {
	private int mTexturesLoaded;

	public void loadTexture(final ITexture pTexture) {
		mTexturesLoaded++;
	}

	public int getTexturesLoaded() {
		return mTexturesLoaded;
	}
}
