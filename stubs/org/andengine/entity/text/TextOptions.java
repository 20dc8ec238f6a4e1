// Stand-in for AndEngine's TextOptions: wrapping and alignment of a Text.
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {
	final AutoWrap mAutoWrap;
	final float mAutoWrapWidth;

	public TextOptions(final HorizontalAlign pHorizontalAlign) {
		this(AutoWrap.NONE, 0, pHorizontalAlign);
	}

	public TextOptions(final AutoWrap pAutoWrap, final float pAutoWrapWidth, final HorizontalAlign pHorizontalAlign) {
		this(pAutoWrap, pAutoWrapWidth, pHorizontalAlign, 0);
	}

	/**
	 * Alignment and leading are dropped; AndEngine's TextOptions keeps them for layout.
	 */
	public TextOptions(final AutoWrap pAutoWrap, final float pAutoWrapWidth, final HorizontalAlign pHorizontalAlign, final float pLeading) {
		mAutoWrap = pAutoWrap;
		mAutoWrapWidth = pAutoWrapWidth;
	}
}
