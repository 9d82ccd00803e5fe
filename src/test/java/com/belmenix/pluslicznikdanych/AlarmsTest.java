/*
 * Checks quota alarms the way a full traffic count checks them. The device mobile alarm fires only
 * once enabled, and the roaming alarm counts roaming bytes alone. An app's alarm follows the
 * app-alarms setting. The notification opens the main screen on its services page, whose index
 * depends on how many pages the screen has.
 */
package com.belmenix.pluslicznikdanych;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belmenix.pluslicznikdanych.trafficData.AlarmRecord;
import com.belmenix.pluslicznikdanych.trafficData.AppReport;
import com.belmenix.pluslicznikdanych.trafficData.TrafficAlarmManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quota alarms checked after a full count, and the notification's way back into the app. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private static final long MB = 1024 * 1024;
	private Context c;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAppState();
		c = RuntimeEnvironment.getApplication();
	}

	static void alarm(Context c, String source, float percentage, long bytes) {
		// The percentage is a fraction of totalBytes, 0.8 for 80%.
		AlarmRecord a = new AlarmRecord();
		a.source = source;
		a.percentage = percentage;
		a.totalBytes = bytes;
		TrafficAlarmManager.getInst().setAlarm(c, a);
	}

	/** A full count as the service runs it, then what the notification shade holds. */
	private List<Notification> countAndRead() throws Exception {
		TrafficService.startMe(c, false, TrafficManager.TYPE_ALL);
		TestSupport.runStartedServices();
		// The shade keeps what earlier counts posted, so a later call returns those notifications
		// too unless they were cancelled.
		return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void deviceAlarmsFireOverTheirPercentageOnlyWhenEnabled() throws Exception {
		TestSupport.deviceRow(c, 0, "internet", 450 * MB, 0, 0);
		alarm(c, AlarmRecord.SOURCE_DEVICE_MOBILE, 0.8f, 500 * MB);
		// 450 MB of the 500 MB quota is 90%, above the 80% mark, yet nothing is posted while
		// device mobile alarms are off.
		assertEquals("disabled: nothing", 0, countAndRead().size());

		TrafficAlarmManager.getInst().setAlarmEnabledMobile(c, true);
		List<Notification> posted = countAndRead();
		assertEquals(1, posted.size());
		assertEquals("Uwaga wykorzystałeś 90.0% limitu danych", text(posted.get(0)));
	}

	@Test
	public void roamingAlarmCountsRoamingBytesOnly() throws Exception {
		TestSupport.deviceRow(c, 0, "internet", 450 * MB, 0, 0);
		TestSupport.deviceRow(c, 0, "roaming", 0, 0, 60 * MB);
		// Only the 60 MB of roaming counts, and 60 / 100 MB is 60%, above the 50% mark; counting
		// the 450 MB at home as well would have made it 510%.
		alarm(c, AlarmRecord.SOURCE_DEVICE_MOBILE_ROAM, 0.5f, 100 * MB);
		TrafficAlarmManager.getInst().setAlarmEnabledRoam(c, true);
		List<Notification> posted = countAndRead();
		assertEquals(1, posted.size());
		assertEquals("Uwaga wykorzystałeś 60.0% limitu danych w roamingu", text(posted.get(0)));
	}

	@Test
	public void appAlarmFiresOnlyWhileTheSettingIsOn() throws Exception {
		shadowOf(c.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), TestSupport.resolveInfo("com.example.maps"));
		AppReport r = new AppReport();
		r.pckg = "com.example.maps";
		r.mobileApn = "internet";
		r.mobileHomeRxSum = 120 * MB;
		TrafficManager.getInst(c).getDataBase().insertAppReport(r);
		// The app's 120 MB against a 100 MB quota is 120%, over the full mark, and it fires with
		// no enable call because the app-alarms setting has not been turned off.
		alarm(c, "com.example.maps", 1.0f, 100 * MB);

		List<Notification> posted = countAndRead();
		assertEquals(1, posted.size());
		assertEquals("Aplikacja maps wykorzystała 120.0% limitu danych", text(posted.get(0)));

		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Earlier notifications are cancelled first and the app-alarms setting is then turned off,
		// so the next read holds only what a count posts with the setting off.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(c.getString(R.string.show_apps_alarms), false).commit();
		assertEquals(0, countAndRead().size());
	}

	private int pageOpenedByTheNotification() throws Exception {
		TestSupport.deviceRow(c, 0, "internet", 450 * MB, 0, 0);
		alarm(c, AlarmRecord.SOURCE_DEVICE_MOBILE, 0.8f, 500 * MB);
		TrafficAlarmManager.getInst().setAlarmEnabledMobile(c, true);
		// With the wizard marked as done, the main screen opens without going to the setup screen
		// first.
		Config.setWizzardLaunchedStatusTrue(c);
		Intent open = shadowOf(countAndRead().get(0).contentIntent).getSavedIntent();
		assertTrue(open.getBooleanExtra("ALARM_CLICK", false));
		MainViewPager a = Robolectric.buildActivity(MainViewPager.class, open).setup().get();
		// Idling the main looper lets posted work, such as the page switch, run before the page is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainViewPager.class.getName(), open.getComponent().getClassName());
		return a.mViewPager.getCurrentItem();
	}

	@Test
	public void notificationOpensTheServicesPageWithThreePages() throws Exception {
		// A 0-byte counter for this app's UID still differs from the unsupported value, so per-app
		// stats count as available; the screen then has three pages, with services at index 2.
		TestSupport.UidTrafficStats.rx.put(android.os.Process.myUid(), 0L);
		Config.detectIfAppStatsAreAvailable(c);
		assertEquals(2, pageOpenedByTheNotification());
	}

	@Test
	public void notificationOpensTheServicesPageWithTwoPages() throws Exception {
		// With no counter for the UID, the test expects per-app stats to be unsupported, giving
		// two pages with services at index 1.
		Config.detectIfAppStatsAreAvailable(c);
		assertEquals(1, pageOpenedByTheNotification());
	}
}
