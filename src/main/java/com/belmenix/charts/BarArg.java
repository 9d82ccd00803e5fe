/*
 * Wraps a Calendar day as a chart argument whose label is the day of the month or, in text mode,
 * the short weekday name from %ta; ordering follows the Calendar instants.
 */
package com.belmenix.charts;

import java.util.Calendar;

public class BarArg extends BaseArg<Calendar> implements Comparable<BarArg>
{
	public static final int DISPLAY_MODE_NUMBERS = 1;
	public static final int DISPLAY_MODE_TEXT = 2 ;
	private int mDisplayMode = DISPLAY_MODE_NUMBERS;
	public BarArg(Calendar cal, int displayMode)
	{
		super(cal);
		mDisplayMode = displayMode; 
	}
	@Override
	public String getDisplayStr()
	{
		// Any mode other than the two constants falls back to the day number, e.g. "14" for the
		// 14th.
		return (mDisplayMode == DISPLAY_MODE_NUMBERS)? mData.get(Calendar.DAY_OF_MONTH)+"" :
			(mDisplayMode == DISPLAY_MODE_TEXT)? String.format("%ta", mData) : mData.get(Calendar.DAY_OF_MONTH)+"";
	}
	@Override
	public int compareTo(BarArg another)
	{
		return mData.compareTo(another.mData);
	}
}
