/*
 * Mobile traffic in the current plan month, filled by DataProvider.getCurrentDataPlanUsage; mobile
 * totals include the roaming share.
 */
package com.belmenix.pluslicznikdanych.dataprovider;

public class CurrentDataPlanUsage {
    public long totalRXMobile  = 0;
    public long totalTXMobile  = 0;
    public long totalMobile = 0;
    public long totalRXMobileRoam = 0;
    public long totalTXMobileRoam = 0;
    public long totalMobileRoam = 0;
    public float estimatedUsagePercentage = 0;
}
