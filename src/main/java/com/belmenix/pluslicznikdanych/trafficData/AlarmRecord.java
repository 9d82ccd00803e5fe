/*
 * Holds one usage alarm and copies it to and from a database row, using the same three column
 * names in both directions.
 */
package com.belmenix.pluslicznikdanych.trafficData;

import android.content.ContentValues;
import android.database.Cursor;

public class AlarmRecord {
	
	// String - app package or device source
	// float - value of trigger percentage
	// long - value of total bytes trigger for
	
	public String source = "";
	/**
	 * This is a fraction of totalBytes, not a percent: TrafficAlarmManager compares it with usage
	 * divided by totalBytes, so 0.8 means 80%.
	 */
	public float percentage = 0;
	public long totalBytes = 0;
	
	/**
	 * Sources with these reserved keys are checked against device-wide mobile usage;
	 * TrafficAlarmManager treats any other source as an app package.
	 */
	public static String SOURCE_DEVICE_MOBILE = "device_whole_mobile";
	public static String SOURCE_DEVICE_MOBILE_HOME = "device_whole_mobile_home";
	public static String SOURCE_DEVICE_MOBILE_ROAM = "device_whole_mobile_roam";
	
	public AlarmRecord(){
		
	}
	
	public AlarmRecord(Cursor cur)
	{
		source = cur.getString(cur.getColumnIndex("alarm_source_package"));
		percentage = cur.getFloat(cur.getColumnIndex("alarm_trigger_percentage"));
		totalBytes = cur.getLong(cur.getColumnIndex("alarm_avaliable_transfer"));		
	}

	public ContentValues returnContentValues() {
		ContentValues cv = new ContentValues();
		
		cv.put("alarm_source_package", source);
		cv.put("alarm_trigger_percentage", percentage);
		cv.put("alarm_avaliable_transfer", totalBytes);
		
		return cv;
	}
}
