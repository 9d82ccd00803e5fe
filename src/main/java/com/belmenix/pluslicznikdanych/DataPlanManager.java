/*
 * Stores and reads the data plan through one lazily created instance. Each setter commits at once,
 * and each getter falls back to a default while nothing is stored.
 */
package com.belmenix.pluslicznikdanych;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's data plan: package size in bytes, the day of the month the plan starts and the deal
 * type (0 contract, 1 prepaid, 2 business), kept in SharedPreferences.
 */
public class DataPlanManager {

	private static DataPlanManager inst = null;

	private static final String SHARED_NAME = "com.belmenix.pluslicznikdanych.dataplan";
	private static final String PLAN_DATA_PACKAGE = "PLAN_DATA_PACKAGE";
	private static final String PLAN_START_DAY = "PLAN_START_DAY";
	private static final String DEAL_TYPE = "DEAL_TYPE";

	private DataPlanManager() {
	}

	public static DataPlanManager getInst() {
		if (inst == null)
			inst = new DataPlanManager();
		return inst;
	}

	private SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	public long getPlanDataPackage(Context c) {
		// The default package is 500 MB: 500 × 1024 × 1024 = 524,288,000 bytes.
		return prefs(c).getLong(PLAN_DATA_PACKAGE, 500L * 1024 * 1024);
	}

	public void setPlanDataPackage(Context c, long bytes) {
		prefs(c).edit().putLong(PLAN_DATA_PACKAGE, bytes).commit();
	}

	public int getPlanStartDay(Context c) {
		// Day 1 by default, so the plan month starts on the first of each month until another day
		// is set.
		return prefs(c).getInt(PLAN_START_DAY, 1);
	}

	public void setPlanStartDay(Context c, int day) {
		prefs(c).edit().putInt(PLAN_START_DAY, day).commit();
	}

	public int getDealType(Context c) {
		// 0, the contract deal, until another type is stored.
		return prefs(c).getInt(DEAL_TYPE, 0);
	}

	public void setDealType(Context c, int type) {
		prefs(c).edit().putInt(DEAL_TYPE, type).commit();
	}
}
