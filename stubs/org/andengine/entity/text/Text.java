// Stand-in for AndEngine's Text: keeps its string and takes its size from the font's measure,
// wrapping words at the auto-wrap width when asked.
package org.andengine.entity.text;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class Text extends RectangularShape {
	private final Font mFont;
	private final TextOptions mTextOptions;
	private CharSequence mText;

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, new TextOptions(HorizontalAlign.LEFT), pVertexBufferObjectManager);
	}

	/**
	 * pCharactersMaximum is ignored here, while AndEngine sizes the text's buffer by it and throws
	 * when longer text is set.
	 */
	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final int pCharactersMaximum, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, new TextOptions(HorizontalAlign.LEFT), pVertexBufferObjectManager);
	}

	/**
	 * pCharactersMaximum is ignored here too.
	 */
	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final int pCharactersMaximum, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pTextOptions, pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0);
		mFont = pFont;
		mTextOptions = pTextOptions;
		setText(pText);
	}

	public CharSequence getText() {
		return mText;
	}

	public void setText(final CharSequence pText) {
		mText = pText;
		float width = 0;
		int lines = 0;
		for (final String line : pText.toString().split("\n", -1)) {
			String current = "";
			for (final String word : line.split(" ")) {
				final String candidate = current.length() == 0 ? word : current + " " + word;
				if (mTextOptions.mAutoWrap == AutoWrap.WORDS && current.length() > 0 && mFont.measureText(candidate) > mTextOptions.mAutoWrapWidth) {
					width = Math.max(width, mFont.measureText(current));
					lines++;
					current = word;
				} else {
					current = candidate;
				}
			}
			width = Math.max(width, mFont.measureText(current));
			lines++;
		}
		setWidth(width);
		setHeight(lines * mFont.getLineHeight());
	}
}
