/*
 * Preference screen loaded from an XML resource that shows two license entries and the app's
 * version details. Each license entry reads a raw text resource through
 * ActivityLicense.readResource and starts ActivityLicense with that text in the "text" extra. The
 * version name and numeric version code of the installed package fill the summaries of two other
 * preferences.
 */
package com.belmenix.pluslicznikdanych;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class ActivityPreferencesAbout extends PreferenceActivity{
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.activity_about_pref);
         
        Preference about = findPreference("key_licencje");
        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String txt = ActivityLicense.readResource(ActivityPreferencesAbout.this, R.raw.license_chart);
				Intent intentO = new Intent(ActivityPreferencesAbout.this, ActivityLicense.class);
				intentO.putExtra("text", txt);
				startActivity(intentO);
				// Returning true reports the click as handled.
				return true;
			}
		});
        
        Preference about2 = findPreference("key_licencje_2");
        about2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String txt = ActivityLicense.readResource(ActivityPreferencesAbout.this, R.raw.license_sherloc);
				Intent intentO = new Intent(ActivityPreferencesAbout.this, ActivityLicense.class);
				intentO.putExtra("text", txt);
				startActivity(intentO);
				return true;
			}
		});
        
        try {
			// Flags of 0 request only basic package info, looked up under this app's own package
			// name.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			Preference versionName = findPreference("version_null");
			Preference versionCode = findPreference("build_null");
			versionName.setSummary(pInfo.versionName);
			versionCode.setSummary(String.valueOf(pInfo.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			Logz.e("Licznik Danych", "NameNotFoundException: ", e);
		}
        
    }
}
