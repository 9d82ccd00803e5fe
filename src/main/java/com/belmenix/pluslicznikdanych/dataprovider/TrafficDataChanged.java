/*
 * Callback that DataProvider.fireTrafficChangedInterfaces invokes on each registered listener.
 */
package com.belmenix.pluslicznikdanych.dataprovider;

public interface TrafficDataChanged {
	public void handleTrafficDataUpdate();
}
