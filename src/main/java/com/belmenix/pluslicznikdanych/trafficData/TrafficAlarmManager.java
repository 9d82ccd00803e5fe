/*
 * Stores usage alarms through the app database and checks them in the background. checkAlarms
 * loads every AlarmRecord, computes current use as a fraction of each record's byte limit, and
 * posts a notification when that fraction passes the record's threshold. The device-wide mobile
 * and roaming alarms fire only if their switches, kept in a private SharedPreferences file, are
 * on. The home alarm has no switch, and app alarms depend on a setting in the default preferences.
 * Alarms must be saved with setAlarm before checkAlarms can see them.
 */
package com.belmenix.pluslicznikdanych.trafficData;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belmenix.pluslicznikdanych.MainViewPager;
import com.belmenix.pluslicznikdanych.R;
import com.belmenix.pluslicznikdanych.TrafficManager;
import com.belmenix.pluslicznikdanych.common.Logz;
import com.belmenix.pluslicznikdanych.common.Utils;
import com.belmenix.pluslicznikdanych.dataprovider.CurrentAppUsage;
import com.belmenix.pluslicznikdanych.dataprovider.CurrentDataPlanUsage;
import com.belmenix.pluslicznikdanych.dataprovider.DataProvider;

import java.util.LinkedList;

public class TrafficAlarmManager {

	private static TrafficAlarmManager inst = null;
	
	private static String SHARED_NAME = "com.belmenix.pluslicznikdanych";
	
	private final int ID_DEVICE = 0;
	private final int ID_APP = 1;
	
	private TrafficAlarmManager(){
		
	}
	
	/**
	 * Creates the single instance on the first call and returns the same one afterwards.
	 */
	public static TrafficAlarmManager getInst(){
		if(inst == null)
			inst = new TrafficAlarmManager();
		return inst;
	}
	
	protected static final String TAG = "Licznik Danych";

	public void setAlarm(Context c, AlarmRecord record)
	{
		TrafficManager.getInst(c).getDataBase().insertAlarmRecord(record);
	}
	
	public AlarmRecord getAlarm(Context c, String source){
		return TrafficManager.getInst(c).getDataBase().getAlarmRecord(source);
	}
	
	public void deleteAlarm(Context c, String source){
		TrafficManager.getInst(c).getDataBase().deleteAlarm(source);
	}
	
