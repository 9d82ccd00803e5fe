/*
 * Base activity for the app's screens. It replaces the action bar's logo, home and title with a
 * custom view and routes setTitle into a text view inside it. onCreate installs that view and
 * hides its three buttons, so the shown subclasses call setTitle after super.onCreate, once the
 * custom view is in place.
 */
package com.belmenix.pluslicznikdanych;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ActivityBase extends SherlockFragmentActivity {

	private static final String TAG = "ActivityBase";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Setting non-standard Action BAr
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.action_bar_tabs, null);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(Gravity.LEFT);
        getSupportActionBar().setCustomView(view, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        //turning of all buttons in action bar
        View v = getSupportActionBar().getCustomView();
        if(v==null){
        	com.belmenix.pluslicznikdanych.common.Logz.e(TAG,"Custon View is null, sth is wrong.");
        }else{
		    ImageView btn1 = (ImageView) v.findViewById(R.id.btn_1);
			ImageView btn2 = (ImageView) v.findViewById(R.id.btn_2);
			ImageView btn3 = (ImageView) v.findViewById(R.id.btn_3);
	        setTitle("");
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
        } //custom view - if ELSE
        

  	}
	
	@Override
	public void setTitle(CharSequence title){
        // With no custom view the title is dropped and an error is logged; with no title view
        // inside it, the title is dropped silently.
        View v = getSupportActionBar().getCustomView();
        if(v==null){
        	com.belmenix.pluslicznikdanych.common.Logz.e(TAG,"Custon View is null, sth is wrong. Set Title");
        }else{
		    TextView titletv = (TextView) v.findViewById(R.id.action_bar_title);
		    if(titletv != null){
		    	titletv.setVisibility(View.VISIBLE);
		    	titletv.setText(title);
		    }
        }
	}

}
