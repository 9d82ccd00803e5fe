/*
 * Drives periodic traffic collection. setPeriodicCheckerState arms or cancels a repeating wake-up
 * alarm that broadcasts ACTION_REFRESH back to this receiver. onReceive then starts the traffic
 * service on each tick, choosing the scope from a static counter.
 */
package com.belmenix.pluslicznikdanych;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmenix.pluslicznikdanych.common.Logz;

public class PeriodicChecker extends BroadcastReceiver {
	private static String TAG = "Licznik Danych";

	public static final String ACTION_REFRESH = 
		"com.belmenix.pluslicznikdanych.refresh";
	
	public static int START = 0;
	public static int STOP = 1;
	
	/**
	 * Lives only in process memory, so it starts again at 0 whenever the process is recreated.
	 */
	public static int counter = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logz.d(TAG, "Received data check period tick, start work in background, action: " + intent.getAction());

		// The counter cycles 0, 1, 2, 3: ticks at 0 to 2 collect device-only data, and the tick at
		// 3 collects everything, so one tick in four is a full scan.
		if(counter == 3) {
			if(intent.getAction().compareTo(ACTION_REFRESH) == 0) {
		    	TrafficService.startMe(context, false, TrafficManager.TYPE_ALL);
			}
		} else {
			if(intent.getAction().compareTo(ACTION_REFRESH) == 0) {
		    	TrafficService.startMe(context, false, TrafficManager.TYPE_DEVICE_ONLY);
			}
		}
		
		// The counter advances on every broadcast, including ones with another action.
		if(counter == 3) {
			counter = 0;
		} else {
			counter ++;
		}
	}
	
	public static void setPeriodicCheckerState(Context context, int requestType) {
		Intent i = new Intent(context, PeriodicChecker.class);
		i.setAction(ACTION_REFRESH); 		

		if(requestType == START) {
			Logz.d(TAG, "Start periodic checker");
			
		    AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		    // Request code 0, the same component and the same action make START and STOP address
		    // the same PendingIntent, and setRepeating replaces any alarm already set for it, so
		    // repeated START calls do not stack.
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    // The first tick fires immediately, then every Config.REFRESH_RATE milliseconds;
		    // RTC_WAKEUP wakes the device for each tick.
		    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), Config.REFRESH_RATE, pendingIntent);
		} else {
			Logz.d(TAG, "Stop periodic checker");
			
			// cancel matches by intent equality, so this PendingIntent cancels the alarm armed by
			// START.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sender);
		}
	}
}
