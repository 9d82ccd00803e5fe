package com.belmenix.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base view of the charts; keeps the view size that the charts lay themselves out in.
 */
public class BaseChart extends View
{
	protected int mViewWidth = 0;
	protected int mViewHeight = 0;

	public BaseChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaseChart(Context context)
	{
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Both sizes stay 0 until the first size change, so a chart drawn before layout works with
		// a zero-sized area.
		mViewWidth = w;
		mViewHeight = h;
	}
}
