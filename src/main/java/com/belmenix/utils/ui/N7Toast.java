/*
 * Builds Android toasts that show text in custom inflated layouts at chosen screen positions,
 * through static factory methods only. The four-argument path makes a new toast with the toast
 * layout each time and places it at center, top or bottom. The five-argument path goes through one
 * shared static toast whose view is replaced on every call, then pins it to absolute coordinates.
 */
package com.belmenix.utils.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belmenix.pluslicznikdanych.R;

public class N7Toast extends Toast {

    /** Single toast instance reused by every caller toast. */
    private static Toast mCallerToast;
    public static final int POS_CENTER = Gravity.CENTER;
    public static final int POS_BOTTOM = Gravity.BOTTOM;
    public static final int POS_TOP = Gravity.TOP;
	public N7Toast(Context context) {
		super(context);
	}

    public static Toast makeText(Context context, CharSequence text, int duration) {
    	return makeText(context, text, duration, POS_BOTTOM);
    }

    /**
     * Each call yields a fresh toast from the application context, whose default view is replaced
     * by the inflated layout with the text written into its toast_text view.
     */
    private static Toast createToast(Context context, CharSequence text, int duration) {
    	Toast result = Toast.makeText(context.getApplicationContext(), text, duration);
		LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.toast, null);
    			
   		TextView tv = (TextView) v.findViewById(R.id.toast_text);
   		tv.setText(text);
   		
   		result.setView(v);
   		
   		v.getWidth();
 	
    	return result;
    }
    
    /**
     * Only the first call creates the shared toast, so the duration given later is ignored. Every
     * call inflates a new view and swaps it in, so a toast returned earlier shows the latest text.
     */
    private static Toast createCallerToast(Context context, CharSequence text, int duration) {
    	if (mCallerToast == null) {
	    	mCallerToast = Toast.makeText(context.getApplicationContext(), text, duration);
    	}
		LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.toast_caller, null);
			
   		TextView tv = (TextView) v.findViewById(R.id.toast_text);
   		tv.setText(text);
   		
   		mCallerToast.setView(v);
   		
    	return mCallerToast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration, int x, int y) {
        Toast result = createCallerToast(context, text, duration);

    	// 30dp becomes pixels by screen density and is truncated; at density 2.0 that is 60px, so
    	// x=200 puts the toast at 140.
    	float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getApplicationContext().getResources().getDisplayMetrics());
    	int off = (int) px;
        // With TOP|LEFT gravity, x and y act as offsets from the screen's top-left corner.
        result.setGravity(Gravity.TOP | Gravity.LEFT, x - off, y);
        return result;
    }

    public static Toast makeText(Context context, CharSequence text, int duration, int position) {
        Toast result = createToast(context, text, duration);
        // Bottom toasts are lifted 50dp, for example 75px at density 1.5; any other gravity value
        // gets zero offsets.
        if (position == POS_BOTTOM) {
        	float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getApplicationContext().getResources().getDisplayMetrics());
        	int off = (int) px;        	
        	result.setGravity(position, 0, off);
        } else {
        	result.setGravity(position, 0, 0);
        }
        return result;
    }
}
