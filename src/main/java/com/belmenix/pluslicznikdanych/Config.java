package com.belmenix.pluslicznikdanych;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Process;

/**
 * Application settings kept in SharedPreferences: first-run wizard state, per-app stats support
 * and the PK5 code, plus the fixed constants the screens and services share.
 */
public class Config {

	private static final String SHARED_NAME = "com.belmenix.pluslicznikdanych.config";
	private static final String WIZZARD_LAUNCHED = "WIZZARD_LAUNCHED";
	private static final String APP_STATS = "APP_STATS";
	private static final String PK5 = "PK5";

	/** Intent extra that marks a setup screen as a step of the first-run wizard. */
	public static final String CONFIG_WIZZARD_TYPE = "CONFIG_WIZZARD_TYPE";

	/** Period of the PeriodicChecker alarm, in milliseconds. */
	public static final long REFRESH_RATE = 15 * 60 * 1000;

	/** Address of the operator services feed; the system property overrides it. */
	public static String SERVICES_URL = System.getProperty("services.url", "http://127.0.0.1:18080/services.xml");

	/** Kept equal to the stored answer by getAppStatsStatus; the pager adapter reads it. */
	public static boolean APP_STATS_SUPPORTED = false;

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getWizzardLaunchedStatus(Context c) {
		return prefs(c).getBoolean(WIZZARD_LAUNCHED, false);
	}

	public static void setWizzardLaunchedStatusTrue(Context c) {
		// commit writes synchronously, so the flag is stored before the next screen reads it.
		prefs(c).edit().putBoolean(WIZZARD_LAUNCHED, true).commit();
	}

	/**
	 * Per-app counting works only where the kernel reports per-UID counters; this app's own UID is
	 * asked, and the answer is stored.
	 */
	public static void detectIfAppStatsAreAvailable(Context c) {
		// Only UNSUPPORTED means no per-UID counters; any real reading, including 0, counts as
		// supported.
		boolean supported = TrafficStats.getUidRxBytes(Process.myUid()) != TrafficStats.UNSUPPORTED;
		prefs(c).edit().putBoolean(APP_STATS, supported).commit();
		APP_STATS_SUPPORTED = supported;
	}

	public static boolean getAppStatsStatus(Context c) {
		// Reading refreshes the static flag as well, so the flag keeps its false default until
		// this or the detection runs.
		APP_STATS_SUPPORTED = prefs(c).getBoolean(APP_STATS, false);
		return APP_STATS_SUPPORTED;
	}

	public static void setPK5(String pk5, Context c) {
		prefs(c).edit().putString(PK5, pk5).commit();
	}

	public static String getPK5(Context c) {
		// The default is an empty string, so callers get an empty string rather than null before a
		// code is stored.
		return prefs(c).getString(PK5, "");
	}
}
