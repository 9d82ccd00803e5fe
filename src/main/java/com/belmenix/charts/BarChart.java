/*
 * Draws a bar chart view: onSizeChanged works out the text size and plot area from the view size,
 * and each onDraw rebuilds one bar rectangle per data argument, then draws grid lines, axes,
 * labels and the bar image over those rectangles. The bar list mBars is shared state:
 * drawHorizontalAxisText and onTouchEvent read it by index alongside the sorted argument list, so
 * createBars must have run for the same data first. A press inside a bar shows a toast with that
 * bar's value just above it. Subclasses change the bar image and spacing through
 * getBarDrawableResId and getBarsInterMargin.
 */
package com.belmenix.charts;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.belmenix.pluslicznikdanych.Logz;
import com.belmenix.pluslicznikdanych.R;
import com.belmenix.utils.ui.N7Toast;

import java.util.Iterator;
import java.util.LinkedList;

public class BarChart extends BaseChart
{
	protected String          TAG                 = "BarChart";
	/**
	 * Axis corner in view pixels, with y growing downward, so mChartYEnd is the top end of the
	 * vertical axis.
	 */
	protected PointF          mChartOrigin        = new PointF();
	protected float           mChartXEnd          = 0;
	protected float           mChartYEnd          = 0;
	protected TextPaint       mTextPaint;
	protected Paint           mBarPaint;
	protected LinkedList<RectF> mBars;
	protected Settings        mSettings;
	/**
	 * Region inside the axes where bars go; bar heights scale to its height.
	 */
	protected RectF           mPaintArea;
	protected BarDataSet      mDataSet;
	protected TextPainter     mTextPainter;
	private Drawable          mDrawableBar;
	
	private int mBarDrawableResId = R.drawable.bar;
	/**
	 * Called from the constructor through createDrawables, so overrides must not depend on
	 * subclass fields.
	 */
	protected int getBarDrawableResId()
	{
		return mBarDrawableResId;
	}
	
	/**
	 * Pixels cut from each side of a bar slot; 1 leaves a 2-pixel gap between neighbouring bars.
	 */
	protected int getBarsInterMargin()
	{
		return 1;
	}
	
	
	/**
	 * Layout values in pixels; several static fields are overwritten by computeDimens, so the last
	 * measured chart sets them for every instance.
	 */
	public static class Settings
	{
		public static final boolean EXTENDED_BACKGROUND = true;
		public static final boolean CLEAR_CANVAS_WHITE = false;
		public static final int BACK_BARS = 10;
		public static final int AXIS_COLOR = 0xFF52C129;
		public static final float MINIMAL_TEXT_MARGIN = 5;
		/**
		 * Zero until the first size change sets it to TEXT_SIZE_DP in pixels.
		 */
		public static float TEXT_SIZE = 0;
		public static int TEXT_SIZE_DP = 13;
		public Color   mAxisColor = new Color();
		public static float MARGIN_LEFT_AXIS = 10;
		public static float MARGIN_BOTTOM_AXIS = 15;
		public static float MARGIN_RIGHT_AXIS = 10;
		public static float MARGIN_TOP_AXIS = 15;
		
		/**
		 * Replaced by the measured width of "1000MB", which reserves the column for the value
		 * labels.
		 */
		public static float TEXT_VERTICAL_WIDTH = 70;
		
		public static float INNER_MARGIN_LEFT = 10;
		public static float INNER_MARGIN_TOP = 5;
		public static float INNER_MARGIN_RIGHT = 10;
		public static float INNER_MARGIN_BOTTOM = 15;
		
		/** Axis lines paint */
		private Paint mAxisPaint;
		
		public Paint getAxisPaint()
		{
			return mAxisPaint;
		}
		
		public Settings( float textSize )
		{
			mAxisPaint = new Paint();
			mAxisPaint.setColor(AXIS_COLOR);
		}
		
	}
	
	public BarChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public BarChart(Context context)
	{
		super(context);
		initialize();
	}
	
	/**
	 * Everything that draws depends on this, since it creates mPaintArea and mTextPainter.
	 * Example: a 400x300 view with 13dp text at density 2 gives TEXT_SIZE 26, origin y = 300-15-26
	 * = 259 and axis end x = 390.
	 */
	private void computeDimens()
	{
		Settings.TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                Settings.TEXT_SIZE_DP, getResources().getDisplayMetrics());
		
		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(Settings.TEXT_SIZE);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mTextPaint.setShadowLayer(1, -1, -1, Color.TRANSPARENT);
		mTextPaint.setColor(0xFFEEEEEE);
		
		// Measure text
		mTextPainter = new TextPainter();
		mTextPainter.setPaint(mTextPaint);
		Settings.TEXT_VERTICAL_WIDTH = mTextPainter.measureText("1000MB");
		
