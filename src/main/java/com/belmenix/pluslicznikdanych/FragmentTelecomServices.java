/*
 * Shows a list of service categories for the user's deal type and opens a detail screen when a row
 * is tapped. When the activity is created, it asks ServicesProvider for data. If none is available
 * yet, it starts a refresh and passes in its handler, which rebuilds the list once the refresh
 * reports success. The viewDestroyed flag is shared between the view lifecycle methods and the
 * handler, so a late refresh result is not drawn into a list that no longer exists.
 */
package com.belmenix.pluslicznikdanych;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.belmenix.pluslicznikdanych.services.CmdAllData;
import com.belmenix.pluslicznikdanych.services.DealServices;
import com.belmenix.pluslicznikdanych.services.ServicesProvider;

public class FragmentTelecomServices extends SherlockListFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "Licznik Danych";
	private AdapterServicesCategories adapterCategories = null;
	private CmdAllData data = null;
	private DealServices services = null;
	/**
	 * Set to true in onDestroyView and reset in onCreateView, so it is false only while an
	 * inflated view exists.
	 */
	private boolean viewDestroyed = false;
	
	public void onDestroyView() {
		super.onDestroyView();
		viewDestroyed = true;
	}
	
	public View
    onCreateView(LayoutInflater inflater,
                 ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_telecomservices, container, false);
		Logz.d(TAG,"Fragment telefom onCreateView");
		viewDestroyed = false;
		return v;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logz.d(TAG,"Fragment telefom onCreate");
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logz.d(TAG, "Fragment telecom onActivityCreated start");
		FragmentActivity act = getActivity();
		Logz.d(TAG, "Fragment telecom getActivity() finished");
	    data = ServicesProvider.getInst().getData(act);
		// When no data is available, the list is built later by the handler instead of here.
		if (data==null) {
			Logz.d(TAG, "Fragment telecom starting refresh thread");
    		ServicesProvider.getInst().refreshData(handler);
    	} else {
    		Logz.d(TAG, "Fragment telecom showing category list");
    		showCategoryList();
    	}
	    
	    // The listener is set in both branches, so rows become clickable whenever the adapter
	    // arrives.
	    getListView().setOnItemClickListener(this);
	    
	    Logz.d(TAG, "Fragment telecom onActivityCreated finish");
	    
	}
	
	// deal types: 0 = contract, 2 = business, 1 = prepaid
	private void showCategoryList() {
		// The deal type is read separately for each check. If it is none of 0, 1 or 2, services
		// keeps its previous value, which is null on the first call, and that value still goes to
		// the adapter.
		if ( DataPlanManager.getInst().getDealType(this.getActivity()) == 0 ) {
			services = data.plus_contract;
		}
		if ( DataPlanManager.getInst().getDealType(this.getActivity()) == 2 ) {
			services = data.plus_business;
		}
		if ( DataPlanManager.getInst().getDealType(this.getActivity()) == 1 ) {
			services = data.plus_prepaid;
		}
		adapterCategories = new AdapterServicesCategories(services, this.getActivity());
	    getListView().setAdapter(adapterCategories);
	    adapterCategories.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent pref = new Intent(getActivity(), ActivityServicesList.class);
		
		// Only the row position is passed, not the category object, so the receiving activity gets
		// nothing but the index.
		pref.putExtra(ActivityServicesList.SERVICE_INDX, pos);
		startActivity(pref);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only REFRESH_STATUS_OK means success; any other message is ignored and the list stays empty.
			if (msg.what==ServicesProvider.REFRESH_STATUS_OK) {
            	
            	// The data is fetched again from ServicesProvider rather than read from the
            	// message, and getActivity() may be null here if the fragment has been detached.
            	data = ServicesProvider.getInst().getData(getActivity());
            	if (data!=null && !viewDestroyed) showCategoryList();
            	
			} else {
				
			}
					
		}
    };

}
