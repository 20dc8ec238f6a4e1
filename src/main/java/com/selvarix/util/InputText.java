/*
 * Shows a tappable text field on an AndEngine button: a tap opens an Android dialog with an
 * EditText, and OK stores the typed text. The raw value is kept in mValue. The child Text shows a
 * display form that setText rebuilds, masked for a password and cut to mMaxDisplayLength.
 * setPassword and setMaxDisplayLength both redraw through setText, so they can be called in any
 * order, before or after a value is set.
 */
package com.selvarix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A tappable text field: a tap opens a dialog with an EditText, and OK takes its text. The text is
 * drawn over the field, masked for a password and cut to the display length.
 */
public class InputText extends ButtonSprite implements ButtonSprite.OnClickListener {
	private final String mTitle;
	private final String mMessage;
	private final Activity mActivity;
	private final Text mText;
	private String mValue = "";
	private boolean mIsPassword = false;
	private int mMaxDisplayLength = Integer.MAX_VALUE;

	public InputText(float pX, float pY, String title, String message, TiledTextureRegion texture, Font font, int textOffsetX, int textOffsetY, VertexBufferObjectManager vbom, Activity activity) {
		super(pX, pY, texture, vbom);
		mTitle = title;
		mMessage = message;
		mActivity = activity;
		// Placed at the given offset inside the button and attached as its child, so it moves with
		// the button; 256 is the character capacity it is created with.
		mText = new Text(textOffsetX, textOffsetY, font, "", 256, vbom);
		attachChild(mText);
		// The sprite handles its own clicks, so a tap anywhere on the button opens the dialog.
		setOnClickListener(this);
	}

	public String getText() {
		return mValue;
	}

	public void setText(String text) {
		mValue = text;
		// Masking comes before cutting: each character other than a line break becomes "*", so
		// with a display length of 6 the password "secret12" shows as "******".
		String shown = mIsPassword ? text.replaceAll(".", "*") : text;
		// The default of Integer.MAX_VALUE means no cut until setMaxDisplayLength is called.
		if (shown.length() > mMaxDisplayLength) {
			shown = shown.substring(0, mMaxDisplayLength);
		}
		mText.setText(shown);
	}

	public void setPassword(boolean isPassword) {
		mIsPassword = isPassword;
		setText(mValue);
	}

	public void setMaxDisplayLength(int maxDisplayLength) {
		mMaxDisplayLength = maxDisplayLength;
		setText(mValue);
	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The click comes from the engine, while Android dialogs must be built on the UI thread,
		// so the whole dialog is posted there.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				alert.setTitle(mTitle);
				alert.setMessage(mMessage);

				final EditText input = new EditText(mActivity);
				// The dialog starts from the stored raw value, not the masked or shortened display
				// text.
				input.setText(mValue);
				if (mIsPassword) {
					input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				alert.setView(input);

				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only OK stores the text; Cancel has no listener and leaves the value as
						// it was.
						setText(input.getText().toString());
					}
				});
				alert.setNegativeButton("Cancel", null);
				alert.show();
			}
		});
	}
}
