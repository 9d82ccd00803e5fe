/*
 * Starts the app the way the launcher does and checks what the first run shows. After launch, each
 * page button is tapped in turn; the test checks which button shows the selected art, saves a
 * screenshot, and then checks Back. With per-app stats the screen has three pages and the
 * data-plan wizard opens. Without them it has two pages, and the middle button is gone.
 */
package com.belmenix.pluslicznikdanych;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app from its launcher entry as Android does, waits for the first-run
 * scan, visits every page with a screenshot of each under target/screens/, and prints the main page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAppState();
		TestSupport.serveFeed();
	}

	/** Starts whatever activity the manifest registers for MAIN/LAUNCHER. */
	static MainViewPager launch() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent launcher = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		// The component's class is loaded by name, so the test follows whatever the manifest
		// declares; the cast then requires that class to be MainViewPager.
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		final MainViewPager a = (MainViewPager) Robolectric.buildActivity(cls, launcher).setup().get();
		// The pager's adapter being set marks the end of the first-run scan.
		TestSupport.waitFor("first-run scan", () -> a.mViewPager.getAdapter() != null);
		return a;
	}

	private static void checkPages(MainViewPager a, int pages, String shotPrefix) throws Exception {
		ViewPager pager = a.mViewPager;
		assertEquals(pages, pager.getAdapter().getCount());
		assertEquals(pages == 3 ? View.VISIBLE : View.GONE, a.findViewById(R.id.btn_2).getVisibility());
		// With two pages the middle button is hidden, so page 0 maps to the first button and page
		// 1 to the third.
		int[] buttons = pages == 3 ? new int[] { R.id.btn_1, R.id.btn_2, R.id.btn_3 } : new int[] { R.id.btn_1, R.id.btn_3 };
		for (int page = 0; page < pages; page++) {
			a.findViewById(buttons[page]).performClick();
			TestSupport.waitFor("page " + page, () -> true);
			assertEquals(page, pager.getCurrentItem());
			for (int b : buttons) {
				// the selected button shows its "selected" art, the others their default art
				int res = shadowOf(a.findViewById(b).getBackground()).getCreatedFromResId();
				String name = a.getResources().getResourceEntryName(res);
				assertEquals(name, b == buttons[page], name.contains("_selected_"));
			}
			System.out.println("screenshot: " + TestSupport.screenshot(a, shotPrefix + "page" + page).getPath());
		}
		// Back on a later page returns to page 0; on page 0 the first Back only asks for another
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(0, pager.getCurrentItem());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
	}

	@Test
	public void launchWithPerAppStatsShowsThreePagesAndStartsTheWizard() throws Exception {
		// Non-zero counters for this app's UID make per-app stats count as supported.
		TestSupport.UidTrafficStats.rx.put(Process.myUid(), 1000L);
		TestSupport.UidTrafficStats.tx.put(Process.myUid(), 1000L);
		MainViewPager a = launch();
		assertTrue(com.belmenix.pluslicznikdanych.Config.getAppStatsStatus(a));

		Intent wizard = shadowOf(a).getNextStartedActivity();
		// Any other activities that the first run starts are skipped until the data-plan setup
		// screen turns up.
		while (wizard != null && !ActivityDataPlanSetup.class.getName().equals(wizard.getComponent().getClassName()))
			wizard = shadowOf(a).getNextStartedActivity();
		// The setup screen must carry the wizard marker so that it runs as a first-run step.
		assertTrue("the first run opens the data-plan wizard", wizard != null
				&& wizard.getBooleanExtra(com.belmenix.pluslicznikdanych.Config.CONFIG_WIZZARD_TYPE, false));

		checkPages(a, 3, "");
		final TextView sentence = (TextView) a.findViewById(R.id.tv_header_transfer_count);
		// The usage sentence and the featured services fill in after the launch, so each is waited
		// for before it is printed.
		TestSupport.waitFor("plan usage", () -> sentence.getText().length() > 0);
		System.out.println("main page: " + sentence.getText());
		final TextView featured = (TextView) a.findViewById(R.id.service_1_title);
		TestSupport.waitFor("featured services", () -> featured.getText().length() > 0);
		System.out.println("featured: " + featured.getText() + " | " + ((TextView) a.findViewById(R.id.service_2_title)).getText()
				+ " | " + ((TextView) a.findViewById(R.id.service_3_title)).getText());
		System.out.println("plan bar: " + ((TextView) a.findViewById(R.id.caption_left)).getText() + " | "
				+ ((TextView) a.findViewById(R.id.caption_right)).getText());
	}

	@Test
	public void launchWithoutPerAppStatsShowsTwoPages() throws Exception {
		MainViewPager a = launch();
		// With no UID counters set, the stored answer is false and only two pages are checked.
		assertFalse(com.belmenix.pluslicznikdanych.Config.getAppStatsStatus(a));
		checkPages(a, 2, "nostats-");
	}
}
