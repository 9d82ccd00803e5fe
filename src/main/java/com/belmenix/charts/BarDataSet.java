/*
 * Holds one Long per day argument in a hash map and gives the arguments back in date order for the
 * chart. Values come from chart points, either all traffic or mobile only, or from random test
 * data. getMaxValue adds ten percent headroom so the tallest bar stays below the plot top.
 */
package com.belmenix.charts;

import com.belmenix.pluslicznikdanych.Logz;
import com.belmenix.pluslicznikdanych.dataprovider.ChartPoint;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class BarDataSet extends BaseDataSet<BarArg, Long>
{
	@SuppressWarnings("unused")
	private static final String TAG = "BarDataSet";
	
	/**
	 * BarArg does not override equals or hashCode, so keys match by identity and the same day
	 * added twice gives two entries.
	 */
	protected HashMap<BarArg, Long> mData = new HashMap<BarArg, Long>();
	
	@Override
	public LinkedList<BarArg> getArgs()
	{
		LinkedList<BarArg> retList = new LinkedList<BarArg>();
		Set<BarArg> set = mData.keySet();
		Iterator<BarArg> it = set.iterator();
		while(it.hasNext())
		{
			retList.add(it.next());
		}
		
		// Sorted by Calendar time through BarArg.compareTo, since the chart pairs bars with
		// arguments by index.
		Collections.sort(retList);
		return retList;
	}
	@Override
	public Long getValueforArg(BarArg arg)
	{
		return mData.get(arg);
	}
	
	/**
	 * Gives 0 for an empty set or when every value is negative, since max starts at 0.
	 */
	public long getMaxValueFromValues()
	{
		Collection<Long> col = mData.values();
		Iterator<Long> it = col.iterator();
		long max = 0;
		while(it.hasNext())
		{
			long val = it.next();
			if (val > max)
			{
				max = val;
			}
		}
		return max;
	}
	
	public long getMaxValue()
	{
		Collection<Long> col = mData.values();
		Iterator<Long> it = col.iterator();
		long max = 0;
		while(it.hasNext())
		{
			long val = it.next();
			if (val > max)
			{
				max = val;
			}
		}
		// Example: a largest value of 1000 gives 1100; the cast drops any fraction.
		return (long) (max*1.1f);
	}
	
	@Override
	public void fillTestData(int days)
	{
		for(int i=0; i<days; i++)
		{
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, i);
			long transfer = (long) (Math.random() * 10000);
			BarArg arg = new BarArg(cal, BarArg.DISPLAY_MODE_NUMBERS);
			mData.put(arg, transfer);
		}
	}
	
	public BarDataSet( boolean autoFill, int days )
	{
		this();
		if(autoFill)
		{
			fillTestData(days);
		}
	}

	public BarDataSet()
	{

	}
	
	public BarDataSet(boolean autoFill)
	{
		this();
		if(autoFill)
		{
			fillTestData(31);
		}
	}
	
	public BarDataSet( LinkedList<ChartPoint> data, boolean onlyMobile, int displayMode )
	{
		this(false);
		for (ChartPoint row : data)
		{
			Calendar cal = Util.explodeTimestampToCal(row.timestamp + "");
			BarArg arg = new BarArg(cal, displayMode);
			Logz.v("BarDataSet","Adding Argument "+Util.printCalendar(cal));
			if(onlyMobile)
			{
				mData.put(arg, row.getMobileTotal());
			} else
			{
				mData.put(arg, row.getTotal());
			}
		}
	}
	
	@Override
	String getDisplayValueForArg(BarArg arg)
	{
		return Util.hrbc(getValueforArg(arg), true, 0);
	}
}
