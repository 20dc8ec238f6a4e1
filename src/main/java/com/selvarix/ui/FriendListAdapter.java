package com.selvarix.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The friend picker's list: one row per friend name.
 */
public class FriendListAdapter extends ArrayAdapter<String> {
	/**
	 * Each row shows one entry of friendNames as plain text in the platform's one-line list item
	 * layout.
	 */
	public FriendListAdapter(Context context, String[] friendNames, String[] pictureUrls, String[] userIds) {
		super(context, android.R.layout.simple_list_item_1, friendNames);
	}
}
