/*
 * Checks the screens that read stored traffic rows, and the date rules behind them. On the main
 * page these are the plan bar, the usage sentence and the top apps. The apps page is checked for
 * its list, its taps and its refresh after a count. The transfer details are checked for the
 * device and for one app: table, chart, bar taps and chart types. The app alarm dialog is also
 * covered. The remaining checks cover where plan months and weeks start, and how daily rows add up
 * to weekly and monthly bars. Rows go in through the app's own database, and installed apps are
 * faked through the package manager shadow.
 */
package com.belmenix.pluslicznikdanych;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmenix.charts.BarChart;
import com.belmenix.charts.BarDataSet;
import com.belmenix.pluslicznikdanych.common.AppTrafficListProvider;
import com.belmenix.pluslicznikdanych.common.Utils;
import com.belmenix.pluslicznikdanych.dataprovider.ChartPoint;
import com.belmenix.pluslicznikdanych.dataprovider.DataProvider;
import com.belmenix.pluslicznikdanych.trafficData.AlarmRecord;
import com.belmenix.pluslicznikdanych.trafficData.AppReport;
import com.belmenix.pluslicznikdanych.trafficData.BaseReport;
import com.belmenix.pluslicznikdanych.trafficData.DeviceReport;
import com.belmenix.pluslicznikdanych.trafficData.TrafficAlarmManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.LinkedList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that read the stored rows, and the date rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScreensOnDataTest {

	private static final long MB = 1024 * 1024;
	private Context c;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAppState();
		c = RuntimeEnvironment.getApplication();
		Config.setWizzardLaunchedStatusTrue(c);
	}

	/** An installed, launchable app with an icon and this month's home traffic. */
	private void app(String pckg, long mb) {
		// Each app gets a launcher entry, an installed package and an 8 × 8 bitmap icon, plus one
		// row of this month's home traffic on the internet APN, so it appears in the report with
		// its icon.
		shadowOf(c.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), TestSupport.resolveInfo(pckg));
		android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
		pi.packageName = pckg;
		pi.applicationInfo = new android.content.pm.ApplicationInfo();
		pi.applicationInfo.packageName = pckg;
		shadowOf(c.getPackageManager()).installPackage(pi);
		shadowOf(c.getPackageManager()).setApplicationIcon(pckg, new BitmapDrawable(c.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		AppReport r = new AppReport();
		r.pckg = pckg;
		r.mobileApn = "internet";
		r.mobileHomeRxSum = mb * MB;
		TrafficManager.getInst(c).getDataBase().insertAppReport(r);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private MainViewPager mainWithApps() throws Exception {
		// A zero counter for this app's UID is enough for per-app stats to count as supported.
		TestSupport.UidTrafficStats.rx.put(android.os.Process.myUid(), 0L);
		Config.detectIfAppStatsAreAvailable(c);
		// The device used 300 MB and the five apps add up to 100 + 80 + 50 + 20 + 10 = 260 MB,
		// which leaves 40 MB for the system entry.
		TestSupport.deviceRow(c, 0, "internet", 300 * MB, 0, 0);
		app("com.example.alpha", 100);
		app("com.example.bravo", 80);
		app("com.example.charlie", 50);
		app("com.example.delta", 20);
		app("com.example.echo", 10);
		// Echo's icon is replaced by a drawable that is not a bitmap, so that its conversion into
		// one is exercised.
		android.graphics.drawable.GradientDrawable adaptive = new android.graphics.drawable.GradientDrawable();
		adaptive.setSize(8, 8);
		shadowOf(c.getPackageManager()).setApplicationIcon("com.example.echo", adaptive);
		final MainViewPager a = Robolectric.buildActivity(MainViewPager.class).setup().get();
		// The fourth slot shows the system entry only once the report is built, and the usage
		// sentence fills in only once the count is done.
		TestSupport.waitFor("top apps", () -> text(a, R.id.app_4_title).equals(AppTrafficListProvider.ANDROID_SYSTEM)
				&& text(a, R.id.tv_header_transfer_count).length() > 0);
		return a;
	}

	@Test
	public void mainPageShowsPlanUsageAndTopFourApps() throws Exception {
		MainViewPager a = mainWithApps();
		// The left caption is the 300 MB used; the right one is the 200 MB left of the default 500
		// MB package, and 300 / 500 gives the 60%.
		assertEquals("300.0 MB", text(a, R.id.caption_left));
		assertEquals("200.0 MB", text(a, R.id.caption_right));
		assertEquals("W tym miesiącu wykorzystałes 300.0 MB transferu, co stanowi 60% Twojego pakietu danych.",
				text(a, R.id.tv_header_transfer_count));
		// The system entry's 40 MB is 40960 KiB, rounded down to 40900 KiB, which prints as 39.9
		// MB; delta and echo fall below it and miss the top four.
		assertEquals("alpha 100.0 MB | bravo 80.0 MB | charlie 50.0 MB | System Android i inne 39.9 MB",
				text(a, R.id.app_1_title) + " " + text(a, R.id.app_1_transfer) + " | " + text(a, R.id.app_2_title) + " "
						+ text(a, R.id.app_2_transfer) + " | " + text(a, R.id.app_3_title) + " " + text(a, R.id.app_3_transfer)
						+ " | " + text(a, R.id.app_4_title) + " " + text(a, R.id.app_4_transfer));
		assertTrue(((ImageView) a.findViewById(R.id.app_1_image)).getDrawable() instanceof BitmapDrawable);
		// The system entry has no icon, so it shows the robot picture.
		assertEquals(R.drawable.androidrobot, shadowOf(((ImageView) a.findViewById(R.id.app_4_image)).getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.app_4_section).performClick();
		assertEquals("Brak danych szczegółowych", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.app_1_section).performClick();
		Intent details = TestSupport.nextStarted(a, ActivityTransferDetails.class);
		// Content type 2 opens one app's details, with its package and its position in the cached
		// report; content type 1, opened by the first button, shows the device details.
		assertEquals(2, details.getIntExtra("content_type", 0));
		assertEquals("com.example.alpha", details.getStringExtra("app_pckg"));
		assertEquals(0, details.getIntExtra("app_pos", -1));

		a.findViewById(R.id.button1).performClick();
		assertEquals(1, TestSupport.nextStarted(a, ActivityTransferDetails.class).getIntExtra("content_type", 0));
		a.findViewById(R.id.button4).performClick();
		// The fourth button moves the pager to page 1.
		assertEquals(1, a.mViewPager.getCurrentItem());
	}

	@Test
	public void withoutPerAppStatsTheAppsSectionIsHidden() throws Exception {
		MainViewPager a = Robolectric.buildActivity(MainViewPager.class).setup().get();
		// With no UID counters, per-app stats are unsupported and the apps section is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.app_section).getVisibility());
	}

	@Test
	public void appsPageListsTheReportFollowsItsUpdatesAndOpensDetails() throws Exception {
		final MainViewPager a = mainWithApps();
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		// There are six rows, the five apps and the system entry, ordered by use: alpha 100, bravo
		// 80, charlie 50, system 40, delta 20, echo 10.
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("bravo", ((TextView) row.findViewById(R.id.app_title)).getText());
		assertTrue(((ImageView) row.findViewById(R.id.app_image)).getDrawable() instanceof BitmapDrawable);
		AppReport echo = (AppReport) list.getAdapter().getItem(5);
		// Echo's non-bitmap drawable reaches the report as a bitmap 8 pixels wide.
		assertEquals("an icon that is no bitmap is drawn into one", "com.example.echo 8", echo.pckg + " " + echo.icon.getWidth());

		list.performItemClick(row, 1, 1);
		Intent details = TestSupport.nextStarted(a, ActivityTransferDetails.class);
		assertEquals("com.example.bravo", details.getStringExtra("app_pckg"));
		assertEquals(1, details.getIntExtra("app_pos", -1));

		int system = 0;
		// The system row is looked up rather than assumed; a tap on it only toasts and starts
		// nothing.
		while (!AppTrafficListProvider.ANDROID_SYSTEM.equals(((AppReport) list.getAdapter().getItem(system)).pckg))
			system++;
		list.performItemClick(null, system, system);
		assertEquals("Brak danych szczegółowych", ShadowToast.getTextOfLatestToast());
		assertNull("no details of the system row", shadowOf(a).getNextStartedActivity());

		app("com.example.foxtrot", 150);
		// The traffic-changed notice makes the provider rebuild the report and the page swap its
		// list; foxtrot's 150 MB puts it first.
		DataProvider.getInst().fireTrafficChangedInterfaces(); // as after a count
		TestSupport.waitFor("new list", () -> list.getAdapter().getCount() == 7);
		assertEquals("foxtrot", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.app_title)).getText());
	}

	private static BarDataSet dataSet(ActivityTransferDetails a) throws Exception {
		// The chart's data set is private, so it is read by reflection; it is null while there is
		// nothing to draw.
		Field f = BarChart.class.getDeclaredField("mDataSet");
		f.setAccessible(true);
		return (BarDataSet) f.get(a.findViewById(R.id.chart));
	}

	/** The chart's bars, oldest first, in whole megabytes. */
	private static String bars(ActivityTransferDetails a) throws Exception {
		BarDataSet set = dataSet(a);
		StringBuilder sb = new StringBuilder();
		// Integer division truncates each bar to whole megabytes.
		for (com.belmenix.charts.BarArg arg : set.getArgs())
			sb.append(sb.length() == 0 ? "" : " ").append(set.getValueforArg(arg) / MB);
		return sb.toString();
	}

	/** Picks the chart type in its dialog: time range, resolution and data filter positions. */
	private static void chartType(ActivityTransferDetails a, int time, int res, int data, String apn) {
		a.findViewById(R.id.button1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) d.findViewById(R.id.spinner_time)).setSelection(time);
		((Spinner) d.findViewById(R.id.spinner_type)).setSelection(res);
		((Spinner) d.findViewById(R.id.spinner_data)).setSelection(data);
		// Idling lets the spinners' selection listeners run; choosing a single APN opens a second
		// dialog, whose item matching the given APN is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		if (apn != null) {
			AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
			CharSequence[] items = shadowOf(pick).getItems();
			for (int i = 0; i < items.length; i++)
				if (items[i].toString().equals(apn))
					shadowOf(pick).clickOnItem(i);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the positive button, idling lets the new chart type be applied before the chart is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deviceDetailsTableChartAndChartTypes() throws Exception {
		ActivityTransferDetails empty = Robolectric.buildActivity(ActivityTransferDetails.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_data_text).getVisibility());
		assertNull(dataSet(empty));
		chartType(empty, 0, 1, 0, null);
		assertEquals("weeks of no rows", View.VISIBLE, empty.findViewById(R.id.no_data_text).getVisibility());
		chartType(empty, 1, 2, 0, null);
		assertEquals("months of no rows", View.VISIBLE, empty.findViewById(R.id.no_data_text).getVisibility());

		Calendar previous = Utils.getMonthStart(c);
		previous.add(Calendar.MONTH, -1);
		// The 100 MB row is dated back to the previous plan month's start, so it lies outside this
		// plan month.
		TestSupport.deviceRow(c, (int) com.belmenix.charts.Util.daysBetween(previous, Calendar.getInstance()), "internet", 100 * MB, 0, 0);
		TestSupport.deviceRow(c, 0, "internet", 10 * MB, 1 * MB, 0);
		TestSupport.deviceRow(c, 0, "roam", 0, 0, 5 * MB);
		ActivityTransferDetails a = Robolectric.buildActivity(ActivityTransferDetails.class).setup().get();
		// Rows 2 to 4 read alike, so the previous plan month's 100 MB enters none of them. Today's
		// rows give the 1 MB, 10 + 5 = 15 MB and 16 MB in all; 15 MB is 15360 KiB, rounded down to
		// 15300 KiB, which shows as 14.9 MB.
		for (int r = 2; r <= 4; r++)
			// sizes are rounded down to 100 KiB: 1 MiB shows as 1000 KiB
			assertEquals("1000.0 KB | 14.9 MB | 15.9 MB", text(a, getId("row_" + r + "_2")) + " | " + text(a, getId("row_" + r + "_3"))
					+ " | " + text(a, getId("row_" + r + "_4")));
		assertEquals(View.GONE, a.findViewById(R.id.header_image).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.no_data_text).getVisibility());
		// The 10 + 1 MB internet row and the 5 MB roaming row add up to 16 MB.
		assertEquals("today's two APN rows make one bar", "16", bars(a));

		// a bar tap toasts its value
		BarChart chart = (BarChart) a.findViewById(R.id.chart);
		// Drawing first lays out the paint area; the touch lands at its centre, 2 pixels above its
		// bottom, which is inside the only bar.
		chart.draw(new android.graphics.Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		Field area = BarChart.class.getDeclaredField("mPaintArea");
		area.setAccessible(true);
		RectF paint = (RectF) area.get(chart);
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, paint.centerX(), paint.bottom - 2, 0));
		assertEquals("16.0 MB", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText());

		// Data position 1 keeps the roaming 5 MB, and position 2 with the APN picked keeps that
		// APN's 5 MB; time position 2 by months shows the previous plan month's 100 MB before this
		// month's 16 MB.
		chartType(a, 0, 0, 1, null);
		assertEquals("roaming only", "5", bars(a));
		chartType(a, 0, 0, 2, "roam");
		assertEquals("one APN", "5", bars(a));
		chartType(a, 2, 2, 0, null);
		assertEquals("two months by months", "100 16", bars(a));
	}

	@Test
	public void appDetailsHoldThatAppOnlyAndItsAlarmDialogStoresAndDeletes() throws Exception {
		Calendar previous = Utils.getMonthStart(c);
		previous.add(Calendar.MONTH, -1);
		AppReport last = new AppReport(); // last plan month's row of the same APN
		last.timestamp = Utils.makeTimestamp(previous);
		last.pckg = "com.example.bravo";
		last.mobileApn = "internet";
		last.mobileHomeRxSum = 30 * MB;
		TrafficManager.getInst(c).getDataBase().insertAppReport(last);
		app("com.example.alpha", 100);
		app("com.example.bravo", 40);
		// The report is rebuilt before bravo's position is looked up in the cache and passed as
		// app_pos.
		AppTrafficListProvider.getInst().refreshReport(c, new Handler());
		int pos = 0;
		while (!AppTrafficListProvider.getInst().getCachedReport().get(pos).pckg.equals("com.example.bravo"))
			pos++;
		Intent open = new Intent(c, ActivityTransferDetails.class).putExtra("content_type", 2)
				.putExtra("app_pckg", "com.example.bravo").putExtra("app_pos", pos);
		ActivityTransferDetails a = Robolectric.buildActivity(ActivityTransferDetails.class, open).setup().get();
		assertEquals("bravo", text(a, R.id.header_title));
		// Bravo's 40 MB this month, rounded down to 100 KiB, shows as 39.9 MB; its 30 MB from last
		// month appears only in the two-month view.
		assertEquals("39.9 MB", text(a, R.id.row_4_3));
		assertEquals("40", bars(a));
		chartType(a, 2, 2, 0, null);
		assertEquals("two months by months", "30 40", bars(a));

		shadowOf(a).clickMenuItem(R.id.menu_alarm_settings);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(true);
		((EditText) d.findViewById(R.id.homeQuota)).setText("");
		// Confirming an empty quota gives the invalid-input toast and stores no alarm.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wprowadzone dane są niepoprawne", ShadowToast.getTextOfLatestToast());
		assertNull(TrafficAlarmManager.getInst().getAlarm(c, "com.example.bravo"));

		shadowOf(a).clickMenuItem(R.id.menu_alarm_settings);
		d = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing was stored, so the reopened dialog starts unchecked.
		assertFalse(((CheckBox) d.findViewById(R.id.checkBox1)).isChecked());
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(true);
		((Spinner) d.findViewById(R.id.spinner_1)).setSelection(1);
		((EditText) d.findViewById(R.id.homeQuota)).setText("100");
		((Spinner) d.findViewById(R.id.spinner_2)).setSelection(0);
		// Percentage position 1, quota 100 and unit position 0 store 0.8 of 100 MB.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlarmRecord alarm = TrafficAlarmManager.getInst().getAlarm(c, "com.example.bravo");
		assertEquals(0.8f, alarm.percentage, 0f);
		assertEquals(100 * MB, alarm.totalBytes);

		shadowOf(a).clickMenuItem(R.id.menu_alarm_settings);
		d = ShadowAlertDialog.getLatestAlertDialog();
		// Reopened, the dialog shows the stored alarm; unchecking it and confirming deletes the
		// alarm.
		assertTrue(((CheckBox) d.findViewById(R.id.checkBox1)).isChecked());
		assertEquals(1, ((Spinner) d.findViewById(R.id.spinner_1)).getSelectedItemPosition());
		assertEquals("100", ((EditText) d.findViewById(R.id.homeQuota)).getText().toString());
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(false);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(TrafficAlarmManager.getInst().getAlarm(c, "com.example.bravo"));
	}

	@Test
	public void appDetailsOpenWithoutAPackageOrWithAPositionPastTheList() throws Exception {
		app("com.example.alpha", 100);
		ActivityTransferDetails a = Robolectric.buildActivity(ActivityTransferDetails.class,
				new Intent(c, ActivityTransferDetails.class).putExtra("content_type", 2)).setup().get();
		// With no package, the header keeps its default title and the chart has no data.
		assertEquals("Podsumowanie", text(a, R.id.header_title));
		chartType(a, 0, 0, 0, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_data_text).getVisibility());

		a = Robolectric.buildActivity(ActivityTransferDetails.class, new Intent(c, ActivityTransferDetails.class)
				.putExtra("content_type", 2).putExtra("app_pckg", "com.example.alpha").putExtra("app_pos", 3)).setup().get();
		// With a package but a position that the cache does not hold, the header falls back to the
		// package name, and the chart still reads that app's 100 MB.
		assertEquals("com.example.alpha", text(a, R.id.header_title));
		assertEquals("100", bars(a));
	}

	private static int getId(String name) {
		// Table cells are named row_<row>_<column>, so their ids are looked up by name.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.belmenix.pluslicznikdanych");
	}

	@Test
	public void planMonthAndWeekStartForEveryStartDay() {
		for (int day = 1; day <= 31; day++) {
			DataPlanManager.getInst().setPlanStartDay(c, day);
			Calendar month = Utils.getMonthStart(c);
			Calendar week = Utils.getWeekStart(c);
			Calendar now = Calendar.getInstance();
			// a start day the month lacks falls on its last day
			assertEquals(Math.min(day, month.getActualMaximum(Calendar.DAY_OF_MONTH)), month.get(Calendar.DAY_OF_MONTH));
			// For start day 31 in a 30-day month, the month starts on the 30th. No start may lie
			// in the future; the month start must be under 31 days back and the week start under
			// 7.
			assertFalse(month.after(now) || week.after(now));
			assertTrue(com.belmenix.charts.Util.daysBetween(month, now) < 31);
			assertTrue(com.belmenix.charts.Util.daysBetween(week, now) < 7);
			// With start day 1 weeks begin on Monday; with any other day they fall a whole number
			// of weeks after the month start.
			if (day == 1)
				assertEquals(Calendar.MONDAY, week.get(Calendar.DAY_OF_WEEK));
			else
				assertEquals("weeks step from the plan's start day", 0, com.belmenix.charts.Util.daysBetween(month, week) % 7);
		}
	}

	/** Weekly or monthly bars, in MB, over a megabyte a day from the given day on, one day left out. */
	private static String bars(boolean weekly, int year, int month, int day, int days, int missing) {
		LinkedList<BaseReport> rows = new LinkedList<BaseReport>();
		for (int d = 0; d < days; d++) {
			// A missing value of -1 leaves no day out.
			if (d == missing)
				continue;
			Calendar cal = Calendar.getInstance();
			// Calendar.set is lenient and rolls a day number past the month's end into the next
			// month, so a run of days may cross months.
			cal.set(year, month, day + d);
			DeviceReport r = new DeviceReport();
			r.timestamp = Utils.makeTimestamp(cal);
			r.mobileHomeRxSum = MB;
			rows.add(r);
		}
		StringBuilder sb = new StringBuilder();
		DataProvider dp = DataProvider.getInst();
		for (ChartPoint p : weekly ? dp.getChartDataWeekly(rows, null) : dp.getChartDataMonthly(rows, null))
			sb.append(sb.length() == 0 ? "" : " ").append(p.getMobileTotal() / MB);
		return sb.toString();
	}

	@Test
	public void weeklyAndMonthlyBarsCoverTheirDays() {
		// The cases are 15 days with one left out, 14 days crossing a month's end, and 61 days
		// from a month's first day, which split monthly into a 30-day month and a 31-day month.
		assertEquals("a day without a row", "7 7", bars(true, 2026, Calendar.NOVEMBER, 1, 15, 7));
		assertEquals("January ends inside", "7 7", bars(true, 2026, Calendar.JANUARY, 25, 14, -1));
		assertEquals("months from the 1st", "30 31", bars(false, 2026, Calendar.NOVEMBER, 1, 61, -1));
	}
}
