/*
 * Contract for commands run against an Android Context in one of the integer modes declared here;
 * two variants take an extra string, named as a parameter or as content.
 */
package com.belmenix.pluslicznikdanych.services;

import android.content.Context;

public interface ExecutableCmd {
	public static final int MODE_ENABLE = 0;
	public static final int MODE_DISABLE = 1;
	public static final int MODE_STATUS = 2;
	public static final int MODE_ENABLE_ALL = 3;
	public static final int MODE_ENABLE_OTHER = 4;
	public static final int MODE_EXTENDED_FEATURED	= 5;
	
	public void execute(Context context, int mode);
	public void executeParamAOC(Context context, int mode, String param);
	public void executeSimpleAOC(Context context, int mode, String content);
}
