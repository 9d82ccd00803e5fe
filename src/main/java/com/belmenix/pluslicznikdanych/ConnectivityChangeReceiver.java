package com.belmenix.pluslicznikdanych;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmenix.pluslicznikdanych.common.CurrentConnection;
import com.belmenix.pluslicznikdanych.common.Logz;

/**
 * On a network switch the connection so far becomes the previous one, the new one is read, and a
 * full count credits the bytes counted so far to the connection that carried them.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {
	private static final String TAG = "Licznik Danych";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logz.d(TAG, "Connectivity change received");
		// Order matters: the previous APN and connection must be saved before
		// initCurrentConnectionStatus overwrites the current ones, or the count credits the wrong
		// network.
		CurrentConnection.previousAPN = CurrentConnection.currentAPN;
		CurrentConnection.saveCurrentToPrevious(context);
		CurrentConnection.initCurrentConnectionStatus(context);
		TrafficService.startMe(context, true, TrafficManager.TYPE_ALL);
	}
}
