/*
 * Device-wide traffic report that keeps raw rx/tx state counters next to the per-network sums and
 * maps all of them to and from one database row. The cursor constructor and returnContentValues
 * use the same column names, so a stored report loads back unchanged.
 */
package com.belmenix.pluslicznikdanych.trafficData;

import android.content.ContentValues;
import android.database.Cursor;

public class DeviceReport extends BaseReport {

	/**
	 * All four state counters default to -1 until a row is loaded or a caller sets them.
	 */
	public long totalRxState = -1;
	public long totalTxState = -1;
	
	/**
	 * These mobile counters are stored under the MobileHome state columns.
	 */
	public long mobileRxState = -1;
	public long mobileTxState = -1;
	
	public DeviceReport(){
		super();
	}
	
	/**
	 * As in AppReport, getLong reads counts above Integer.MAX_VALUE whole.
	 */
	public DeviceReport(Cursor cur) {
		super(cur);
		
		totalRxState = cur.getLong(cur.getColumnIndex("WifiRxState"));
		totalTxState = cur.getLong(cur.getColumnIndex("WifiTxState"));
		
		mobileRxState = cur.getLong(cur.getColumnIndex("MobileHomeRxState"));
		mobileTxState = cur.getLong(cur.getColumnIndex("MobileHomeTxState"));
		
		wifiRxSum = cur.getLong(cur.getColumnIndex("WifiRxSum"));
		wifiTxSum = cur.getLong(cur.getColumnIndex("WifiTxSum"));
		
		mobileHomeRxSum = cur.getLong(cur.getColumnIndex("MobileHomeRxSum"));
		mobileHomeTxSum = cur.getLong(cur.getColumnIndex("MobileHomeTxSum"));
		
		mobileRoamRxSum = cur.getLong(cur.getColumnIndex("MobileRoamRxSum"));
		mobileRoamTxSum = cur.getLong(cur.getColumnIndex("MobileRoamTxSum"));
	}
	
	public ContentValues returnContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("timestamp", timestamp); 
		cv.put("MobileAPN", mobileApn);
		
		// Roaming has sums but no state counters in this row.
		cv.put("WifiRxState", totalRxState); 
		cv.put("WifiTxState", totalTxState);
		
		cv.put("MobileHomeRxState", mobileRxState); 
		cv.put("MobileHomeTxState", mobileTxState);
		
		cv.put("WifiRxSum", wifiRxSum);
		cv.put("WifiTxSum", wifiTxSum);
		
		cv.put("MobileHomeRxSum", mobileHomeRxSum);
		cv.put("MobileHomeTxSum", mobileHomeTxSum);
		
		cv.put("MobileRoamRxSum", mobileRoamRxSum);
		cv.put("MobileRoamTxSum", mobileRoamTxSum);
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
