/*
 * Robolectric tests that open the main screen's services page, the per-category command lists and
 * the featured row against the feed that TestSupport serves, then check the SMS texts and USSD
 * dial intents the commands produce. Each test resets app state, serves the feed and marks the
 * wizard as launched before opening any screen. servicesPage builds the main screen, moves it to
 * the services page, joins the app's background threads and can wait until the list is filled.
 * rows, tapButton, confirm and lastSms read rows back, open a row's command dialog, confirm it and
 * report the last SMS. tearDown restores the feed URL, which two tests change.
 */
package com.belmenix.pluslicznikdanych;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenix.pluslicznikdanych.services.CmdAllData;
import com.belmenix.pluslicznikdanych.services.ServicesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Operator services, their commands and the featured row, over the stand-in feed on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * The URL is captured when the class loads, so tearDown can restore the static
	 * Config.SERVICES_URL after a test points it at an address that cannot be fetched.
	 */
	private static final String FEED = Config.SERVICES_URL;
	private Context c;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAppState();
		TestSupport.serveFeed();
		c = RuntimeEnvironment.getApplication();
		// The flag is set after the reset, so every screen under test opens with the wizard
		// already marked as launched.
		Config.setWizzardLaunchedStatusTrue(c);
	}

	@After
	public void tearDown() {
		Config.SERVICES_URL = FEED;
	}

	/** The main screen (two pages: the services page is page 1) once its services list is filled. */
	private MainViewPager servicesPage(boolean expectFilled) throws Exception {
		final MainViewPager a = Robolectric.buildActivity(MainViewPager.class).setup().get();
		// Page 1 holds the services list; the page is selected before joinAppThreads so the work
		// it starts is already running when the join waits for it.
		a.mViewPager.setCurrentItem(1);
		TestSupport.joinAppThreads();
		// Callers expecting a failed fetch pass false, because waiting for rows that never come
		// would only time out.
		if (expectFilled)
			TestSupport.waitFor("services list", () -> list(a).getAdapter() != null && list(a).getAdapter().getCount() > 0);
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	private static String rows(ListView l) {
		StringBuilder sb = new StringBuilder();
		ListAdapter ad = l.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, l);
			// Category rows are plain TextViews, while command rows are layouts whose name sits in
			// service_name, so both kinds of row can be read.
			TextView t = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.service_name);
			// Names are joined with " | ", for example "A | B | C", so one assertion checks every
			// row and its order.
			sb.append(i == 0 ? "" : " | ").append(t.getText());
		}
		return sb.toString();
	}

	@Test
	public void servicesPageListsTheDealsCategoriesFeaturedFirstAndACategoryListsItsCommands() throws Exception {
		MainViewPager a = servicesPage(true);
		assertEquals("Polecane | Pakiety internetowe (abonament) | Roaming (abonament)", rows(list(a)));

		// Position 0 is the featured row, so position 1 opens the first category.
		list(a).performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		// getNextStartedActivity removes intents from a queue, so intents started before the list
		// screen are skipped until the ActivityServicesList one comes up.
		while (!open.getComponent().getClassName().equals(ActivityServicesList.class.getName()))
			open = shadowOf(a).getNextStartedActivity();
		ActivityServicesList s = Robolectric.buildActivity(ActivityServicesList.class, open).setup().get();
		assertEquals("Internet na dzień | Pakiet 500 MB", rows(list(s)));
		// SERVICE_INDX follows the main list's positions: 0 is the featured list and 1 is the
		// first category.
		ActivityServicesList featured = Robolectric.buildActivity(ActivityServicesList.class,
				new Intent(c, ActivityServicesList.class).putExtra(ActivityServicesList.SERVICE_INDX, 0)).setup().get();
		assertEquals("Pakiet internetowy 1 GB (abonament) | Stan konta | Doładowanie kodem", rows(list(featured)));

		// another deal type shows that deal's categories, now from the cached data
		DataPlanManager.getInst().setDealType(c, 1);
		// A fresh main screen is built, so the categories come from the cached feed for deal type
		// 1 and not from the earlier screen's adapter.
		assertEquals("Polecane | Pakiety internetowe (na kartę) | Roaming (na kartę)", rows(list(servicesPage(true))));
	}

	@Test
	public void feedIsCachedAndANewProviderReadsItBack() throws Exception {
		servicesPage(true);
		File cache = c.getCacheDir();
		assertTrue(new File(cache, "services.cache").isFile());
		for (String pic : new String[] { "f1_pic", "f2_pic", "f3_pic" })
			assertTrue(pic, new File(cache, pic).length() > 0);

		// With the feed unreachable and the app state reset, the new provider can only get its
		// data and the three pictures from the cache files checked above.
		Config.SERVICES_URL = "http://127.0.0.1:9/none.xml";
		TestSupport.resetAppState();
		CmdAllData data = ServicesProvider.getInst().getData(c);
		assertNotNull(data);
		assertEquals("Roaming (firma)", data.plus_business.categories.get(1).name);
		assertEquals(3, ServicesProvider.getInst().featuredBitmaps.size());
	}

	@Test
	public void aFeedThatCannotBeFetchedLeavesThePageEmpty() throws Exception {
		Config.SERVICES_URL = "http://127.0.0.1:9/none.xml";
		MainViewPager a = servicesPage(false);
		// A failed fetch may leave the adapter unset or empty, so either counts as an empty page.
		assertTrue(list(a).getAdapter() == null || list(a).getAdapter().getCount() == 0);
		assertNull(ServicesProvider.getInst().getData(a));
	}

	private static AlertDialog tapButton(ActivityServicesList s, int row, int button) {
		ListView l = list(s);
		View v = l.getAdapter().getView(row, null, l);
		// The button must be visible before it is clicked, so a hidden button fails here and does
		// not pass silently.
		assertEquals(View.VISIBLE, v.findViewById(button).getVisibility());
		v.findViewById(button).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive click may post its work to the main looper; idling it runs that work before
		// the SMS or intent is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String lastSms() {
		// Only the last sent message is read, so each command is checked right after it is sent.
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		return p.getDestinationAddress() + ": " + p.getText();
	}

	@Test
	public void commandsSendTheirSmsOrDialTheirUssd() throws Exception {
		servicesPage(true);
		// The PK5 code "1234" is set before the commands run; it is appended only when a dialog
		// option is checked, as the expected texts show.
		Config.setPK5("1234", c);
		ActivityServicesList internet = Robolectric.buildActivity(ActivityServicesList.class,
				new Intent(c, ActivityServicesList.class).putExtra(ActivityServicesList.SERVICE_INDX, 1)).setup().get();

		// Row 0 is an SMS command: enable sends to 8081, disable to 8083 and status to 8082, each
		// with the same keyword.
		AlertDialog d = tapButton(internet, 0, R.id.btn_enable);
		confirm(d);
		assertEquals("8081: DZIEN", lastSms());
		d = tapButton(internet, 0, R.id.btn_enable);
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(true);
		confirm(d);
		assertEquals("8081: DZIEN WSZYSCY 1234", lastSms());
		d = tapButton(internet, 0, R.id.btn_enable);
		((CheckBox) d.findViewById(R.id.checkBox2)).setChecked(true);
		((EditText) d.findViewById(R.id.number)).setText("600100200");
		confirm(d);
		assertEquals("8081: DZIEN NUMER 600100200 1234", lastSms());
		confirm(tapButton(internet, 0, R.id.btn_disable));
		assertEquals("8083: DZIEN", lastSms());
		tapButton(internet, 0, R.id.btn_status); // sent at once, with no dialog to confirm
		assertEquals("8082: DZIEN", lastSms());

		ActivityServicesList roaming = Robolectric.buildActivity(ActivityServicesList.class,
				new Intent(c, ActivityServicesList.class).putExtra(ActivityServicesList.SERVICE_INDX, 2)).setup().get();
		assertEquals("Włączyć roaming?", ((TextView) tapButton(roaming, 0, R.id.btn_enable).findViewById(android.R.id.message)).getText());
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("8090: ROAMING", lastSms());

		tapButton(internet, 1, R.id.btn_status);
		// Row 1 is a USSD command; status dials without a dialog, and '#' appears as %23 in the
		// tel: URI.
		assertEquals("tel:*111*0%23", shadowOf(internet).getNextStartedActivity().getDataString());
		confirm(tapButton(internet, 1, R.id.btn_disable));
		Intent call = shadowOf(internet).getNextStartedActivity();
		// Disable goes through the confirmation dialog and then starts a call intent.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:*111*2%23", call.getDataString());

		ActivityServicesList featured = Robolectric.buildActivity(ActivityServicesList.class,
				new Intent(c, ActivityServicesList.class).putExtra(ActivityServicesList.SERVICE_INDX, 0)).setup().get();
		// The number typed into the dialog of featured row 2 is placed inside the USSD code,
		// giving *125*5555#.
		d = tapButton(featured, 2, R.id.btn_enable);
		((EditText) d.findViewById(R.id.number)).setText("5555");
		confirm(d);
		assertEquals("tel:*125*5555%23", shadowOf(featured).getNextStartedActivity().getDataString());
	}

	@Test
	public void mainPageShowsTheFeaturedServicesAndATapOpensTheirDialog() throws Exception {
		final MainViewPager a = servicesPage(true);
		a.mViewPager.setCurrentItem(0);
		// The icons load in the background, so the test waits for the third image to become a
		// bitmap before reading titles and sizes.
		TestSupport.waitFor("featured icons", () -> ((ImageView) a.findViewById(R.id.service_3_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals("Internet 1 GB", ((TextView) a.findViewById(R.id.service_1_title)).getText());
		assertEquals("Stan konta", ((TextView) a.findViewById(R.id.service_2_title)).getText());
		assertEquals("Doładuj", ((TextView) a.findViewById(R.id.service_3_title)).getText());
		assertEquals(48, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.service_1_image)).getDrawable()).getBitmap().getWidth());

		// Tapping a featured icon opens the command dialog with the display name shown, and
		// confirming it sends the command's SMS.
		a.findViewById(R.id.service_1_image).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TextView name = (TextView) d.findViewById(R.id.textView_dispName);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals("Pakiet internetowy 1 GB (abonament)", name.getText());
		assertEquals("Dodatkowy 1 GB transferu na 30 dni.", ((TextView) d.findViewById(R.id.textView_description)).getText());
		confirm(d);
		assertEquals("8080: NET1GB", lastSms());
	}
}
