/*
 * Draws a two-part bar whose left and right images split the width by a percentage, with a caption
 * placed along the bar that shows that percentage. setProgress takes a 0..1 fraction and defers
 * the update through a Handler. The deferred run stores a whole percent, reweights the two bar
 * images and moves the caption. setLimits only sets the end captions, and the lifecycle overrides
 * just log and delegate.
 */
package com.belmenix.doubleseekbar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenix.pluslicznikdanych.Logz;
import com.belmenix.pluslicznikdanych.R;

public class DoubleSeekBar extends RelativeLayout{

	private String TAG = "DoubleSeekBar";
	
	private ImageView mIvL;
	private ImageView mIvR;
	private int mProgress = 0;
	
	/**
	 * Created in each constructor, so it posts to the looper of the thread that built the view.
	 */
	private Handler mUiHandler;
	
	public DoubleSeekBar(Context context) {
		// called by Java code
		super(context);
		Logz.d(TAG, "Java constructor");
		mUiHandler = new Handler();
		inflate(context, R.layout.double_seek_bar, this);
	}

	public DoubleSeekBar(Context context, AttributeSet attrs) {
		// called by xml file
		super(context, attrs);
		Logz.d(TAG, "XML constructor");
		mUiHandler = new Handler();
		inflate(context, R.layout.double_seek_bar, this);
	}

	
	
	// assign text to captions
	public void setLimits(String min, String max){
		TextView tvl = (TextView)findViewById(R.id.caption_left);
		TextView tvr = (TextView)findViewById(R.id.caption_right);
		tvl.setText(min);
		tvr.setText(max);
	}
	
	
	// gets float in range 0..1 and sets dsb according to it
	public void setProgress(final float progress){
		
		Logz.d(TAG, "setProgress "+progress);
		
		// Runs 10 ms later on that handler; the percent is truncated, so 0.557 becomes 55.
		mUiHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				mProgress = (int)(progress*100);
				setLayout();
			}}, 10);
		
	}

	private void setLayout(){
		mIvL = (ImageView)findViewById(R.id.bar_left);
		mIvR = (ImageView)findViewById(R.id.bar_right);
		// Weights mProgress and 100-mProgress share the bar, each with zero base width; at 30 the
		// left image gets 30 of 100 parts. Weights take effect only when the images sit in a
		// LinearLayout parent.
		mIvL.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, mProgress));
		mIvR.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100-mProgress));
		
		LinearLayout barsll = (LinearLayout)findViewById(R.id.barsll);
		// Caption x in this layout's coordinates: with barsll 200 px wide at left 10 and 25
		// percent, 200*25/100+10 = 60. Before barsll is laid out its width reads 0.
		int callerCenter = (int)((float)barsll.getWidth()*mProgress/100.0f+barsll.getLeft());
		setCallerPosition(callerCenter);
		
		this.invalidate();
	}
	
	private void setCallerPosition(int callerCenter){
		Logz.d(TAG, "setCallerPosition "+callerCenter);
		TextView caller = (TextView)findViewById(R.id.caller);
		caller.setText(""+mProgress+"%");
		RelativeLayout callerRl = (RelativeLayout)findViewById(R.id.callerRl);
		RelativeLayout bars = (RelativeLayout)findViewById(R.id.bars);
		
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The computed x becomes callerRl's left margin, so it sets where callerRl's left edge
		// starts.
		layoutParams.setMargins(callerCenter, 0, 0, 0);
		callerRl.setLayoutParams(layoutParams);
	}
	
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){
		Logz.d(TAG, "onSizeChaned");
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onFinishInflate (){
		Logz.d(TAG, "onFinishInflate");
		super.onFinishInflate();
	}
	
	@Override
	protected void onAttachedToWindow(){
		Logz.d(TAG, "onAttachedToWindow");
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		Logz.d(TAG, "onLayout");
		super.onLayout(changed, l, t, r, b);
	}
	
}
