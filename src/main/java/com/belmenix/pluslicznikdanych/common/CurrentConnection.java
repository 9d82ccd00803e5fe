/*
 * Tracks the current and previous connection type as int codes in default SharedPreferences under
 * CURRENT_CONN and PREV_CONN. The current APN name is kept in a static field.
 * initCurrentConnectionStatus reads the active network and stores a code and the APN.
 * saveCurrentToPrevious copies the stored current value into the previous one, so it has to run
 * before the current value is overwritten for the old value to survive.
 */
package com.belmenix.pluslicznikdanych.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class CurrentConnection {
	public static final int	CONN_TYPE_WIFI				= 0;
	public static final int	CONN_TYPE_MOBILE_HOME		= 1;
	public static final int	CONN_TYPE_MOBILE_ROAMING	= 2;
	/**
	 * Both getters return this code when nothing has been stored yet.
	 */
	public static final int	CONN_TYPE_UNKNOWN_OR_NONE	= -1;
	/**
	 * These static fields live only in process memory and are lost when the process restarts,
	 * unlike the type codes kept in preferences.
	 */
	public static String	currentAPN					= "";
	public static String	previousAPN					= "";

	public static void setCurrentConnectionType(Context c, int con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("CURRENT_CONN", con);
		// commit writes synchronously and blocks the calling thread until the value is saved.
		editor.commit();
	}

	public static int getCurrentConnectionType(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getInt("CURRENT_CONN", CONN_TYPE_UNKNOWN_OR_NONE);
	}

	public static int getPrevConnectionType(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getInt("PREV_CONN", CONN_TYPE_UNKNOWN_OR_NONE);
	}

	public static void saveCurrentToPrevious(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		// If no current type was ever stored, this writes the unknown code -1 as the previous
		// type.
		editor.putInt("PREV_CONN", getCurrentConnectionType(c));
		editor.commit();
	}

	// Will read actual and save actual data to preferences
	public static void initCurrentConnectionStatus(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// A network that is still connecting is treated the same as a connected one.
		if ((activeNetwork != null) && activeNetwork.isConnectedOrConnecting()) {
			// An active network of any other type matches neither branch, so the stored type and
			// currentAPN keep their earlier values.
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				setCurrentConnectionType(context, CONN_TYPE_WIFI);
				Logz.d("Licznik Danych", "Inin conn stat wifi");
				currentAPN = "";
			} else if ((activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
					|| (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_DUN)
					|| (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI)
					|| (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_MMS)
					|| (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_SUPL)) {
				// Home and roaming are told apart only by NetworkInfo.isRoaming.
				if (activeNetwork.isRoaming()) {
					setCurrentConnectionType(context, CONN_TYPE_MOBILE_ROAMING);
				} else {
					setCurrentConnectionType(context, CONN_TYPE_MOBILE_HOME);
				}
				currentAPN = Utils.getCurrentApnName(context);
				Logz.d("Licznik Danych", "Inin conn stat mobile");
			}
		} else {
			setCurrentConnectionType(context, CONN_TYPE_UNKNOWN_OR_NONE);
			currentAPN = "";
			Logz.d("Licznik Danych", "Inin conn stat no connection");
		}

		// Logs the type read back from preferences, not the local decision.
		Logz.d("Licznik Danych", "Inin conn stat, data: " + getCurrentConnectionType(context) + " " + currentAPN);
	}
}
