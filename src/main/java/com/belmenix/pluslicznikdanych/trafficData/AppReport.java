/*
 * Per-app traffic report that loads its columns from a cursor row and writes them back with
 * returnContentValues under the same names, so a saved report reads back with the same values. The
 * shared timestamp and APN come from BaseReport, and the getters return the per-network sums.
 */
package com.belmenix.pluslicznikdanych.trafficData;

import android.content.ContentValues;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;

public class AppReport extends BaseReport {
	/**
	 * appName, icon and info are neither read from the cursor nor written to ContentValues, so
	 * they are empty on every report loaded from the database until set separately.
	 */
	public String appName = null;
	public Bitmap icon = null;
	
	public ResolveInfo info = null;
	
	public static final int MEDIA_UID = 1013;
	public static String MEDIA_PACKAGE = "Streaming media";
	
	public String pckg = null;
	
	/**
	 * A value of -1 marks a report whose state values were never set or loaded.
	 */
	public long appTotalRxState = -1;
	public long appTotalTxState = -1;
	
	public AppReport(){
		super();
	}
		
	/**
	 * Values are read with getLong, so counts above Integer.MAX_VALUE (about 2 GB) come back whole.
	 */
	public AppReport(Cursor cur) {
		// The base constructor reads timestamp and MobileAPN first, turning a null APN into an
		// empty string.
		super(cur);
		
		pckg = cur.getString(cur.getColumnIndex("AppPackage"));
		appTotalRxState = cur.getLong(cur.getColumnIndex("App_RxWifiState"));
		appTotalTxState = cur.getLong(cur.getColumnIndex("App_TxWifiState"));
		wifiRxSum = cur.getLong(cur.getColumnIndex("App_RxWifiSum"));
		wifiTxSum = cur.getLong(cur.getColumnIndex("App_TxWifiSum"));
		mobileHomeRxSum = cur.getLong(cur.getColumnIndex("App_MobileHomeRxSum"));
		mobileHomeTxSum = cur.getLong(cur.getColumnIndex("App_MobileHomeTxSum"));
		mobileRoamRxSum = cur.getLong(cur.getColumnIndex("App_MobileRoamingRxSum"));
		mobileRoamTxSum = cur.getLong(cur.getColumnIndex("App_MobileRoamingTxSum"));
	}
	
	public ContentValues returnContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("AppPackage", pckg);
		// timestamp and MobileAPN are written here, not by BaseReport, so each subclass must put
		// them itself.
		cv.put("timestamp", timestamp);
		
		cv.put("MobileAPN", mobileApn);
		
		cv.put("App_RxWifiState", appTotalRxState); 
		cv.put("App_TxWifiState", appTotalTxState);
		
		cv.put("App_RxWifiSum", wifiRxSum);
		cv.put("App_TxWifiSum", wifiTxSum);
		
		cv.put("App_MobileHomeRxSum", mobileHomeRxSum);
		cv.put("App_MobileHomeTxSum", mobileHomeTxSum);
		
		cv.put("App_MobileRoamingRxSum", mobileRoamRxSum);
		cv.put("App_MobileRoamingTxSum", mobileRoamTxSum);
		return cv;
	}
	@Override
	public long getRXWiFi() {
		return wifiRxSum;
	}

	@Override
	public long getTXWiFi() {
		return wifiTxSum;
	}

	@Override
	public long getRXMobileHome() {
		return mobileHomeRxSum;
	}

	@Override
	public long getTXMobileHome() {
		return mobileHomeTxSum;
	}

	@Override
	public long getRXMobileRoam() {
		return mobileRoamRxSum;
	}

	@Override
	public long getTXMobileRoam() {
		return mobileRoamTxSum;
	}
	@Override
	public String getApn() {
		return mobileApn;
	}
}
