/*
 * Builds a plain-text dump of stored traffic data into one TextView after the hosting activity
 * exists. onCreateView only inflates the layout; onActivityCreated does all the work. It finds the
 * text view, then appends these sections in order: current plan usage and plan settings, a summary
 * of all device rows, each device row, and the app rows of one fixed package. Every byte figure
 * goes through Utils.hrbc with false. The text grows by reading the view's current text and
 * setting it back with more appended. The six long fields carry the sums from the loop to the
 * summary line.
 */
package com.belmenix.pluslicznikdanych.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.belmenix.pluslicznikdanych.DataPlanManager;
import com.belmenix.pluslicznikdanych.R;
import com.belmenix.pluslicznikdanych.TrafficManager;
import com.belmenix.pluslicznikdanych.dataprovider.CurrentDataPlanUsage;
import com.belmenix.pluslicznikdanych.dataprovider.DataProvider;
import com.belmenix.pluslicznikdanych.trafficData.AppReport;
import com.belmenix.pluslicznikdanych.trafficData.DeviceReport;

import java.util.LinkedList;

/**
 * Totals shown in the summary; onActivityCreated sums them anew from the stored device rows.
 */
public class ActivityDebug extends SherlockFragment {
	long	wifiSumRX			= 0;
	long	wifiSumTX			= 0;
	long	mobileHomeSumRX		= 0;
	long	mobileHomeSumTX		= 0;
	long	mobileRoamSumRX		= 0;
	long	mobileRoamSumTX		= 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the returned view to the fragment framework; true would
		// also add it to the container here.
		View v = inflater.inflate(R.layout.activity_debug, container, false);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The view is looked up through the activity, not the fragment's own view. This works
		// because onActivityCreated runs after onCreateView has put the inflated layout into the
		// activity's hierarchy.
		TextView tv = (TextView) getActivity().findViewById(R.id.log_text);
		// This first call replaces the text rather than appending, so each run starts the log from
		// scratch instead of growing the old one.
		tv.setText("Debug log from database");
		tv.setText(tv.getText() + "\n----------------------------------------------");
		tv.setText(tv.getText() + "\nData Plan Usage:\n");
		tv.setText(tv.getText() + "\n----------------------------------------------");
		// One usage object supplies the mobile home and roaming totals and also the percentage
		// printed a few lines below.
		CurrentDataPlanUsage dataUsage = DataProvider.getInst().getCurrentDataPlanUsage(getActivity());
		tv.setText(tv.getText() + "\nTotalRX: " + Utils.hrbc(dataUsage.totalRXMobile, false));
		tv.setText(tv.getText() + "\nTotalTX: " + Utils.hrbc(dataUsage.totalTXMobile, false));
		tv.setText(tv.getText() + "\nTotalMobile: " + Utils.hrbc(dataUsage.totalMobile, false));
		tv.setText(tv.getText() + "\nTotalRXRoam: " + Utils.hrbc(dataUsage.totalRXMobileRoam, false));
		tv.setText(tv.getText() + "\nTotalTXRoam: " + Utils.hrbc(dataUsage.totalTXMobileRoam, false));
		tv.setText(tv.getText() + "\nTotalMobileRoam: " + Utils.hrbc(dataUsage.totalMobileRoam, false));
		// The start day is printed as returned, while the package size is formatted like the byte
		// counts.
		tv.setText(tv.getText() + "\nData plan starts on: " + DataPlanManager.getInst().getPlanStartDay(getActivity()));
		tv.setText(tv.getText() + "\nData plan package: "
				+ Utils.hrbc(DataPlanManager.getInst().getPlanDataPackage(getActivity()), false));
		tv.setText(tv.getText() + "\nUsagePercentage: " + dataUsage.estimatedUsagePercentage);
		tv.setText(tv.getText() + "\n\nSummary:");

		// Device rows come from TrafficManager and app rows from DataProvider. Either list may be
		// null, so each loop that uses one checks it first.
		LinkedList<DeviceReport> repList = TrafficManager.getInst(getActivity()).getAllFromDeviceReport();
		LinkedList<AppReport> appRepList = DataProvider.getInst().getLastMonthAppReport(getActivity(), 1);

