/*
 * Bar data set whose values are running totals of daily traffic, plus a quota that the chart draws
 * as a line. A point marked empty resets the total to zero for that day and the days after it. The
 * reported maximum includes the quota, so the line always fits inside the plot.
 */
package com.belmenix.charts;

import com.belmenix.pluslicznikdanych.dataprovider.ChartPoint;

import java.util.Calendar;
import java.util.LinkedList;

public class DataSetCumulative extends BarDataSet
{
	@SuppressWarnings("unused")
	private static final String TAG = "CumulativeDataSet";

	public long mQuota = 0;
	
	public DataSetCumulative(long quota)
	{
		mQuota = quota;
	}
	
	public DataSetCumulative(boolean autoFill, int days, long quota )
	{
		this(quota);
		if(autoFill)
		{
			long sum = 0;
			for(int i=0; i<days; i++)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_YEAR, i);
				BarArg arg = new BarArg(calendar, BarArg.DISPLAY_MODE_NUMBERS);
				sum += Math.abs(Math.random()*1024*1024);
				mData.put(arg, sum);
			}
		}
	}
	
	public DataSetCumulative(LinkedList<ChartPoint> data, boolean onlyMobile, long quota)
	{
		this(quota);
		long sum = 0;
		for(ChartPoint row : data)
		{
			Calendar cal = Util.explodeTimestampToCal(row.timestamp+"");
			BarArg arg = new BarArg(cal, BarArg.DISPLAY_MODE_NUMBERS);
			if (!row.isEmpty)
			{
				if (onlyMobile)
				{
					sum += row.getMobileTotal();
				} else
				{
					sum += row.getTotal();
				}
			} else
			{
				// That day is stored as 0 and later days count up from there.
				sum = 0;
			}
			mData.put(arg, sum);
		}
	}
	
	@Override
	public long getMaxValueFromValues()
	{
		return super.getMaxValueFromValues();
	}
	
	@Override
	public long getMaxValue()
	{
		long max = super.getMaxValue();
		long maxx = Math.max( max, mQuota ); 
		// Adds ten percent on top of the parent's ten percent: a largest value of 1000 gives 1100,
		// then 1210, while a quota of 2000 wins and gives 2200.
		return (long) (maxx + 0.1f*maxx);
	}

}
