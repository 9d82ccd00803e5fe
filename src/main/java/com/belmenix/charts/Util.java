package com.belmenix.charts;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util
{
	private static final int MILLISECONDS_IN_DAY = 1000 * 60 * 60 * 24;

	/**
	 * Builds an int like 20240105 from year, month and day; Calendar.MONTH is zero based, so
	 * January yields 00.
	 */
	public static int makeTimestamp(Calendar cal)
	{
		final int year = cal.get(Calendar.YEAR);
		final int month = cal.get(Calendar.MONTH);
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		final NumberFormat f = new DecimalFormat("00");
		final String yearString = year + "";
		final String monthString = f.format(month);
		final String dayString = f.format(day);
		String combined = yearString + monthString + dayString;
		// Only years of four digits give the eight digit form explodeTimestamp expects.
		return Integer.parseInt(combined);
	}

	public static int[] explodeTimestamp(String timestamp)
	{
		int[] tab = new int[3];
		// Needs at least eight characters, or substring throws.
		tab[0] = Integer.parseInt(timestamp.substring(0, 4));
		tab[1] = Integer.parseInt(timestamp.substring(4, 6));
		tab[2] = Integer.parseInt(timestamp.substring(6, 8));
		return tab;
	}

	public static Calendar explodeTimestampToCal(String timestamp)
	{
		int[] tab = explodeTimestamp(timestamp);
		Calendar cal = Calendar.getInstance();
		// Month digits go straight into Calendar.set, which counts months from zero, matching
		// makeTimestamp; time of day is left as now.
		cal.set(tab[0], tab[1], tab[2]);
		return cal;
	}
	
	/** Human readable byte count */
	public static String hrbc(long bytes, boolean si, int precision)
	{
		long unit = 1024;
		if (bytes < unit)
			return bytes + " B";
		// The exponent picks the prefix; e.g. 5,000,000 bytes gives exp 2 and "M".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";

		precision = (pre.equals("G")) ? 1 : precision;

		if (precision == 0)
		{
			return String.format("%1$d %2$sB", ((long) (bytes / Math.pow(unit, exp))), pre);
		} else
		{
			return String.format("%1$.1f %2$sB", (bytes / Math.pow(unit, exp)), pre);
		}
	}

	public static String printCalendar(Calendar cal)
	{
		SimpleDateFormat df = new SimpleDateFormat();
		df.applyPattern("dd/MM/yyyy");
		return df.format(cal.getTime());
	}

	/**
	 * Number of whole days between two dates; the end date must not be before the start date.
	 * @param start
	 * @param end
	 * @return
	 */
	public static long daysBetween(Calendar start, Calendar end)
	{
		if (end.before(start))
		{
			throw new IllegalArgumentException("The end date must be later than the start date");
		}

		// Remove time from start date, move to beginning of day
		Calendar startCal = (Calendar) start.clone();
		startCal.set(Calendar.HOUR_OF_DAY, 00);
		startCal.set(Calendar.MINUTE, 00);
		startCal.set(Calendar.SECOND, 01);
		startCal.set(Calendar.MILLISECOND, 01);
		long startTime = startCal.getTimeInMillis();
		
		// Remove time from end date, move to beginning of day
		Calendar endCal = (Calendar) end.clone();
		endCal.set(Calendar.HOUR_OF_DAY, 00);
		endCal.set(Calendar.MINUTE, 00);
		endCal.set(Calendar.SECOND, 01);
		endCal.set(Calendar.MILLISECOND, 01);
		long endTime = endCal.getTimeInMillis();
		
		// Rounded, as a day across a daylight-saving change is an hour shorter or longer.
		return Math.round((endTime - startTime) / (double) MILLISECONDS_IN_DAY);

	}
}
