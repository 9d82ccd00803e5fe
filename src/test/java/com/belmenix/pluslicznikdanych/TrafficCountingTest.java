/*
 * Robolectric tests that drive byte counting through the app's real entry points: TrafficService
 * started by startMe, ConnectivityChangeReceiver, PeriodicChecker and OnOffBroadcastReceiver. Each
 * test fakes the active network with connect and the device counters with counters or the per-UID
 * map, triggers a count, then reads the stored rows back from TrafficManager's database. Before a
 * test's first count it either calls CurrentConnection.initCurrentConnectionStatus or lets a
 * receiver record the connection. setUp clears every singleton and static, so each test starts
 * with no stored baseline and no open database instance.
 */
package com.belmenix.pluslicznikdanych;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmenix.pluslicznikdanych.common.CurrentConnection;
import com.belmenix.pluslicznikdanych.trafficData.AppReport;
import com.belmenix.pluslicznikdanych.trafficData.DeviceReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.LinkedList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Counting through TrafficService, the receivers and TrafficManager as the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class TrafficCountingTest {

	/**
	 * The application context, fetched again in each setUp so it is the one Robolectric made for
	 * the current test.
	 */
	private Context c;

	@Before
	public void setUp() throws Exception {
		// Runs first so singletons such as TrafficManager are rebuilt against this test's context
		// rather than a previous test's.
		TestSupport.resetAppState();
		c = RuntimeEnvironment.getApplication();
	}

	/** Makes the given network the active one; a mobile one names its APN. */
	static void connect(Context c, int type, boolean roaming, String apn) {
		// A connected, available network of the given type with subtype 0.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		ni.setRoaming(roaming);
		// For mobile this is the APN the rows are keyed by; wifi bytes are read back from the row
		// with APN "", not from one named after the quoted SSID.
		shadowOf(ni).setExtraInfo(apn);
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
	}

	/** Device counters since boot: total and mobile, received; sent is a tenth of each. */
	static void counters(int totalRx, int mobileRx) {
		// Sent counts use integer division, so counters(1400, 400) gives mobile sent 140 and 40, a
		// delta of 100.
		ShadowTrafficStats.setTotalRxBytes(totalRx);
		ShadowTrafficStats.setTotalTxBytes(totalRx / 10);
		ShadowTrafficStats.setMobileRxBytes(mobileRx);
		ShadowTrafficStats.setMobileTxBytes(mobileRx / 10);
	}

	static void count(Context c) throws Exception {
		// runStartedServices then runs the queued service and joins the app's low-priority worker
		// threads, so the rows are written when count returns.
		TrafficService.startMe(c, false, TrafficManager.TYPE_ALL);
		TestSupport.runStartedServices();
	}

	/**
	 * Null when no row for that APN exists today, which the first test uses to prove no "mms" row
	 * was made.
	 */
	private DeviceReport today(String apn) {
		for (DeviceReport r : TrafficManager.getInst(c).getDataBase().getTodaysDeviceReport())
			if (r.mobileApn.equals(apn))
				return r;
		return null;
	}

	@Test
	public void deviceCountSplitsWifiHomeRoamingAndApnAndSurvivesACounterReset() throws Exception {
		connect(c, ConnectivityManager.TYPE_MOBILE, false, "internet");
		CurrentConnection.initCurrentConnectionStatus(c);
		counters(1000, 400);
		count(c); // the first count only takes the baseline
		assertEquals(0, today("internet").mobileHomeRxSum);

		counters(3000, 1400);
		count(c);
		DeviceReport r = today("internet");
		assertEquals(1000, r.mobileHomeRxSum);
		assertEquals(100, r.mobileHomeTxSum);
		assertEquals(1000, r.wifiRxSum); // total delta 2000 less mobile 1000
		assertEquals(0, r.mobileRoamRxSum);

		// Mobile 200 is all new, giving 1000 + 200 = 1200; wifi is total 500 less mobile 200,
		// giving 1000 + 300 = 1300.
		counters(500, 200); // lower than stored: the counters restarted, all of it is new
		count(c);
		r = today("internet");
		assertEquals(1200, r.mobileHomeRxSum);
		assertEquals(1300, r.wifiRxSum);

		connect(c, ConnectivityManager.TYPE_MOBILE, true, "internet");
		CurrentConnection.initCurrentConnectionStatus(c);
		// Mobile delta is 500 - 200 = 300, credited to roaming because the connection was re-read
		// as roaming.
		counters(900, 500);
		count(c);
		r = today("internet");
		assertEquals(300, r.mobileRoamRxSum);
		assertEquals(1200, r.mobileHomeRxSum);
		assertNull("no other APN was used", today("mms"));
	}

	@Test
	public void networkSwitchCreditsBytesToTheConnectionThatCarriedThem() throws Exception {
		connect(c, ConnectivityManager.TYPE_WIFI, false, "\"home-wifi\"");
		CurrentConnection.initCurrentConnectionStatus(c);
		counters(1000, 0);
		count(c);
		counters(3000, 0); // 2000 over wifi, then the phone moves to mobile data
		connect(c, ConnectivityManager.TYPE_MOBILE, false, "internet");
		// The receiver counts the bytes seen so far and credits them to the connection that was
		// active before the switch, which is wifi here.
		new ConnectivityChangeReceiver().onReceive(c, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.runStartedServices();
		assertEquals(CurrentConnection.CONN_TYPE_MOBILE_HOME, CurrentConnection.getCurrentConnectionType(c));
		assertEquals(CurrentConnection.CONN_TYPE_WIFI, CurrentConnection.getPrevConnectionType(c));
		assertEquals(2000, today("").wifiRxSum);
		assertEquals(0, today("").mobileHomeRxSum);

		// Mobile delta 1500 goes to "internet"; total delta is also 1500, so wifi gains 0 and the
		// earlier 2000 stays on the "" row.
		counters(4500, 1500);
		count(c);
		assertEquals(1500, today("internet").mobileHomeRxSum);
		assertEquals(0, today("internet").wifiRxSum);
		assertEquals(2000, today("").wifiRxSum);
	}

	/** A launchable app with INTERNET, uid 10077, and per-app stats on. */
	private void installBrowser() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.browser";
		pi.requestedPermissions = new String[] { android.Manifest.permission.INTERNET };
		pi.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.uid = 10077;
		shadowOf(c.getPackageManager()).installPackage(pi);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(c.getPackageManager()).addResolveInfoForIntent(launcher, TestSupport.resolveInfo(pi.packageName));
		// Gives this process's own uid a readable counter of 0 instead of UNSUPPORTED before the
		// availability check runs.
		TestSupport.UidTrafficStats.rx.put(android.os.Process.myUid(), 0L);
		Config.detectIfAppStatsAreAvailable(c);
	}

	/**
	 * Scans the latest per-APN rows for the browser and returns null if none matches.
	 */
	private AppReport appRow(String apn) {
		for (AppReport r : TrafficManager.getInst(c).getDataBase().getLatestAppReport("com.example.browser"))
			if (r.mobileApn.equals(apn))
				return r;
		return null;
	}

	/**
	 * Running total, so counters only rise across calls; JUnit builds a new test instance per
	 * method, which resets it.
	 */
	private int carried;

	/** Moves the device and app counters on by the given bytes received, then switches network. */
	private void carryThenSwitch(int rx, boolean roaming, String apn) throws Exception {
		carried += rx;
		// Total equals mobile, so no bytes are counted as wifi.
		counters(carried, carried);
		TestSupport.UidTrafficStats.rx.put(10077, (long) carried);
		connect(c, ConnectivityManager.TYPE_MOBILE, roaming, apn);
		new ConnectivityChangeReceiver().onReceive(c, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.runStartedServices();
	}

	@Test
	public void switchingBackToAnApnUsedTodayCountsEachByteOnceForDeviceAndApps() throws Exception {
		installBrowser();
		connect(c, ConnectivityManager.TYPE_MOBILE, false, "plus");
		CurrentConnection.initCurrentConnectionStatus(c);
		// carried goes 1000, 1251000, 1851000, 2351000; each delta is credited to the APN active
		// before that switch: 1250000 and 500000 to "plus" home, 600000 to "roam.plus" roaming.
		carryThenSwitch(1000, false, "plus"); // the baseline
		carryThenSwitch(1250000, true, "roam.plus");
		carryThenSwitch(600000, false, "plus");
		carryThenSwitch(500000, false, "plus");

		assertEquals(1750000, today("plus").mobileHomeRxSum);
		assertEquals(0, today("plus").mobileRoamRxSum);
		assertEquals(600000, today("roam.plus").mobileRoamRxSum);
		assertEquals(0, today("roam.plus").mobileHomeRxSum);
		assertEquals(1750000, appRow("plus").mobileHomeRxSum);
		assertEquals(600000, appRow("roam.plus").mobileRoamRxSum);
	}

	@Test
	public void anAppDayAbove2GiBReadsBackWhole() throws Exception {
		installBrowser();
		connect(c, ConnectivityManager.TYPE_WIFI, false, "\"home-wifi\"");
		CurrentConnection.initCurrentConnectionStatus(c);
		TestSupport.UidTrafficStats.rx.put(10077, 1000L);
		count(c);
		// The delta of 3000000000 is above 2^31 (2147483648).
		TestSupport.UidTrafficStats.rx.put(10077, 3000001000L);
		count(c);
		assertEquals(3000000000L, appRow("").wifiRxSum);
		assertEquals(3000001000L, appRow("").appTotalRxState);
	}

	@Test
	public void perAppDeltaLandsInItsRowAndEveryApnRowTakesTheNewState() throws Exception {
		installBrowser();
		connect(c, ConnectivityManager.TYPE_MOBILE, false, "internet");
		CurrentConnection.initCurrentConnectionStatus(c);
		TestSupport.UidTrafficStats.rx.put(10077, 5000L);
		TestSupport.UidTrafficStats.tx.put(10077, 500L);
		count(c);
		connect(c, ConnectivityManager.TYPE_MOBILE, true, "roam-apn");
		CurrentConnection.initCurrentConnectionStatus(c);
		TestSupport.UidTrafficStats.rx.put(10077, 8000L);
		TestSupport.UidTrafficStats.tx.put(10077, 900L);
		// The 3000 received between the first two counts is credited to neither row, as the sum
		// checks below show.
		count(c); // a new APN: a baseline row; the "internet" row still takes the new state
		TestSupport.UidTrafficStats.rx.put(10077, 9000L);
		count(c);

		LinkedList<AppReport> rows = TrafficManager.getInst(c).getDataBase().getLatestAppReport("com.example.browser");
		assertNotNull(rows);
		AppReport internet = null, roam = null;
		for (AppReport r : rows) {
			if (r.mobileApn.equals("internet")) internet = r;
			if (r.mobileApn.equals("roam-apn")) roam = r;
			assertEquals(9000, r.appTotalRxState);
		}
		assertEquals(0, internet.mobileHomeRxSum + internet.mobileRoamRxSum);
		assertEquals(1000, roam.mobileRoamRxSum);
		// The last delta, 9000 - 8000 = 1000, goes to the roaming row only.
		assertEquals(0, roam.mobileHomeRxSum + roam.wifiRxSum);
	}

	@Test
	public void everyFourthTickCountsInFullAndBootReArmsTheAlarm() throws Exception {
		Intent tick = new Intent(PeriodicChecker.ACTION_REFRESH);
		int[] full = new int[8];
		for (int i = 0; i < 8; i++) {
			new PeriodicChecker().onReceive(c, tick);
			// Taking the started intent removes it from the queue, so each tick's start is checked
			// on its own.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull(started);
			// the type travels in a static field of the service
			java.lang.reflect.Field f = TrafficService.class.getDeclaredField("mType");
			f.setAccessible(true);
			// mType is a static Integer read by reflection and unboxed for the comparison.
			full[i] = (Integer) f.get(null) == TrafficManager.TYPE_ALL ? 1 : 0;
		}
		// resetAppState sets PeriodicChecker.counter to 0, so the full counts fall on the fourth
		// and eighth ticks.
		assertEquals("[0, 0, 0, 1, 0, 0, 0, 1]", java.util.Arrays.toString(full));

		// No initCurrentConnectionStatus call here, so the roaming state and APN asserted below
		// can only come from the boot receiver.
		connect(c, ConnectivityManager.TYPE_MOBILE, true, "internet");
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// No alarm exists yet, so the one checked below must come from the boot broadcast.
		assertNull(shadowOf(am).getNextScheduledAlarm());
		new OnOffBroadcastReceiver().onReceive(c, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(CurrentConnection.CONN_TYPE_MOBILE_ROAMING, CurrentConnection.getCurrentConnectionType(c));
		assertEquals("internet", CurrentConnection.currentAPN);
		assertEquals(com.belmenix.pluslicznikdanych.Config.REFRESH_RATE, shadowOf(am).getNextScheduledAlarm().interval);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
