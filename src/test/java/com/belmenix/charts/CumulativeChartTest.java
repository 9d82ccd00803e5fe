/*
 * Checks three things: the cumulative chart's quota line turns red once the running total passes
 * the quota and stays grey below it; the chart draws with no data set and with an empty one; and
 * the shared day counter counts whole days across a spring clock change.
 */
package com.belmenix.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.belmenix.pluslicznikdanych.dataprovider.ChartPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** Running totals drawn against a quota line, red once the total passes the quota. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CumulativeChartTest {

	private static final long MB = 1024 * 1024;

	/** Draws the chart over four days of 30 MB each and tells the colour of its quota line. */
	private static String quotaLineColour(long quota) {
		// Four days of 30 MB each, from three days ago through today, give running totals of 30,
		// 60, 90 and 120 MB.
		LinkedList<ChartPoint> days = new LinkedList<ChartPoint>();
		for (int i = 3; i >= 0; i--) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -i);
			ChartPoint p = new ChartPoint();
			p.timestamp = Util.makeTimestamp(cal);
			p.mobileHomeRxSum = 30 * MB;
			days.add(p);
		}
		BarChartCumulative chart = new BarChartCumulative(RuntimeEnvironment.getApplication());
		DataSetCumulative set = new DataSetCumulative(days, true, quota);
		assertEquals("running total", 120 * MB, set.getMaxValueFromValues());
		chart.setDataSet(set);
		chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 400, 300);
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(b));
		// The quota's height is scaled against the chart's maximum and measured up from the paint
		// area's bottom. The pixel is read over the first bar, whose 30 MB lies below either
		// quota.
		int y = Math.round(chart.mPaintArea.bottom - (float) quota / set.getMaxValue() * chart.mPaintArea.height());
		int x = (int) chart.mPaintArea.left + 2; // over the first, lowest bar
		// Three rows around the computed height absorb rounding; the first pixel that is clearly
		// red, or a light grey with red and blue close together, decides the result.
		for (int dy = -1; dy <= 1; dy++) {
			int p = b.getPixel(x, y + dy);
			if (Color.alpha(p) > 0 && Color.red(p) > 2 * Color.green(p))
				return "red";
			if (Color.alpha(p) > 0 && Color.red(p) > 150 && Math.abs(Color.red(p) - Color.blue(p)) < 10)
				return "grey";
		}
		return "none";
	}

	@Test
	public void quotaLineIsRedOnceTheRunningTotalPassesIt() {
		// 100 MB lies under the 120 MB total and shows red; 200 MB lies above it and shows grey.
		assertEquals("red", quotaLineColour(100 * MB));
		assertEquals("grey", quotaLineColour(200 * MB));
	}

	@Test
	public void drawsWithNoDataSetAndWithAnEmptyOne() {
		// Passes as long as neither draw throws.
		BarChartCumulative chart = new BarChartCumulative(RuntimeEnvironment.getApplication());
		chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 400, 300);
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		chart.setDataSet(new DataSetCumulative(new LinkedList<ChartPoint>(), true, 100 * MB));
		chart.draw(canvas);
	}

	@Test
	public void daysBetweenCountsWholeDaysAcrossTheSpringClockChange() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
		try {
			Calendar start = Calendar.getInstance();
			// The end keeps the noon hour it was cloned with, so in milliseconds this week is one
			// hour short of seven days; a plain division by a day's length would give 6.
			start.set(2026, Calendar.MARCH, 25, 12, 0);
			Calendar end = (Calendar) start.clone();
			end.set(2026, Calendar.APRIL, 1);
			assertEquals(7, Util.daysBetween(start, end));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
