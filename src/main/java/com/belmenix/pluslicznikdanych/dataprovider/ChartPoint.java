/*
 * Traffic of one chart period, as Wi-Fi, home-mobile and roaming-mobile sums each split into
 * received and sent; DataProvider fills it per day, week or month, and the getters add the sums.
 */
package com.belmenix.pluslicznikdanych.dataprovider;

public class ChartPoint {
    public boolean isEmpty = false;
    public int timestamp = 0;
    public String APN = "";
	public long wifiRxSum = 0;
	public long wifiTxSum = 0;
	public long mobileHomeRxSum = 0;
	public long mobileHomeTxSum = 0;
	public long mobileRoamRxSum = 0;
	public long mobileRoamTxSum = 0;
    public long getMobileTotal() {
		return mobileHomeRxSum + mobileHomeTxSum + mobileRoamRxSum + mobileRoamTxSum;
	}
	public long getTotal() {
		return wifiRxSum +  wifiTxSum  + mobileHomeRxSum + mobileHomeTxSum + mobileRoamRxSum + mobileRoamTxSum;
	}
}
