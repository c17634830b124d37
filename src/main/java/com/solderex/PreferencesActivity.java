/*
 * Only inflates the preference XML; the framework reads and saves each value, and this class adds
 * no listeners or checks.
 */
package com.solderex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garnorio.R;

/**
 * Shows the settings of res/xml/preferences.xml, kept in the default shared preferences that
 * ActivityHelper and Homescreen read.
 */
public class PreferencesActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
