// Stand-in for AndEngine's FontFactory.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.TextureManager;

public final class FontFactory {
	private FontFactory() {
	}

	/**
	 * The texture manager and texture size are ignored here, while AndEngine builds the font's
	 * texture from them.
	 */
	public static Font create(final FontManager pFontManager, final TextureManager pTextureManager, final int pTextureWidth, final int pTextureHeight, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		return new Font(pFontManager, pTypeface, pSize, pAntiAlias, pColor);
	}
}
