package com.selvarix.wordcraft;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: live word check and the notification light, vibration and sound.
 */
public class Preferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The entries and their keys come from the preferences XML resource.
		addPreferencesFromResource(R.xml.preferences);
	}
}
