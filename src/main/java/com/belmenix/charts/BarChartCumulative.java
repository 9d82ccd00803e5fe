/*
 * Bar chart for running totals: it uses a grey bar image with no gap between bars and, after the
 * normal drawing, adds a horizontal quota line with its value. The line and its label turn red
 * once any total is above the quota. The data set must be a DataSetCumulative, as drawQuotaLine
 * casts to it.
 */
package com.belmenix.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.belmenix.pluslicznikdanych.R;

public class BarChartCumulative extends BarChart
{
	private static final int mBarResId = R.drawable.bar_grey;
	
	public BarChartCumulative(Context context)
	{
		super(context);
	}
 
	public BarChartCumulative(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected int getBarDrawableResId()
	{
		return R.drawable.bar_grey;
	}
	
	@Override
	protected int getBarsInterMargin()
	{
		return 0;
	}
	
	public void drawQuotaLine(Canvas c)
	{
		long maxVal = mDataSet.getMaxValue();
		long quota = ((DataSetCumulative)mDataSet).mQuota;
		DataSetCumulative set = (DataSetCumulative)mDataSet;
		
		float lineLevel = mPaintArea.bottom - (float)quota/maxVal * mPaintArea.height();
		Paint p = new Paint();
		if(quota < set.getMaxValueFromValues())
		{
			p.setColor(Color.RED);
		} else
		{
			p.setColor(0xFFBDBDBD);
		}
		
		c.drawLine(mPaintArea.left, lineLevel, mPaintArea.right, lineLevel, p);
		
		RectF text = new RectF(mPaintArea.left, 0, mPaintArea.right, lineLevel-2);
		if(quota < set.getMaxValueFromValues())
		{
			mTextPaint.setColor(Color.RED);
		} else
		{
			mTextPaint.setColor(0xFF555555);
		}
		mTextPainter.drawText(text, ChartsUtil.hrbc(quota, false, 0), TextPainter.ADJUST_CENTER, c);
		// Restores the shared label colour so the next axis labels are not tinted.
		mTextPaint.setColor(0xFFEEEEEE);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(mDataSet != null)
		{
			drawQuotaLine(canvas);
		}
	}
}
