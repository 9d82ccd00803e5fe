/*
 * Base for chart arguments: holds one value of type K and requires a display label.
 */
package com.belmenix.charts;

public abstract class BaseArg<K>
{
	protected K mData;
	
	public BaseArg( K data )
	{
		mData = data;
	}
	
	public BaseArg( )
	{
		
	}
	
	public abstract String getDisplayStr();
}