		mChartOrigin.x = Settings.MARGIN_LEFT_AXIS + Settings.TEXT_VERTICAL_WIDTH;
		// Leaves one row of day labels plus margin below the horizontal axis.
		mChartOrigin.y = mViewHeight - Settings.MARGIN_BOTTOM_AXIS - Settings.TEXT_SIZE;
		mChartXEnd = mViewWidth-Settings.MARGIN_RIGHT_AXIS;
		mChartYEnd = Settings.MARGIN_TOP_AXIS;
		
		mPaintArea = new RectF();
		mPaintArea.bottom = mChartOrigin.y;
		mPaintArea.left = mChartOrigin.x + Settings.INNER_MARGIN_LEFT;
		mPaintArea.right = mChartXEnd - Settings.INNER_MARGIN_RIGHT;
		mPaintArea.top = mChartYEnd + Settings.INNER_MARGIN_TOP;
		
	}
	
	/**
	 * Layout depends on the view size, so it is rebuilt whenever the size changes.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		computeDimens();
	}
	
	protected void createDrawables()
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		// Bar drawable
		if(mDrawableBar == null)
		{
			mDrawableBar = getResources().getDrawable(getBarDrawableResId());
		}
	}
	
	private void initialize()
	{
		mSettings = new Settings(14f);
		mBarPaint = new Paint();
		mBarPaint.setColor(Color.BLUE);
		mBars = new LinkedList<RectF>();
		createDrawables();
		setClickable(true);
		setFocusable(true);
		// A click only redraws, which rebuilds bars from the current data set.
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logz.v("View","Invalidating chart");
				invalidate();
			}
		});
	}
	
	/**
	 * Takes effect on the next draw; nothing is invalidated here.
	 */
	public void setDataSet(BarDataSet dataset)
	{
		mDataSet = dataset;
	}
	
	private void clearBackground(Canvas canvas)
	{
		float qheight = mPaintArea.height()/9f;
		Paint pOrange = new Paint();
		pOrange.setColor(Settings.AXIS_COLOR);
		RectF rect;
		for(int i = 1; i<=Settings.BACK_BARS; i++)
		{
			rect = new RectF(0, mPaintArea.bottom-i*qheight, mChartXEnd, mPaintArea.bottom-i*qheight+1);
			canvas.drawRect(rect, pOrange);
		}
	}
	
	 private void drawAxis(final Canvas canvas)
	 {
		 canvas.drawLine(mChartOrigin.x, mChartOrigin.y, mChartXEnd, mChartOrigin.y, mSettings.getAxisPaint());
		 canvas.drawLine(mChartOrigin.x, mChartOrigin.y, mChartOrigin.x, mChartYEnd, mSettings.getAxisPaint());
		 
		 // An empty data set has no labels to draw.
		 if(mDataSet != null && mDataSet.getArgs().size() > 0)
		 {
			LinkedList<BarArg> args = mDataSet.getArgs();
			BarArg first = args.get(0);
			String firstStr = first.getDisplayStr();
			// Assume always same length
			float textLen = mTextPainter.measureText("x");
			float axisLen = mChartXEnd - mChartOrigin.x;
			if(axisLen/args.size() < (2*textLen + Settings.MINIMAL_TEXT_MARGIN))
			{
				// Not enough room, label every third bar
				drawHorizontalAxisText(3, canvas);
			} else
			{
				// Full
				drawHorizontalAxisText(1, canvas);
			}
			 
			 // Now draw vertical values text
			 drawVerticalAxisText(canvas);
		 }
	 }
	
	/**
	 * Labels bars 0, skipCount, 2*skipCount and so on, each centred under its slot.
	 */
	private void drawHorizontalAxisText(int skipCount, Canvas canvas)
	{
		if(mDataSet != null)
		 {
			 LinkedList<BarArg> args = mDataSet.getArgs();
			 int argsSize = args.size();
			 
			 for(int i=0; i<argsSize; i+=skipCount)
			 {
				 RectF rect = new RectF(mBars.get(i));
				 // Only the bottom edge matters to TextPainter, which puts the baseline half a
				 // text height above it, inside the row below the axis.
				 rect.bottom = + mChartOrigin.y + Settings.MARGIN_BOTTOM_AXIS + Settings.TEXT_SIZE;
				 mTextPainter.drawText(rect, args.get(i).getDisplayStr(), TextPainter.ADJUST_CENTER, canvas);
			 }
		 }
	}
	
	/**
	 * Writes BACK_BARS-1 labels at the same ninth-of-height steps as the grid lines, with values
	 * maxVal/9*(i+1) using integer division. Example: maxVal 9000 and height 180 give 1000 at 20
	 * px up through 9000 at the top. The TEXT_SIZE/2 offset cancels TextPainter's, so each
	 * baseline sits 2 px above its line.
	 */
	private void drawVerticalAxisText(Canvas canvas)
	{
		if(mDataSet != null)
		{
			int backbars = Settings.BACK_BARS-1;
			float axisHeight = mPaintArea.height();
			long maxVal = mDataSet.getMaxValue();
			for(int i=0; i<backbars; i++)
			{
				RectF rect = new RectF(0, 0, mPaintArea.left, mPaintArea.bottom-axisHeight/backbars*(i+1) + (Settings.TEXT_SIZE/2f) - 2);
				mTextPainter.drawText(rect, ChartsUtil.hrbc(( maxVal/backbars * (i+1) ), true, 0), TextPainter.ADJUST_CENTER, canvas);
			}
		}
	}
		
	private void drawBars(Canvas canvas)
	{
		int i = 0;
		int margin = getBarsInterMargin();
		for(RectF rect : mBars)
		{
			if(i==0)
			{
				mBarPaint.setColor(Color.RED);
			} else
			{
				mBarPaint.setColor(Color.GREEN);
			}
			// Coordinates are truncated to whole pixels and narrowed by the margin on both sides.
			Rect drawBar = new Rect((int) rect.left + margin, (int) rect.top, (int) rect.right - margin, (int) rect.bottom);
			mDrawableBar.setBounds(drawBar);
			mDrawableBar.draw(canvas);
			i++;
		}
	}
	
	/**
	 * Each argument, in sorted order, gets an equal slot across the plot width and a height of
	 * value over getMaxValue times the plot height. Example: width 300 and 30 args give 10 px
	 * slots; value 500 with max 1000 and height 200 gives a 100 px bar. A max of 0 gives flat bars
	 * instead of a division by zero.
	 */
	private void createBars()
	{
		// Cleared first so a null or empty data set leaves no stale bars for drawing or touches.
		mBars.clear();
		if(mDataSet == null)
		{
			Logz.e(TAG, "Data set is null, returning");
			return;
		}
		
		LinkedList<BarArg> args = mDataSet.getArgs();
		int argsNum = args.size();
		// The do-while below calls next() before hasNext(), so an empty list has to stop here.
		if(argsNum == 0)
		{
			return;
		}
		
		final float barsArea = mPaintArea.width();
		
		final float barSpace = barsArea/argsNum;
		
		final float verticalSpace = mPaintArea.height();
		long maxVal = mDataSet.getMaxValue();
		float left = mPaintArea.left;
		float bottom = mPaintArea.bottom;
		float barheight;
		
		Iterator<BarArg> iter = args.iterator(); 
		BarArg c;
		do
		{
			c = iter.next();
			barheight = 0;
			if (maxVal != 0)
			{
				barheight = (float) mDataSet.getValueforArg(c) / maxVal * verticalSpace;
			}
			RectF rect = new RectF(left, mPaintArea.bottom - barheight, left + barSpace, bottom);
			mBars.add(rect);
			left += barSpace;
		} while( iter.hasNext() );
	}

	// Not used
	private float getMyTop()
	{
		float sum = 0;
		View parent = this;
		try
		{
			while (true)
			{

				parent = (View) parent.getParent();
				if (parent == null)
				{
					break;
				}
				sum += parent.getTop();
			}
		} catch (Exception e)
		{
		}
		return sum;
	}

	// Not used 
	private int getRelativeTop(View myView) 
	{ 
		if (myView.getParent() == myView.getRootView()) 
		{
			return myView.getTop();
		}
		else 
		{
			return myView.getTop() + getRelativeTop((View)myView.getParent());
		} 
	} 

	/**
	 * On a press, each bar containing the point shows its value in a toast; adding getTop() moves
	 * the bar top from view to parent coordinates. Without a data set the event is consumed and
	 * nothing else happens.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = false;
		if(mDataSet != null)
		{
			LinkedList<BarArg> args = mDataSet.getArgs();
			final int action = event.getAction();
			
			if(action == MotionEvent.ACTION_DOWN)
			{
				Toast toast;
				int i = 0;
				for(RectF rect : mBars)
				{
					BarArg a = args.get(i++);
					String dispValue = Util.hrbc(mDataSet.getValueforArg(a), true, 1);
					final int[] location = new int[2];
					getLocationInWindow(location);
					if(rect.contains(event.getX(), event.getY()))
					{
						getTop();

						toast = N7Toast.makeText( getContext(), dispValue, Toast.LENGTH_SHORT,
							(int) rect.centerX(), (int) rect.top + getTop() );
						toast.show();
					}					
				}
			}
			// Passing the event on lets the click listener run, which redraws the chart.
			ret = super.onTouchEvent(event);
		} else
		{
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Bars are rebuilt on every draw so the latest data and size apply; the grid and axes are
	 * drawn even without data.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		Logz.d(TAG, "onDraw");
		if(mDataSet != null)
		{
			createBars();
		}
		clearBackground(canvas);
		drawAxis(canvas);
		if(mDataSet != null)
		{
			drawBars(canvas);
		}
	}
}
