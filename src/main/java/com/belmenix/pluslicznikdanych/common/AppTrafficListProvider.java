/*
 * Keeps one shared list of per-app mobile traffic, built from DataProvider's app rows, and
 * notifies listeners when the list is rebuilt. Each rebuild starts from a list holding only the
 * ANDROID_SYSTEM pseudo entry. refreshReport runs these steps in order: merge rows per package,
 * sort by mobile total, drop small apps, fill in app info, remove apps without a name or icon, add
 * unaccounted plan traffic to the system entry, and sort again. Finally it tells listeners.
 * Handler messages 0, then 1 and 2, are sent around the work.
 */
package com.belmenix.pluslicznikdanych.common;

import android.content.Context;
import android.os.Handler;

import com.belmenix.pluslicznikdanych.InterfaceAppListChanged;
import com.belmenix.pluslicznikdanych.dataprovider.CurrentDataPlanUsage;
import com.belmenix.pluslicznikdanych.dataprovider.DataProvider;
import com.belmenix.pluslicznikdanych.trafficData.AppReport;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public class AppTrafficListProvider {
	public static final String				ANDROID_SYSTEM	= "System Android i inne";
	/**
	 * Created on the first getInst call. The constructor seeds data, so getCachedReport returns a
	 * list even before any refresh.
	 */
	private static AppTrafficListProvider	inst			= null;
	private LinkedList<AppReport>			data			= null;
	/**
	 * Listeners are called in the order they were added. Adding the same listener twice makes it
	 * fire twice, and remove drops only one of those entries.
	 */
	private LinkedList<InterfaceAppListChanged> appListListeners = null;

	private AppTrafficListProvider() {

		appListListeners = new LinkedList<InterfaceAppListChanged>();
		initDataForAdapter();

	}

	public static AppTrafficListProvider getInst() {
		if (inst == null) {
			inst = new AppTrafficListProvider();
		}
		return inst;
	}

	/**
	 * This returns the live list. A refresh replaces data with a new list, so a reference taken
	 * earlier keeps pointing at the old contents.
	 */
	public synchronized LinkedList<AppReport> getCachedReport() {
		return data;
	}

	public synchronized void fireAppListChanged() {
		for (InterfaceAppListChanged t : appListListeners) {
			t.appListChanged();
		}
	}

	public void addAppListChanged(InterfaceAppListChanged l) {
		appListListeners.add(l);
	}

	public void removeAppListChanged(InterfaceAppListChanged l) {
		appListListeners.remove(l);
	}

	/**
	 * A null context does nothing and sends no messages. Apps removed by the merge step lose their
	 * traffic, but that traffic comes back inside the system entry's delta. The second sort is
	 * needed because that delta changes the system entry's total.
	 */
	public synchronized void refreshReport(Context c, Handler handler) {
		if (c != null) {
			handler.sendEmptyMessage(0);

			refreshAdapterData(c);
			Collections.sort(data, appTotalMobileComp);
			deleteNonRelevantApps();
			Utils.fillAppInfo(c, data, true);
			mergeAndroidSystemProcesses();
			addNotFoundTransferToSystem(c);
			Collections.sort(data, appTotalMobileComp);

			handler.sendEmptyMessage(1);

			handler.sendEmptyMessage(2);

			fireAppListChanged();
		}
	}

	/**
	 * Example: plan totalMobile is 50000 and the other apps' RX plus TX totals 30000. Then 20000
	 * goes into the system entry's mobileHomeRxSum. If the apps total 50000 or more, nothing is
	 * added. The system entry's sums were zeroed just before, so it holds only this delta.
	 */
	private void addNotFoundTransferToSystem(Context c) {
		AppReport system = null;
		long totalRxAppSum = 0;
		long totalTxAppSum = 0;
		for (AppReport r : data) {
			if (r.pckg.compareTo(ANDROID_SYSTEM) == 0) {
				system = r;
			} else {
				totalRxAppSum += (r.mobileHomeRxSum + r.mobileRoamRxSum);
				totalTxAppSum += (r.mobileHomeTxSum + r.mobileRoamTxSum);
			}
		}

		CurrentDataPlanUsage dataUsage = DataProvider.getInst().getCurrentDataPlanUsage(c);

		if (dataUsage.totalMobile > (totalRxAppSum + totalTxAppSum)) {
			long delta = dataUsage.totalMobile - (totalRxAppSum + totalTxAppSum);
			if (delta > 0) {
				system.mobileHomeRxSum += delta;
			}
		}
		system.appName = ANDROID_SYSTEM;
	}

	/**
	 * This assigns a brand-new list to data. It does not clear the old one, which is why earlier
	 * getCachedReport references are left unchanged.
	 */
	private void initDataForAdapter() {
		data = new LinkedList<AppReport>();

		AppReport r = new AppReport();
		r.pckg = ANDROID_SYSTEM;
		data.add(r);
	}

	/**
	 * Nothing changes if no system entry exists. If one does, its six counters are zeroed. Every
	 * other entry missing an app name, a non-empty name, or an icon is then removed, except the
	 * MEDIA_PACKAGE entry.
	 */
	private void mergeAndroidSystemProcesses() {
		AppReport system = null;
		for (AppReport r : data) {
			if (r.pckg.compareTo(ANDROID_SYSTEM) == 0) {
				system = r;
				break;
			}
		}

		Iterator<AppReport> i = data.iterator();

		if (system != null) {
			system.mobileHomeRxSum = 0;
			system.mobileHomeTxSum = 0;
			system.mobileRoamRxSum = 0;
			system.mobileRoamTxSum = 0;
			system.wifiRxSum = 0;
			system.wifiTxSum = 0;
			while (i.hasNext()) {
				AppReport tmp = i.next();
				if (tmp.appName == null || tmp.appName.length() == 0 || tmp.icon == null) {
					if (tmp != system && tmp.pckg.compareTo(AppReport.MEDIA_PACKAGE) != 0) {
						i.remove();
					}
				}
			}
		}
	}

	/**
	 * Only mobile home and roaming RX and TX count here; WiFi is ignored. Example: 600 home RX
	 * plus 300 home TX is 900, which is below 1000, so that app is removed. The system entry is
	 * kept whatever its total.
	 */
	private void deleteNonRelevantApps() {
		Iterator<AppReport> i = data.iterator();

		while (i.hasNext()) {
			AppReport r = i.next();
			if ((r.mobileHomeRxSum + r.mobileHomeTxSum + r.mobileRoamRxSum + r.mobileRoamTxSum) < 1000
					&& r.pckg.compareTo(ANDROID_SYSTEM) != 0) {
				i.remove();
			}
		}
	}

	/**
	 * Sorting by package puts equal packages next to each other. Each run is then summed into a
	 * new AppReport, which addToData receives at each package change and once more after the loop.
	 * Example: rows A 10, A 5, B 7 give A 15 and B 7. The sort reorders the list DataProvider
	 * returned.
	 */
	private synchronized void refreshAdapterData(Context c) {
		LinkedList<AppReport> report = DataProvider.getInst().getLastMonthAppReport(c, 1);

		initDataForAdapter();

		if (report != null) {
			if (report.size() != 0) {
				// merge rows
				Collections.sort(report, appNameComp);
				String name = report.get(0).pckg;
				AppReport app = new AppReport();
				for (AppReport r : report) {
					if (name.compareTo(r.pckg) == 0) {
						addApp(app, r);
					} else {
						addToData(app);
						app = new AppReport();
						name = r.pckg;
						addApp(app, r);
					}
				}
				addToData(app);
			}
		}
	}

	/**
	 * Merged packages are unique, so a match can only be the seeded system entry. In that case the
	 * six counters are overwritten rather than added to, and no duplicate entry is appended.
	 */
	private void addToData(AppReport r) {
		boolean found = false;
		for (AppReport rr : data) {
			if (rr.pckg.compareTo(r.pckg) == 0) {
				rr.mobileHomeRxSum = r.mobileHomeRxSum;
				rr.mobileHomeTxSum = r.mobileHomeTxSum;
				rr.mobileRoamRxSum = r.mobileRoamRxSum;
				rr.mobileRoamTxSum = r.mobileRoamTxSum;
				rr.wifiRxSum = r.wifiRxSum;
				rr.wifiTxSum = r.wifiTxSum;
				found = true;
			}
		}
		if (found == false) {
			data.add(r);
		}
	}

	/**
	 * Only the package and the six counters are carried over. Other fields of b, such as timestamp
	 * or APN, are not copied.
	 */
	private void addApp(AppReport a, AppReport b) {
		a.pckg = b.pckg;
		a.mobileHomeRxSum += b.mobileHomeRxSum;
		a.mobileHomeTxSum += b.mobileHomeTxSum;
		a.mobileRoamRxSum += b.mobileRoamRxSum;
		a.mobileRoamTxSum += b.mobileRoamTxSum;

		a.wifiRxSum += b.wifiRxSum;
		a.wifiTxSum += b.wifiTxSum;
	}

	/**
	 * Orders by the case-sensitive natural String order of the package names.
	 */
	Comparator<AppReport>	appNameComp			= new Comparator<AppReport>() {
													@Override
													public int compare(AppReport lhs, AppReport rhs) {
														return lhs.pckg.compareTo(rhs.pckg);
													}
												};
	/**
	 * Sorts in descending order of mobile total. Example: lhs 500 and rhs 800 return 1, so rhs
	 * comes first. The longs are compared, not subtracted, so no long difference has to be cast to
	 * int.
	 */
	Comparator<AppReport>	appTotalMobileComp	= new Comparator<AppReport>() {

													@Override
													public int compare(AppReport lhs, AppReport rhs) {
														long lhs_total_mobile = lhs.mobileHomeRxSum + lhs.mobileHomeTxSum
																+ lhs.mobileRoamRxSum + lhs.mobileRoamTxSum;
														long rhs_total_mobile = rhs.mobileHomeRxSum + rhs.mobileHomeTxSum
																+ rhs.mobileRoamRxSum + rhs.mobileRoamTxSum;
														return (lhs_total_mobile == rhs_total_mobile) ? 0
																: ((lhs_total_mobile < rhs_total_mobile) ? 1 : -1);

													}
												};
}
