/*
 * Draws a string inside a rectangle with its baseline half a text height above the bottom edge,
 * starting at the left edge or centred on the rectangle's middle. The rectangle's top is never
 * used.
 */
package com.belmenix.charts;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextPaint;

public class TextPainter
{
	public static int ADJUST_LEFT = 0;
	public static int ADJUST_CENTER = 1;
	
	protected TextPaint mPaint;
	
	public TextPainter()
	{
		mPaint = new TextPaint();
		
	}
	public void setPaint(TextPaint p)
	{
		mPaint = p;
	}
	
	public void drawText(RectF rect, String text, int adjustType, Canvas canvas)
	{
		if(adjustType == ADJUST_LEFT)
		{
			canvas.drawText(text, rect.left, rect.bottom - mPaint.getTextSize()/2f, mPaint);
		} else
		{
			float len = mPaint.measureText(text);
			canvas.drawText(text, rect.centerX()-len/2f,  rect.bottom - mPaint.getTextSize()/2f, mPaint);
		}
	}
	
	public float measureText(String str)
	{
		return mPaint.measureText(str);
	}
}
