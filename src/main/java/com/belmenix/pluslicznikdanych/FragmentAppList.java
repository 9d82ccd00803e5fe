/*
 * Lists every app of the cached traffic report with its icon and name, and keeps that list
 * current. The fragment registers with the report provider once its activity exists and
 * unregisters when its view goes away. Each change notice may come from another thread, so it is
 * turned into a handler message that rebuilds the adapter. A tap opens the app's transfer details
 * by package and position.
 */
package com.belmenix.pluslicznikdanych;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.belmenix.pluslicznikdanych.common.AppTrafficListProvider;
import com.belmenix.pluslicznikdanych.trafficData.AppReport;

/**
 * Apps page: every app of this month's report, by mobile use, with its icon and name; a tap opens
 * the app's transfer details.
 */
public class FragmentAppList extends SherlockListFragment implements InterfaceAppListChanged {

	private static final String TAG = "Licznik Danych";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logz.d(TAG, "Fragment app list onActivityCreated");
		showList();
		AppTrafficListProvider.getInst().addAppListChanged(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppTrafficListProvider.getInst().removeAppListChanged(this);
	}

	private void showList() {
		// The adapter is built over the provider's cached report, so row positions are the same
		// indexes that onListItemClick reads from it.
		setListAdapter(new ArrayAdapter<AppReport>(getActivity(), R.layout.row_app, AppTrafficListProvider.getInst().getCachedReport()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView != null ? convertView : getActivity().getLayoutInflater().inflate(R.layout.row_app, parent, false);
				// A row shows the package name when no app name was found, and the robot picture
				// when the report holds no icon.
				AppReport r = getItem(position);
				((TextView) v.findViewById(R.id.app_title)).setText(r.appName != null ? r.appName : r.pckg);
				ImageView icon = (ImageView) v.findViewById(R.id.app_image);
				if (r.icon != null)
					icon.setImageBitmap(r.icon);
				else
					icon.setImageResource(R.drawable.androidrobot);
				return v;
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// As on the main page, the synthetic system entry has no details to show.
		if (AppTrafficListProvider.getInst().getCachedReport().get(position).pckg.compareTo(AppTrafficListProvider.ANDROID_SYSTEM) == 0) {
			Toast.makeText(getActivity().getApplicationContext(), "Brak danych szczegółowych", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent pref = new Intent(getActivity(), ActivityTransferDetails.class);
		pref.putExtra(ActivityTransferDetails.CONTENT_TYPE, ActivityTransferDetails.CONTENT_APP);
		pref.putExtra(ActivityTransferDetails.APP_PCKG, AppTrafficListProvider.getInst().getCachedReport().get(position).pckg);
		// The position goes along so that the details screen can find the same entry in the cached
		// report.
		pref.putExtra(ActivityTransferDetails.APP_CACHE_LIST_POS, position);
		startActivity(pref);
	}

	/**
	 * Called on the thread that rebuilt the report; the list is swapped on the UI thread.
	 */
	@Override
	public void appListChanged() {
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created with no looper argument, the handler runs on the thread that builds the fragment;
	 * the view check drops a rebuild that arrives after onDestroyView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (getView() != null)
				showList();
		}
	};
}
