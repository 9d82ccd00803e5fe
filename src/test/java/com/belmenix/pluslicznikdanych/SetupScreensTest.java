/*
 * Robolectric tests for the setup screens (data plan, alarms, PK5 code, settings list and about
 * with its licences) and for Utils.hrbc size text. With the CONFIG_WIZZARD_TYPE extra set, a saved
 * screen finishes and starts the next step with the same extra: plan, then alarms, then the PK5
 * screen; without it, saving only finishes. The tests read stored values in bytes through
 * DataPlanManager and TrafficAlarmManager and reopen each screen to see that it shows them again.
 * Rejected input must show the BAD_INPUT toast, leave the screen open and store nothing.
 * resetAppState runs before each test, so the defaults the tests expect hold.
 */
package com.belmenix.pluslicznikdanych;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.belmenix.pluslicznikdanych.common.Utils;
import com.belmenix.pluslicznikdanych.trafficData.AlarmRecord;
import com.belmenix.pluslicznikdanych.trafficData.TrafficAlarmManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setup screens (plan, alarms, PK5, settings, about), from the wizard and from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {

	/**
	 * MB is a long, so products such as 2048 * MB are worked out in long; in int, 2048 * 1048576 =
	 * 2^31 would overflow.
	 */
	private static final long MB = 1024 * 1024;
	/**
	 * Toast text every rejected input on the plan and alarm screens must show.
	 */
	private static final String BAD_INPUT = "Wprowadzone dane są niepoprawne";
	private Context c;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAppState();
		c = RuntimeEnvironment.getApplication();
	}

	private static Intent wizard(Class<?> cls) {
		// Intent that opens a setup screen as a wizard step.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(Config.CONFIG_WIZZARD_TYPE, true);
	}

	private static String next(android.app.Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Returns the class name of the next started screen plus " wizard" when it carries the
		// wizard extra, for example "...ActivityAlarmSetup wizard", or null when nothing was
		// started.
		return i == null ? null : i.getComponent().getClassName() + (i.getBooleanExtra(Config.CONFIG_WIZZARD_TYPE, false) ? " wizard" : "");
	}

	private static void text(android.app.Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void dataPlanIsStoredInBytesAndTheWizardGoesOnToAlarms() {
		ActivityDataPlanSetup a = Robolectric.buildActivity(ActivityDataPlanSetup.class, wizard(ActivityDataPlanSetup.class)).setup().get();
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.textView_wizz_welcome).getVisibility());
		// The state was reset before the test, so opening the plan screen as a wizard step is what
		// sets the launched flag.
		assertTrue(Config.getWizzardLaunchedStatus(c));
		// With nothing stored, the quota shows the default of 500 MB.
		assertEquals("500.0", ((EditText) a.findViewById(R.id.etQuota)).getText().toString());

		// "2" with unit position 1 is stored as 2 * 1024 MB, so 2048 * MB, together with start day
		// 15 and deal type 1.
		text(a, R.id.etQuota, "2");
		((IcsSpinner) a.findViewById(R.id.spinner)).setSelection(1);
		text(a, R.id.etBegin, "15");
		((IcsSpinner) a.findViewById(R.id.spinner_deal)).setSelection(1);
		a.findViewById(R.id.btn_savePlan).performClick();
		assertTrue(a.isFinishing());
		assertEquals(ActivityAlarmSetup.class.getName() + " wizard", next(a));
		assertEquals(2048 * MB, DataPlanManager.getInst().getPlanDataPackage(c));
		assertEquals(15, DataPlanManager.getInst().getPlanStartDay(c));
		assertEquals(1, DataPlanManager.getInst().getDealType(c));

		ActivityDataPlanSetup again = Robolectric.buildActivity(ActivityDataPlanSetup.class).setup().get();
		// Reopened outside the wizard, the screen shows the stored 2048 MB again as 2.0 in the
		// unit at position 1 and hides the welcome text.
		assertEquals("2.0", ((EditText) again.findViewById(R.id.etQuota)).getText().toString());
		assertEquals(1, ((IcsSpinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
		assertEquals("15", ((EditText) again.findViewById(R.id.etBegin)).getText().toString());
		assertEquals(1, ((IcsSpinner) again.findViewById(R.id.spinner_deal)).getSelectedItemPosition());
		assertEquals(android.view.View.GONE, again.findViewById(R.id.textView_wizz_welcome).getVisibility());

		// 1000 MB is less than 1024 MB, so it is shown as 1000.0 with the MB unit at position 0,
		// and saving it unchanged keeps 1000 * MB.
		DataPlanManager.getInst().setPlanDataPackage(c, 1000 * MB); // below a GiB: shown in MB
		ActivityDataPlanSetup mb = Robolectric.buildActivity(ActivityDataPlanSetup.class).setup().get();
		assertEquals("1000.0", ((EditText) mb.findViewById(R.id.etQuota)).getText().toString());
		assertEquals(0, ((IcsSpinner) mb.findViewById(R.id.spinner)).getSelectedItemPosition());
		mb.findViewById(R.id.btn_savePlan).performClick();
		assertEquals(1000 * MB, DataPlanManager.getInst().getPlanDataPackage(c));
	}

	@Test
	public void dataPlanRejectsBadAmountsAndStartDays() {
		ActivityDataPlanSetup a = Robolectric.buildActivity(ActivityDataPlanSetup.class).setup().get();
		// Each pair is quota and start day: an empty, non-numeric, zero or negative quota, then a
		// day of 32, -1 or non-numeric beside a valid quota.
		String[][] bad = { { "", "1" }, { "abc", "1" }, { "0", "1" }, { "-5", "1" }, { "300", "32" }, { "300", "-1" }, { "300", "x" } };
		for (String[] in : bad) {
			// Toasts are cleared first, so each check reads the toast of its own save.
			ShadowToast.reset();
			text(a, R.id.etQuota, in[0]);
			text(a, R.id.etBegin, in[1]);
			a.findViewById(R.id.btn_savePlan).performClick();
			assertEquals(in[0] + "/" + in[1], BAD_INPUT, ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
		// None of the rejected saves changed the default plan of 500 MB.
		assertEquals(500 * MB, DataPlanManager.getInst().getPlanDataPackage(c));

		text(a, R.id.etQuota, "300");
		text(a, R.id.etBegin, "31");
		a.findViewById(R.id.btn_savePlan).performClick();
		assertTrue(a.isFinishing());
		assertEquals(300 * MB, DataPlanManager.getInst().getPlanDataPackage(c));
		// 31 is still accepted as a start day, and outside the wizard no next screen starts.
		assertNull("not a wizard step", next(a));
	}

	@Test
	public void homeAndRoamingAlarmsAreStoredAndShownAgain() {
		ActivityAlarmSetup a = Robolectric.buildActivity(ActivityAlarmSetup.class, wizard(ActivityAlarmSetup.class)).setup().get();
		((CheckBox) a.findViewById(R.id.checkBox1)).setChecked(true);
		// The home quota field is filled from the plan's default of 500 MB.
		assertEquals("prefilled from the plan", "500", ((TextView) a.findViewById(R.id.homeQuota)).getText().toString());
		((IcsSpinner) a.findViewById(R.id.spinner_1)).setSelection(1);
		text(a, R.id.homeQuota, "2");
		((IcsSpinner) a.findViewById(R.id.spinner_2)).setSelection(1);
		((CheckBox) a.findViewById(R.id.checkBox2)).setChecked(true);
		((IcsSpinner) a.findViewById(R.id.spinner_3)).setSelection(0);
		text(a, R.id.roamQuota, "100");
		((IcsSpinner) a.findViewById(R.id.spinner_4)).setSelection(0);
		a.findViewById(R.id.btn_savePlan).performClick();
		assertTrue(a.isFinishing());
		assertEquals(ActivityPKPwizzard.class.getName() + " wizard", next(a));

		AlarmRecord home = TrafficAlarmManager.getInst().getAlarm(c, AlarmRecord.SOURCE_DEVICE_MOBILE);
		assertEquals(0.8f, home.percentage, 0f);
		assertEquals(2048 * MB, home.totalBytes);
		AlarmRecord roam = TrafficAlarmManager.getInst().getAlarm(c, AlarmRecord.SOURCE_DEVICE_MOBILE_ROAM);
		assertEquals(0.5f, roam.percentage, 0f);
		assertEquals(100 * MB, roam.totalBytes);
		// A checked home alarm also turns on the mobile alarm switch.
		assertTrue(TrafficAlarmManager.getInst().getAlarmEnabledMobile(c));

		ActivityAlarmSetup again = Robolectric.buildActivity(ActivityAlarmSetup.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
		assertEquals(1, ((IcsSpinner) again.findViewById(R.id.spinner_1)).getSelectedItemPosition());
		assertEquals("2", ((TextView) again.findViewById(R.id.homeQuota)).getText().toString());
		assertEquals(1, ((IcsSpinner) again.findViewById(R.id.spinner_2)).getSelectedItemPosition());
		assertEquals("100", ((TextView) again.findViewById(R.id.roamQuota)).getText().toString());
		assertEquals(0, ((IcsSpinner) again.findViewById(R.id.spinner_4)).getSelectedItemPosition());
	}

	@Test
	public void everyPercentageItemRoundTrips() {
		// The percentage spinner maps position 0, 1 and 2 to 0.5, 0.8 and 1.0, and reopening must
		// select the same position again.
		float[] expected = { 0.5f, 0.8f, 1.0f };
		for (int pos = 0; pos < 3; pos++) {
			ActivityAlarmSetup a = Robolectric.buildActivity(ActivityAlarmSetup.class).setup().get();
			((CheckBox) a.findViewById(R.id.checkBox1)).setChecked(true);
			((IcsSpinner) a.findViewById(R.id.spinner_1)).setSelection(pos);
			a.findViewById(R.id.btn_savePlan).performClick();
			assertEquals(expected[pos], TrafficAlarmManager.getInst().getAlarm(c, AlarmRecord.SOURCE_DEVICE_MOBILE).percentage, 0f);
			ActivityAlarmSetup again = Robolectric.buildActivity(ActivityAlarmSetup.class).setup().get();
			assertEquals(pos, ((IcsSpinner) again.findViewById(R.id.spinner_1)).getSelectedItemPosition());
		}
	}

	@Test
	public void alarmQuotaSanity() {
		ActivityAlarmSetup a = Robolectric.buildActivity(ActivityAlarmSetup.class).setup().get();
		((CheckBox) a.findViewById(R.id.checkBox1)).setChecked(true);
		// the unchecked roaming alarm's field is not read: a bad home quota beside it is still refused
		String[][] bad = { { "0", "100" }, { "-1", "abc" }, { "12x", "" }, { "", "" } };
		for (String[] in : bad) {
			ShadowToast.reset();
			text(a, R.id.homeQuota, in[0]);
			text(a, R.id.roamQuota, in[1]);
			a.findViewById(R.id.btn_savePlan).performClick();
			assertEquals(in[0] + "/" + in[1], BAD_INPUT, ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
		// After every rejection no home alarm is stored.
		assertNull(TrafficAlarmManager.getInst().getAlarm(c, AlarmRecord.SOURCE_DEVICE_MOBILE));

		// an empty quota of the unchecked roaming alarm still passes
		text(a, R.id.homeQuota, "300");
		a.findViewById(R.id.btn_savePlan).performClick();
		assertTrue(a.isFinishing());
		assertEquals(300 * MB, TrafficAlarmManager.getInst().getAlarm(c, AlarmRecord.SOURCE_DEVICE_MOBILE).totalBytes);
		// The unchecked roaming alarm is not stored at all.
		assertNull(TrafficAlarmManager.getInst().getAlarm(c, AlarmRecord.SOURCE_DEVICE_MOBILE_ROAM));
	}

	@Test
	public void pk5DialogStoresTheCodeOnlyWhenApplied() {
		ActivityPKPwizzard a = Robolectric.buildActivity(ActivityPKPwizzard.class, wizard(ActivityPKPwizzard.class)).setup().get();
		a.findViewById(R.id.button_setpk5).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.password)).setText("9876");
		// Cancelling closes the dialog without storing, so the code stays the empty value set by
		// the reset.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Config.getPK5(c));

		a.findViewById(R.id.button_setpk5).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.password)).setText("1234");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1234", Config.getPK5(c));

		a.findViewById(R.id.button_close).performClick();
		assertTrue(a.isFinishing());
	}

	/** Taps the list row of a preference screen's entry. */
	private static void tap(PreferenceActivity a, int row) {
		ListView list = a.getListView();
		// The row's own item id is passed, as the list would pass it for a real tap.
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
	}

	@Test
	public void settingsOpenEachScreenAndHoldTheAppAlarmsSwitch() {
		Config.setWizzardLaunchedStatusTrue(c);
		MainViewPager main = Robolectric.buildActivity(MainViewPager.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Intent settings = shadowOf(main).getNextStartedActivity();
		// getNextStartedActivity removes intents from a queue, so other intents started by the
		// main screen are skipped until the AppPreferences one.
		while (!settings.getComponent().getClassName().equals(AppPreferences.class.getName()))
			settings = shadowOf(main).getNextStartedActivity();

		// The transfer details screen has the same settings menu item, opened here for one app's
		// details.
		Intent details = new Intent(c, ActivityTransferDetails.class).putExtra("content_type", 2).putExtra("app_pckg", "x");
		ActivityTransferDetails d = Robolectric.buildActivity(ActivityTransferDetails.class, details).setup().get();
		shadowOf(d).clickMenuItem(R.id.menu_settings);
		assertEquals(AppPreferences.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		AppPreferences p = Robolectric.buildActivity(AppPreferences.class, settings).setup().get();
		// Rows 0 to 4 of the settings list; row 3 is the app alarms switch, which starts no
		// screen, so its entry is null.
		Class<?>[] screens = { ActivityDataPlanSetup.class, ActivityAlarmSetup.class, ActivityPKPwizzard.class, null, ActivityPreferencesAbout.class };
		for (int row = 0; row < screens.length; row++) {
			tap(p, row);
			if (screens[row] != null)
				assertEquals(screens[row].getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		}
		// The defaults given to getBoolean are the opposite of the expected value, so a missing
		// key fails: the loop's tap on row 3 stored false, and a second tap stores true.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(c).getBoolean(c.getString(R.string.show_apps_alarms), true));
		tap(p, 3);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(c).getBoolean(c.getString(R.string.show_apps_alarms), false));
	}

	@Test
	public void aboutShowsTheVersionAndOpensEachLicence() throws Exception {
		ActivityPreferencesAbout a = Robolectric.buildActivity(ActivityPreferencesAbout.class).setup().get();
		// The about screen shows version "1.0" and build "1".
		assertEquals("1.0", a.findPreference("version_null").getSummary());
		assertEquals("1", a.findPreference("build_null").getSummary());
		PreferenceScreen screen = a.getPreferenceScreen();
		String[] keys = { "key_licencje", "key_licencje_2" };
		int[] raws = { R.raw.license_chart, R.raw.license_sherloc };
		for (int i = 0; i < 2; i++) {
			Preference pref = a.findPreference(keys[i]);
			// The preference's row is found by its place in the screen, so tapping that row opens
			// its licence.
			tap(a, indexOf(screen, pref));
			Intent open = shadowOf(a).getNextStartedActivity();
			ActivityLicense l = Robolectric.buildActivity(ActivityLicense.class, open).setup().get();
			String shown = ((TextView) l.findViewById(R.id.text)).getText().toString();
			java.io.InputStream in = c.getResources().openRawResource(raws[i]);
			// The raw licence is decoded as windows-1250 and must match the shown text exactly;
			// the length check stops an empty file from passing.
			assertEquals(new String(in.readAllBytes(), "windows-1250"), shown);
			assertTrue(shown.length() > 0);
		}
	}

	/**
	 * Compares by identity and returns -1 when the preference is not on the screen.
	 */
	private static int indexOf(PreferenceScreen screen, Preference pref) {
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			if (screen.getPreference(i) == pref)
				return i;
		return -1;
	}

	@Test
	public void sizesAreRoundedToTenthsOfAMegabyteAndKeepTheirSign() {
		// 102399 bytes, one short of a tenth of 1024 KB, prints "0", while 107400 bytes, a little
		// over it, prints "100.0 KB", so parts of a tenth of a MB are not shown.
		assertEquals("0", Utils.hrbc(102399, false));
		assertEquals("100.0 KB", Utils.hrbc(102400 + 5000, false));
		assertEquals("500.0 MB", Utils.hrbc(500 * MB, false));
		assertEquals("2.0 GB", Utils.hrbc(2048 * MB, false));
		// Negative amounts keep their minus sign in front of the value.
		assertEquals("-200.0 MB", Utils.hrbc(-200 * MB, false));
	}
}
