/*
 * Runs traffic scans off the main thread when started through startMe. startMe stores the scan
 * type in a static field and passes the connectivity flag as an intent extra; onStartCommand
 * copies the flag to a static field and starts a low-priority thread that calls
 * TrafficManager.updateAllTraffic, then checks alarms when the type is TYPE_ALL.
 */
package com.belmenix.pluslicznikdanych;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belmenix.pluslicznikdanych.common.Logz;
import com.belmenix.pluslicznikdanych.trafficData.TrafficAlarmManager;

public class TrafficService extends Service {

	private static final String TAG = "Licznik Danych";
	static public final String ACTION_STARTUPDATE = "com.belmenix.pluslicznikdanych.TrafficService.update";
	
	static public String REASON_EXTRA = "REASON";
		
	/**
	 * Static, so the worker thread reads the values set by the latest startMe and onStartCommand
	 * calls.
	 */
	static private boolean connectivityChanged = false;
    static private int mType = TrafficManager.TYPE_ALL;
    	
	private Thread thread  = null;
				
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		Logz.d(TAG, "Service on Create");
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logz.d(TAG,"Service onDestroy");
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logz.d(TAG,"Service onStartCommand");
			
		// A sticky restart delivers a null intent, and no scan runs then.
		if (intent != null) {
			connectivityChanged = intent.getBooleanExtra(REASON_EXTRA, false);
			
			startBackgroundTrafficRefresh();			
		}
		return START_STICKY;
	}
	
	
	private void startBackgroundTrafficRefresh() {
				
		// A new thread starts only when none exists or the last one has finished; a request during
		// a running scan starts nothing.
		if (thread == null || 
					(thread != null && thread.isAlive() == false)) { 
			thread = new Thread(new Runnable() {
		      public void run()	
		      {
		  		Logz.d(TAG, "Traffic update thread started");

		  		if (mType == TrafficManager.TYPE_ALL)
		  		{
		  		    TrafficManager.getInst(TrafficService.this).
		          	updateAllTraffic(TrafficService.this, connectivityChanged, mType);		
		  		    TrafficAlarmManager.getInst().checkAlarms(TrafficService.this);
		  		} else {
			  		TrafficManager.getInst(TrafficService.this).
		        	updateAllTraffic(TrafficService.this, connectivityChanged, mType);						  				
		  		}
		      }
		    });
	        thread.setPriority(Thread.MIN_PRIORITY);
	       	thread.start();			   
		}
	}
		
	public static void startMe(Context context, boolean connChange, int type) {
		
		Logz.d(TAG,"startMe start");
		
		mType = type;
		Intent serviceintent = new Intent(context, TrafficService.class);
		serviceintent.putExtra(REASON_EXTRA, connChange);
		serviceintent.setAction(ACTION_STARTUPDATE);
		
		context.startService(serviceintent);

		Logz.d(TAG,"startMe end");		
	}
}
