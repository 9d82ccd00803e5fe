/*
 * Per-application mobile traffic totals that DataProvider.getCurrentAppUsage sums for one package;
 * totalMobile and totalMobileRoam are RX plus TX.
 */
package com.belmenix.pluslicznikdanych.dataprovider;

public class CurrentAppUsage {
    public String appName = null;
    public String pckg = null;
    public long totalRXMobile  = 0;
    public long totalTXMobile  = 0;
    public long totalMobile = 0;
    public long totalRXMobileRoam = 0;
    public long totalTXMobileRoam = 0;
    public long totalMobileRoam = 0;
}