	/**
	 * Returns at once, because the work runs on a new minimum-priority thread; each call starts
	 * another thread, and notifications are posted from it.
	 */
	public void checkAlarms(final Context c){
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				LinkedList<AlarmRecord> alarms = TrafficManager.getInst(c).getDataBase().getAllAlarms();
				
				// Load all data required for alarm calculations
				LinkedList<AppReport> appReports= DataProvider.getInst().getLastMonthAppReport(c, 1); 
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				boolean appsAlarms = prefs.getBoolean(c.getString(R.string.show_apps_alarms), true);
				Utils.fillAppInfo(c, appReports, false);
				
				Logz.d(TAG, "Checking alarms");
				
				if(alarms != null){
					for(AlarmRecord a : alarms){
						// Plan usage is fetched again for each alarm record.
						CurrentDataPlanUsage dataUsage = DataProvider.getInst().getCurrentDataPlanUsage(c);
						
						if(a.source.compareTo(AlarmRecord.SOURCE_DEVICE_MOBILE) == 0 && getAlarmEnabledMobile(c)){
							// For example, 900 MB used against a 1000 MB limit gives 0.9, which
							// passes a threshold of 0.8 and shows 90.0%. A zero limit makes the
							// float division give Infinity, or NaN when usage is also zero, and
							// NaN never passes the comparison.
							float percentage = (float)dataUsage.totalMobile / (float)a.totalBytes;
							
							if(percentage > a.percentage){
								Logz.d(TAG, "Device alarm fire");
								// All device alarms share notification ID_DEVICE, so a later one
								// replaces an earlier one shown in the same check.
								fireAlarmNotification(ID_DEVICE, c, "Uwaga wykorzystałeś " + String.format("%.1f", 100.0f*percentage) + "% limitu danych");
							}
						}
						if(a.source.compareTo(AlarmRecord.SOURCE_DEVICE_MOBILE_HOME) == 0){
							// Home use is total mobile minus roaming, so 600 MB total with 100 MB
							// roaming against a 1000 MB limit gives 0.5.
							float percentage = ((float)dataUsage.totalMobile - dataUsage.totalMobileRoam) / (float)a.totalBytes;
							
							if(percentage > a.percentage){
								fireAlarmNotification(ID_DEVICE, c, "Uwaga wykorzystałeś " + String.format("%.1f", 100.0f*percentage) + "% limitu danych sieci domowej");
							}
						}
						if(a.source.compareTo(AlarmRecord.SOURCE_DEVICE_MOBILE_ROAM) == 0 && getAlarmEnabledRoam(c)){
							float percentage = (float)dataUsage.totalMobileRoam / (float)a.totalBytes;
							
							if(percentage > a.percentage){
								fireAlarmNotification(ID_DEVICE, c, "Uwaga wykorzystałeś " + String.format("%.1f", 100.0f*percentage) + "% limitu danych w roamingu");
							}
						}
						
						// Check Apps
						if(appsAlarms == true && a.source.compareTo(AlarmRecord.SOURCE_DEVICE_MOBILE) != 0 && a.source.compareTo(AlarmRecord.SOURCE_DEVICE_MOBILE_HOME) != 0 && a.source.compareTo(AlarmRecord.SOURCE_DEVICE_MOBILE_ROAM) != 0){
							CurrentAppUsage usage = DataProvider.getInst().getCurrentAppUsage(c, appReports, a.source);
							float percentage = (float)usage.totalMobile / (float)a.totalBytes; 
							
							if(percentage > a.percentage){
								
								// App alarms share ID_APP, so only the last app over its limit stays
								// visible.
								fireAlarmNotification(ID_APP, c, "Aplikacja " + usage.appName + " wykorzystała " + String.format("%.1f", 100.0f*percentage) + "% limitu danych");
								Logz.d(TAG, "App report fire");
							}
						}
					}
				}
				
			}
		});
		
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		
	}
	
	private void fireAlarmNotification(int ID, Context c, String text){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) c.getSystemService(ns);

		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "Limit transferu danych";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// Auto-cancel removes the notification when it is tapped, and number is 1 on each new
		// notification.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.number += 1;
		
		Intent notificationIntent = new Intent(c.getApplicationContext(), MainViewPager.class);
		notificationIntent.putExtra("ALARM_CLICK", true);
		// A unique action makes each intent differ, so the PendingIntent with request code 0 is
		// not matched to an earlier one and carries fresh extras.
		notificationIntent.setAction(System.currentTimeMillis()+"");
		PendingIntent contentIntent = PendingIntent.getActivity(c.getApplicationContext(), 0, notificationIntent, 0);

		CharSequence contentTitle = c.getString(R.string.app_name);

		notification.setLatestEventInfo(c.getApplicationContext(), contentTitle, text, contentIntent);

		notificationManager.notify(ID, notification);
	}
	
	private final String ALARM_ENABLE_HOME = "ALARM_ENABLE_HOME";
	private final String ALARM_ENABLE_ROAM = "ALARM_ENABLE_ROAM";
	
	/**
	 * Both switches default to false, so device and roaming alarms stay silent until enabled; the
	 * HOME key governs the SOURCE_DEVICE_MOBILE alarm.
	 */
	public boolean getAlarmEnabledMobile(Context c) {
		SharedPreferences shared = c.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getBoolean(ALARM_ENABLE_HOME, false);
	}

	public boolean getAlarmEnabledRoam(Context c) {
		SharedPreferences shared = c.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		return shared.getBoolean(ALARM_ENABLE_ROAM, false);
	}

	public void setAlarmEnabledMobile(Context c, boolean value) {
		SharedPreferences shared = c.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared.edit();
		edit.putBoolean(ALARM_ENABLE_HOME, value);
		// commit writes synchronously, so a check that follows sees the new value.
		edit.commit();
	}

	public void setAlarmEnabledRoam(Context c, boolean value) {
		SharedPreferences shared = c.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared.edit();
		edit.putBoolean(ALARM_ENABLE_ROAM, value);
		edit.commit();
	}
	
}
