// Stand-in for AndEngine's FontManager: counts the fonts loaded.
package org.andengine.opengl.font;

public class FontManager {
	private int mFontsLoaded;

	public void loadFont(final Font pFont) {
		mFontsLoaded++;
	}

	public int getFontsLoaded() {
		return mFontsLoaded;
	}
}