		// Adds every stored device report into the six counters, separately for RX and TX on wifi,
		// home mobile and roaming. An empty table gives null, and the sums stay 0. They start from 0
		// each time, also when the fragment's activity is created again.
		wifiSumRX = wifiSumTX = mobileHomeSumRX = mobileHomeSumTX = mobileRoamSumRX = mobileRoamSumTX = 0;
		if (repList != null) {
			for (DeviceReport r : repList) {
				wifiSumRX += r.wifiRxSum;
				wifiSumTX += r.wifiTxSum;
				mobileHomeSumRX += r.mobileHomeRxSum;
				mobileHomeSumTX += r.mobileHomeTxSum;
				mobileRoamSumRX += r.mobileRoamRxSum;
				mobileRoamSumTX += r.mobileRoamTxSum;
			}
		}

		// For each of WiFi, home mobile and roaming, the RX total comes first and the TX total
		// follows it.
		tv.setText(tv.getText() + "\nWiFi: " + Utils.hrbc(wifiSumRX, false) + " " + Utils.hrbc(wifiSumTX, false) + " MobileHome: "
				+ Utils.hrbc(mobileHomeSumRX, false) + " " + Utils.hrbc(mobileHomeSumTX, false) + " MobileRoam: "
				+ Utils.hrbc(mobileRoamSumRX, false) + " " + Utils.hrbc(mobileRoamSumTX, false));

		tv.setText(tv.getText() + "\n----------------------------------------------");
		tv.setText(tv.getText() + "\nDevice log:\n");
		tv.setText(tv.getText() + "\n----------------------------------------------");

		// This is a second pass over the same device list. Besides the per-row sums, it also
		// prints each row's state counters and APN.
		if (repList != null) {
			for (DeviceReport r : repList) {
				tv.setText(tv.getText() + "\n" + r.timestamp + " Wifi: " + Utils.hrbc(r.wifiRxSum, false) + " "
						+ Utils.hrbc(r.wifiTxSum, false) + " mobileHome: " + Utils.hrbc(r.mobileHomeRxSum, false) + " "
						+ Utils.hrbc(r.mobileHomeTxSum, false) + " mobileRoam: " + Utils.hrbc(r.mobileRoamRxSum, false) + " "
						+ Utils.hrbc(r.mobileRoamTxSum, false) + " TotState: " + Utils.hrbc(r.totalRxState, false) + " "
						+ Utils.hrbc(r.totalTxState, false) + " MobState: " + Utils.hrbc(r.mobileRxState, false) + " "
						+ Utils.hrbc(r.mobileTxState, false) + " APN: " + r.mobileApn);

				tv.setText(tv.getText() + "\n----------------------------------------------");
			}
		}
		tv.setText(tv.getText() + "\n----------------------------------------------");
		tv.setText(tv.getText() + "\nAppReports");
		tv.setText(tv.getText() + "\n----------------------------------------------");

		if (appRepList != null) {
			for (AppReport r : appRepList) {
				// compareTo returning 0 means exact string equality. Only rows of this one package
				// are printed, and all other app rows are skipped.
				if (r.pckg.compareTo("com.amazon.venezia") == 0) {
					// App rows print appTotalRxState and appTotalTxState where device rows print
					// their total and mobile state pairs.
					tv.setText(tv.getText() + "\n" + r.timestamp + " " + r.pckg + " " + r.timestamp + " Wifi: "
							+ Utils.hrbc(r.wifiRxSum, false) + " " + Utils.hrbc(r.wifiTxSum, false) + " mobileHome: "
							+ Utils.hrbc(r.mobileHomeRxSum, false) + " " + Utils.hrbc(r.mobileHomeTxSum, false) + " mobileRoam: "
							+ Utils.hrbc(r.mobileRoamRxSum, false) + " " + Utils.hrbc(r.mobileRoamTxSum, false) + " TotState: "
							+ Utils.hrbc(r.appTotalRxState, false) + " " + Utils.hrbc(r.appTotalTxState, false) + " APN: "
							+ r.mobileApn);
					tv.setText(tv.getText() + "\n----------------------------------------------");
				}
			}
		}
	}

}
