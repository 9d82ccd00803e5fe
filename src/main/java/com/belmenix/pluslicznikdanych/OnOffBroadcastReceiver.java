/*
 * Starts a device-only traffic run for every power broadcast it receives. On boot completion it
 * also restores the connection status and re-arms the repeating check, because AlarmManager alarms
 * do not survive a reboot. A shutdown broadcast triggers a second, identical start call after the
 * first.
 */
package com.belmenix.pluslicznikdanych;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmenix.pluslicznikdanych.common.CurrentConnection;
import com.belmenix.pluslicznikdanych.common.Logz;

public class OnOffBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG	= "Licznik Danych";
		
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null) {
			Logz.d(TAG, "On/Off broadcast received");
	    	TrafficService.startMe(context, false, TrafficManager.TYPE_DEVICE_ONLY);
	        
	        // The action is compared exactly with the two system constants, and each check runs
	        // independently of the other.
	        if(intent.getAction().compareTo(Intent.ACTION_BOOT_COMPLETED) == 0) {
	        	// boot completed
	        	Logz.d(TAG, "Scan on reboot start");
	        	
		        CurrentConnection.initCurrentConnectionStatus(context);
		        PeriodicChecker.setPeriodicCheckerState(context, PeriodicChecker.START);
	        }
	        if(intent.getAction().compareTo(Intent.ACTION_SHUTDOWN) == 0) {
	        	// device is shutting down
	        	
	        	Logz.d(TAG, "Scan on off start");
	        	
	        	TrafficService.startMe(context, false, TrafficManager.TYPE_DEVICE_ONLY);
	        }
		}
	}
}
