// Stand-in for AndEngine's Font: a typeface at a size and colour, which measures text.
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
	private final Paint mPaint = new Paint();

	public Font(final FontManager pFontManager, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
		mPaint.setColor(pColor);
	}

	public float measureText(final String pText) {
		return mPaint.measureText(pText);
	}

	/**
	 * Returns the text size, unlike AndEngine, whose line height comes from the font metrics.
	 */
	public float getLineHeight() {
		return mPaint.getTextSize();
	}

	/**
	 * Would upload the font's texture; there is no GPU here.
	 */
	public void load() {
	}
}
