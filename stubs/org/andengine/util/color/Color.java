// Stand-in for AndEngine's Color: red, green, blue and alpha from 0 to 1.
package org.andengine.util.color;

public class Color {
	private float mRed;
	private float mGreen;
	private float mBlue;
	private float mAlpha;

	public Color(final float pRed, final float pGreen, final float pBlue) {
		this(pRed, pGreen, pBlue, 1);
	}

	public Color(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		set(pRed, pGreen, pBlue, pAlpha);
	}

	public void set(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
		mAlpha = pAlpha;
	}

	public float getRed() {
		return mRed;
	}

	public float getGreen() {
		return mGreen;
	}

	public float getBlue() {
		return mBlue;
	}

	public float getAlpha() {
		return mAlpha;
	}
}
