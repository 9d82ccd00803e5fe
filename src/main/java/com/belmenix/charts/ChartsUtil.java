/*
 * Formats a byte count with a 1024-based unit letter, e.g. 1536 with precision 1 gives "1.5 kB",
 * and gigabyte values always show one decimal.
 */
package com.belmenix.charts;

public class ChartsUtil
{
	public static String hrbc(long bytes, boolean si, int precision)
	{
	    long unit = 1024;
	    if (bytes < unit) return bytes + " B";
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + "";
	    
	    precision = (pre.equals("G"))? 1 : precision;
	    
	    if(precision == 0)
	    {
	    	return String.format("%1$d %2$sB", ((long)(bytes / Math.pow(unit, exp))), pre);
	    } else
	    {
	    	return String.format("%1$.1f %2$sB", (bytes / Math.pow(unit, exp)), pre);
	    }
	}
}
