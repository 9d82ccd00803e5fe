/*
 * Turns stored traffic rows into totals, chart series and plan-usage summaries, and notifies
 * registered listeners of traffic changes through one lazily created shared instance. Weekly and
 * monthly ranges start at Utils.getWeekStart or Utils.getMonthStart and are read from the
 * TrafficManager database. The sum and chart methods filter rows by APN, where null means every
 * row.
 */
package com.belmenix.pluslicznikdanych.dataprovider;

import android.content.Context;

import com.belmenix.charts.Util;
import com.belmenix.pluslicznikdanych.DataPlanManager;
import com.belmenix.pluslicznikdanych.TrafficManager;
import com.belmenix.pluslicznikdanych.common.Utils;
import com.belmenix.pluslicznikdanych.trafficData.AppReport;
import com.belmenix.pluslicznikdanych.trafficData.BaseReport;
import com.belmenix.pluslicznikdanych.trafficData.DeviceReport;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class DataProvider {
	
	private static DataProvider inst = null;
	/**
	 * Ascending timestamp order; the chart groupers sort with it so windows open at the earliest
	 * row.
	 */
	Comparator<BaseReport> reportTimeCmp = new Comparator<BaseReport>() {
		public int compare(BaseReport lhs, BaseReport rhs) {
			return (lhs.timestamp == rhs.timestamp ? 0 : (lhs.timestamp < rhs.timestamp ? -1 : 1));
		}
	};
	/**
	 * Listeners run in registration order; a listener added twice runs twice, and one remove drops
	 * one registration.
	 */
	private LinkedList<TrafficDataChanged> trafficChangedInterfaces = new LinkedList<TrafficDataChanged>();
	
	private DataProvider() {
	}
	
	/**
	 * Creates the instance on first use; later calls return the same object.
	 */
	public static DataProvider getInst() {
		if(inst == null) {
			inst = new DataProvider();
		}
		return inst;
	}
	
	/**
	 * Runs each listener on the calling thread; a handler must not add or remove listeners, since
	 * this loop is iterating the list.
	 */
	public synchronized void fireTrafficChangedInterfaces() {
    	for(TrafficDataChanged listener : this.trafficChangedInterfaces) {
    		listener.handleTrafficDataUpdate();
    	}
    }
	
	public void addTrafficChangedListener(TrafficDataChanged listener) {
		this.trafficChangedInterfaces.add(listener);
	}
	
	public void removeTrafficChangedListener(TrafficDataChanged listener) {
		this.trafficChangedInterfaces.remove(listener);
	}
	
	public long getTotalWiFiRX(LinkedList<BaseReport> report) {
		long ret = 0;
		for(BaseReport r : report) {
			ret += r.getRXWiFi();
		}
		return ret;
	}
	
	public long getTotalWiFiTX(LinkedList<BaseReport> report) {
		long ret = 0;
		for(BaseReport r : report) {
			ret += r.getTXWiFi();
		}
		return ret;
	}
	
	/**
	 * Sums home mobile RX over rows whose mobileApn equals APN exactly, or over all rows when APN
	 * is null; the three sums below use the same filter.
	 */
	public long getTotalMobileHomeRX(LinkedList<BaseReport> report, String APN) {
		long ret = 0;
		for(BaseReport r : report) {
			if(APN == null)
				ret += r.getRXMobileHome();
			else {
				if(r.mobileApn.compareTo(APN) == 0) {
					ret += r.getRXMobileHome();
				}
			}
		}
		return ret;
	}
	
	public long getTotalMobileHomeTX(LinkedList<BaseReport> report, String APN) {
		long ret = 0;
		for(BaseReport r : report) {
			if(APN == null)
				ret += r.getTXMobileHome();
			else {
				if(r.mobileApn.compareTo(APN) == 0) {
					ret += r.getTXMobileHome();
				}
			}
		}
		return ret;
	}
	
	public long getTotalRoamMobileRX(LinkedList<BaseReport> report, String APN) {
		long ret = 0;
		for(BaseReport r : report) {
			if(APN == null)
				ret += r.getRXMobileRoam();
			else {
				if(r.mobileApn.compareTo(APN) == 0) {
					ret += r.getRXMobileRoam();
				}
			}
		}
		return ret;
	}
	
	public long getTotalRoamMobileTX(LinkedList<BaseReport> report, String APN) {
		long ret = 0;
		for(BaseReport r : report) {
			if(APN == null)
				ret += r.getTXMobileRoam();
			else {
				if(r.mobileApn.compareTo(APN) == 0) {
					ret += r.getTXMobileRoam();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Each distinct mobileApn once, in order of first appearance.
	 */
	public LinkedList<String> getAllAPNs(LinkedList<BaseReport> report) {
		LinkedList<String> ret = new LinkedList<String>();
		for(BaseReport r : report) {
			if(ret.contains(r.mobileApn) == false) {
				ret.add(r.mobileApn);
			}
		}
		return ret;
	}
	
	/**
	 * One point per matching row, without grouping; the points' APN field keeps its default.
	 */
	public LinkedList<ChartPoint> getChartDataDaily(LinkedList<BaseReport> report, String APN) {
		LinkedList<ChartPoint> ret = new LinkedList<ChartPoint>();
		for(BaseReport r : report) {
			ChartPoint point = new ChartPoint();
			if(APN == null || (APN != null && r.mobileApn.compareTo(APN) == 0)) {
				point.wifiRxSum = r.getRXWiFi();
				point.wifiTxSum = r.getTXWiFi();
				point.mobileHomeRxSum = r.getRXMobileHome();
				point.mobileHomeTxSum = r.getTXMobileHome();
				point.mobileRoamRxSum = r.getRXMobileRoam();
				point.mobileRoamTxSum = r.getTXMobileRoam();
				point.timestamp = r.timestamp;
				ret.add(point);
			}
		}
		return ret;
	}
	
	/**
	 * Sums matching rows into consecutive windows of at least 7 days, each stamped with its first
	 * row's timestamp; the caller's list is sorted in place.
	 */
	public LinkedList<ChartPoint> getChartDataWeekly(LinkedList<BaseReport> report, String APN) {
		LinkedList<ChartPoint> ret = new LinkedList<ChartPoint>();
		
		if(report.isEmpty())
			return ret;
		Collections.sort(report, reportTimeCmp );
		int prevData = report.get(0).timestamp;
		ChartPoint p = new ChartPoint();
		for(BaseReport r : report) {
			// A week ends seven days after its first row; timestamps are not day counts.
			if(Util.daysBetween(Util.explodeTimestampToCal(prevData + ""), Util.explodeTimestampToCal(r.timestamp + "")) >= 7) {
				ret.add(p);
				p = new ChartPoint();
				prevData = r.timestamp;
			}
			// Boundaries come from every row, but only rows on the chosen APN add to the sums.
			if(APN == null || (APN != null && r.mobileApn.compareTo(APN) == 0)) {
				p.wifiRxSum += r.getRXWiFi();
				p.wifiTxSum += r.getTXWiFi();
				p.mobileHomeRxSum += r.getRXMobileHome();
				p.mobileHomeTxSum += r.getTXMobileHome();
				p.mobileRoamRxSum += r.getRXMobileRoam();
				p.mobileRoamTxSum += r.getTXMobileRoam();
				p.timestamp = prevData;
				p.APN = r.mobileApn;
			}
		}
		// Appends the still-open last window, so a partial final period is included.
		if(ret.contains(p) == false)
			ret.add(p);
		return ret;
	}

	/**
	 * Grouped like the weekly series, but a window closes on a date-stamp difference rather than a
	 * day count.
	 */
	public LinkedList<ChartPoint> getChartDataMonthly(LinkedList<BaseReport> report, String APN) {
		LinkedList<ChartPoint> ret = new LinkedList<ChartPoint>();
		
		if(report.isEmpty())
			return ret;
		Collections.sort(report, reportTimeCmp );
		int prevData = report.get(0).timestamp;
		ChartPoint p = new ChartPoint();
		for(BaseReport r : report) {
			// A month ends the day before the same day of the next month.
			if(r.timestamp - prevData >= 100) {
				ret.add(p);
				p = new ChartPoint();
				prevData = r.timestamp;
			}
			if(APN == null || (APN != null && r.mobileApn.compareTo(APN) == 0)) {
				p.wifiRxSum += r.getRXWiFi();
				p.wifiTxSum += r.getTXWiFi();
				p.mobileHomeRxSum += r.getRXMobileHome();
				p.mobileHomeTxSum += r.getTXMobileHome();
				p.mobileRoamRxSum += r.getRXMobileRoam();
				p.mobileRoamTxSum += r.getTXMobileRoam();
				p.timestamp = prevData;
				p.APN = r.mobileApn;
			}
		}
		if(ret.contains(p) == false)
			ret.add(p);
		return ret;
	}
	
	/**
	 * Both ends keep the current time of day; amount moves only the end.
	 */
	public LinkedList<DeviceReport> getDayDeviceReport(Context context, int amount) {
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, amount);
		return TrafficManager.getInst(context).getDataBase().getDeviceReport(start, end);
    }
	
	public LinkedList<AppReport> getDayAppReport(Context context, int amount) {
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, amount);
		return TrafficManager.getInst(context).getDataBase().getAppReport(start, end);
	}
	
	/**
	 * amount counts plan weeks including the current one: 3 moves the start back 14 days, and 1 or
	 * less keeps only the current week.
	 */
	public LinkedList<DeviceReport> getLastWeekDeviceReport(Context context, int amount) {
		Calendar start = Utils.getWeekStart(context);
		Calendar end = Calendar.getInstance();
		if(amount > 1)
			start.add(Calendar.DATE, ((amount - 1) * -1) * 7);
		return TrafficManager.getInst(context).getDataBase().getDeviceReport(start, end);
	}

	/**
	 * amount counts plan months including the current one; the start moves back amount minus one
	 * months, then snaps to the plan start day.
	 */
	public LinkedList<DeviceReport> getLastMonthDeviceReport(Context context, int amount) {
		Calendar start = Utils.getMonthStart(context);
		Calendar end = Calendar.getInstance();
		
		if(amount > 1) {
			// With start day 31, a month start of 28 February and amount 2 become 28 January here
			// and then 31 January.
			start.add(Calendar.MONTH, ((amount - 1) * -1));
			// A start day the month lacks falls on its last day, as in Utils.getMonthStart.
			start.set(Calendar.DATE, Math.min(DataPlanManager.getInst().getPlanStartDay(context), start.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		return TrafficManager.getInst(context).getDataBase().getDeviceReport(start, end);
	}
	
	/**
	 * Same range as getLastWeekDeviceReport, read as app rows.
	 */
	public LinkedList<AppReport> getLastWeekAppReport(Context context, int amount) {
		Calendar start = Utils.getWeekStart(context);
		Calendar end = Calendar.getInstance();
		if(amount > 1)
			start.add(Calendar.DATE, ((amount - 1) * -1) * 7);
		return TrafficManager.getInst(context).getDataBase().getAppReport(start, end);
	}

	/**
	 * Same range as getLastMonthDeviceReport, read as app rows.
	 */
	public LinkedList<AppReport> getLastMonthAppReport(Context context, int amount) {
		Calendar start = Utils.getMonthStart(context);
		Calendar end = Calendar.getInstance();
		
		if(amount > 1) {
			start.add(Calendar.MONTH, ((amount - 1) * -1));
			// A start day the month lacks falls on its last day, as in Utils.getMonthStart.
			start.set(Calendar.DATE, Math.min(DataPlanManager.getInst().getPlanStartDay(context), start.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		return TrafficManager.getInst(context).getDataBase().getAppReport(start, end);
	}

	/**
	 * Current plan month totals; RX and TX include roaming, which is also summed separately.
	 */
	public CurrentDataPlanUsage getCurrentDataPlanUsage(Context context) {
		LinkedList<DeviceReport> report = getLastMonthDeviceReport(context, 1);
		CurrentDataPlanUsage ret = new CurrentDataPlanUsage();
		
		for(DeviceReport r : report) {
			ret.totalRXMobile += r.mobileHomeRxSum + r.mobileRoamRxSum;
			ret.totalTXMobile += r.mobileHomeTxSum + r.mobileRoamTxSum;
			
			ret.totalRXMobileRoam += r.mobileRoamRxSum;
			ret.totalTXMobileRoam += r.mobileRoamTxSum;
		}
		ret.totalMobile = ret.totalRXMobile + ret.totalTXMobile;
		ret.totalMobileRoam = ret.totalRXMobileRoam + ret.totalTXMobileRoam;
		// A ratio, not a percentage: 500 used against a plan value of 1000 gives 0.5; a zero plan
		// gives Infinity, or NaN when nothing was used.
		ret.estimatedUsagePercentage = (float)ret.totalMobile / DataPlanManager.getInst().getPlanDataPackage(context);
		return ret;
	}
	
	/**
	 * Sums the rows of one package; name and package come from the last matching row, and with no
	 * match the totals stay 0 and the names null.
	 */
	public CurrentAppUsage getCurrentAppUsage(Context context, LinkedList<AppReport> report, String pckg) {
		CurrentAppUsage ret = new CurrentAppUsage();
		
		for(AppReport r : report) {
			if(r.pckg.compareTo(pckg) == 0) {
				ret.totalRXMobile += r.mobileHomeRxSum + r.mobileRoamRxSum;
				ret.totalTXMobile += r.mobileHomeTxSum + r.mobileRoamTxSum;
				
				ret.totalRXMobileRoam += r.mobileRoamRxSum;
				ret.totalTXMobileRoam += r.mobileRoamTxSum;
				
				ret.appName = r.appName;
				ret.pckg = r.pckg;
			}
		}
		ret.totalMobile = ret.totalRXMobile + ret.totalTXMobile;
		ret.totalMobileRoam = ret.totalRXMobileRoam + ret.totalTXMobileRoam;

		return ret;
	}
}
