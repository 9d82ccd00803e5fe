/*
 * Thin wrappers around android.util.Log that skip the call when the tag or message is null. Every
 * call is gated by a constant switch, and the caller's tag parameter hides the class field.
 */
package com.belmenix.pluslicznikdanych.common;

import android.util.Log;

public class Logz {
	final static String		TAG				= "n7commons";
	/**
	 * Being a static final constant, a false value lets the compiler drop the logging bodies.
	 */
	private final static boolean	LOG_ENABLED		= true;
	private final static boolean	STACK_ENABLED	= true;
	
	public static void d(String TAG, String message) {
		if(LOG_ENABLED){
			// A null tag or message means nothing is logged for this call.
			if (TAG != null && message != null) {
				Log.d(TAG, message);
			}
		}
	}
	
	
	public static void e(String TAG, String message) {
		if (LOG_ENABLED){
			if (TAG != null && message != null) {
				Log.e(TAG, message);
			}
		}
	}
	

	public static void d(String TAG, String message, Throwable ex) {
		if (LOG_ENABLED){
			if (TAG != null && message != null) {
				Log.d(TAG, message, ex);
			}
		}
	}
	
}
