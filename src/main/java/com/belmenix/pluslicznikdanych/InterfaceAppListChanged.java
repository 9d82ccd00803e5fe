/*
 * A single callback to tell a listener that an app list changed.
 */
package com.belmenix.pluslicznikdanych;

public interface InterfaceAppListChanged {
	public void appListChanged();
}
