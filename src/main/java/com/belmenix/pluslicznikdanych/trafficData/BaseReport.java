/*
 * Shared base of the device and app reports: it holds the timestamp, APN and six rx/tx sums, and
 * declares the getters that subclasses implement.
 */
package com.belmenix.pluslicznikdanych.trafficData;

import android.database.Cursor;

import com.belmenix.pluslicznikdanych.common.Utils;

import java.util.Calendar;

/**
 * Common fields of traffic reports. Sums start at 0, so a new report can be added to.
 */
public abstract class BaseReport {

	public int timestamp = -1;
	public String mobileApn = "";
	
	public long wifiRxSum = 0;
	public long wifiTxSum = 0;
	
	public long mobileHomeRxSum = 0;
	public long mobileHomeTxSum = 0;
	public long mobileRoamRxSum = 0;
	public long mobileRoamTxSum = 0;
		
	public BaseReport(){
		Calendar cal = Calendar.getInstance();
		// A new report is stamped with the current time through Utils.makeTimestamp.
		timestamp = Utils.makeTimestamp(cal);
	}
	
	public BaseReport(Cursor cur){
		timestamp = cur.getInt(cur.getColumnIndex("timestamp"));
		
		mobileApn = cur.getString(cur.getColumnIndex("MobileAPN"));
		// A null column becomes "", so getApn does not return null for a loaded report unless the
		// public field is reassigned.
		if(mobileApn == null)
			mobileApn = "";
	}
	public abstract long getRXWiFi();
	public abstract long getTXWiFi();
	public abstract long getRXMobileHome();
	public abstract long getTXMobileHome();
	public abstract long getRXMobileRoam();
	public abstract long getTXMobileRoam();
	public abstract String getApn();
}
