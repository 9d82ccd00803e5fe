package com.belmenix.pluslicznikdanych;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: its entries open the data plan, alarm, PK5 and about screens, and hold the
 * app-alarms switch.
 */
public class AppPreferences extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All entries and the screens they open are defined in the XML; this class adds no
		// behaviour.
		addPreferencesFromResource(R.xml.preferences);
	}
}
