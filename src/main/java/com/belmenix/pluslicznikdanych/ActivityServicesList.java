/*
 * List screen that shows the commands of one service group for the user's current plan. It hides
 * the three buttons of a custom action bar and reads a group index from the launching intent. It
 * then picks the contract, business or prepaid services from ServicesProvider data according to
 * DataPlanManager's deal type and hands the chosen command list to AdapterServices.
 */
package com.belmenix.pluslicznikdanych;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.belmenix.pluslicznikdanych.common.Logz;
import com.belmenix.pluslicznikdanych.services.BaseCMD;
import com.belmenix.pluslicznikdanych.services.CmdAllData;
import com.belmenix.pluslicznikdanych.services.DealServices;
import com.belmenix.pluslicznikdanych.services.ServicesProvider;

import java.util.LinkedList;

public class ActivityServicesList extends SherlockListActivity{
	
	/**
	 * Intent extra key for the group index; a missing extra is read as 0.
	 */
	public static final String SERVICE_INDX = "service_indx";
	private static final String TAG= "Licznik Danych";
	private int indx = -1;
	private AdapterServices adapterServices = null;
	private CmdAllData data = null;
	private DealServices services = null;
	private LinkedList<BaseCMD> cmdData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        
		setTitle("");
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		final View customNav = inflator.inflate(R.layout.action_bar_tabs, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(Gravity.LEFT);
		getSupportActionBar().setCustomView(customNav, lp);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = getSupportActionBar().getCustomView();
		// When the custom view is missing, only the error is logged, and the content view and list
		// are never set up.
		if (v == null){
			Logz.e(TAG, "Custon View is null, sth is wrong. On Page selected");
		} else {
			ImageView btn1 = (ImageView) findViewById(R.id.btn_1);
			ImageView btn2 = (ImageView) findViewById(R.id.btn_2);
			ImageView btn3 = (ImageView) findViewById(R.id.btn_3);
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			setContentView(R.layout.fragment_telecomservices);
			indx =  getIntent().getIntExtra(SERVICE_INDX, 0);
			
			data = ServicesProvider.getInst().getData(this);
			// deal type: 0 contract, 2 business, 1 prepaid
			if(DataPlanManager.getInst().getDealType(this) == 0)
				services = data.plus_contract;
			if(DataPlanManager.getInst().getDealType(this) == 2)
				services = data.plus_business;
			if(DataPlanManager.getInst().getDealType(this) == 1)
				services = data.plus_prepaid;
			// When featured services exist they take index 0 and categories start at 1, so index 2
			// selects categories.get(1); without them, index 2 selects categories.get(2).
			if(indx == 0 && services.featuredServices!=null)
				cmdData = services.featuredServices.cmdList;
			else
				if(services.featuredServices!=null)
					cmdData = services.categories.get(indx-1).cmdList;
				else
					cmdData = services.categories.get(indx).cmdList;
			// The adapter is created only after the command list is chosen, so it receives the
			// selected group's commands directly.
			adapterServices = new AdapterServices(cmdData, this);
			getListView().setAdapter(adapterServices);
			adapterServices.notifyDataSetChanged();
		}
		
	}	


	
	
}
