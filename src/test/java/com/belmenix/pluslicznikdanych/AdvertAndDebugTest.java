/*
 * Checks the advert banner on the main screen and the debug log fragment. Online, the banner page
 * is loaded on the UI thread with one numeric token in its links. Advertiser links leave for an
 * outside viewer, other links stay in the WebView, and a load error hides the banner. Offline, the
 * banner is hidden from the start. The debug log shows totals, plan usage and one line per stored
 * row.
 */
package com.belmenix.pluslicznikdanych;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belmenix.pluslicznikdanych.common.ActivityDebug;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The advert banner and the debug log (hosted here since the app has no host for it). */
@RunWith(RobolectricTestRunner.class)
public class AdvertAndDebugTest {

	private static final long MB = 1024 * 1024;
	private Context c;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAppState();
		c = RuntimeEnvironment.getApplication();
		// Marking the wizard as done keeps the first-run setup screen from opening over the main
		// screen.
		Config.setWizzardLaunchedStatusTrue(c);
	}

	private MainViewPager launch() throws Exception {
		MainViewPager a = Robolectric.buildActivity(MainViewPager.class).setup().get();
		// The app's background threads are joined before any check reads what they set.
		TestSupport.joinAppThreads();
		return a;
	}

	/** Tells whether the banner was loaded on the UI thread, as a WebView must be. */
	@Implements(WebView.class)
	public static class UiThreadWebView extends ShadowWebView {
		static boolean loadedOnUiThread;

		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			// Catches a WebView load made off the main looper; the real shadow still records the
			// load for the test to read.
			loadedOnUiThread = Looper.myLooper() == Looper.getMainLooper();
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = UiThreadWebView.class)
	public void onlineTheBannerLoadsOneTokenAndSendsAdvertiserLinksOut() throws Exception {
		TrafficCountingTest.connect(c, ConnectivityManager.TYPE_MOBILE, false, "internet");
		MainViewPager a = launch();
		WebView wv = (WebView) a.findViewById(R.id.web_engine);
		assertTrue(UiThreadWebView.loadedOnUiThread);
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(wv).getLastLoadDataWithBaseURL();
		// The second find proves that a second link carries a token at all, and the two tokens
		// must be equal.
		Matcher m = Pattern.compile("token=(\\d+)").matcher(load.data);
		assertTrue(m.find());
		String token = m.group(1);
		assertTrue(m.find());
		assertEquals("click and image links carry one token", token, m.group(1));
		long t = Long.parseLong(token);
		// Only the token's range is checked, not any one value.
		assertTrue(t >= 2000000002L && t <= 5999999999L);

		WebViewClient client = shadowOf(wv).getWebViewClient();
		// True means the client handled the link itself; the ACTION_VIEW activity it starts is
		// found by skipping the other activities the launch started.
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://advertiser.adserwer.plus.pl/wap/click/561?token=" + token));
		Intent out = shadowOf(a).getNextStartedActivity();
		while (!Intent.ACTION_VIEW.equals(out.getAction()))
			out = shadowOf(a).getNextStartedActivity();
		assertTrue(out.getDataString().contains("advertiser.adserwer"));
		// Any other link returns false and stays in the banner's WebView.
		assertFalse(client.shouldOverrideUrlLoading(wv, "http://m.plus.pl/oferta"));

		client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "down", "http://m.plus.pl");
		// The banner is hidden outside this call, so its visibility is read only after the app's
		// threads are joined.
		TestSupport.joinAppThreads();
		assertEquals(View.GONE, a.findViewById(R.id.wvLayout).getVisibility());
	}

	@Test
	public void offlineTheBannerIsHidden() throws Exception {
		// No active network counts as offline.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainViewPager a = launch();
		assertEquals(View.GONE, a.findViewById(R.id.wvLayout).getVisibility());
	}

	private static String debugLog() {
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		// The fragment is placed in a bare fragment activity, and pending transactions run at once
		// so that its text view exists before it is read.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ActivityDebug()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return ((TextView) host.findViewById(R.id.log_text)).getText().toString();
	}

	@Test
	public void debugLogShowsPlanUsageAndEveryStoredRow() throws Exception {
		String log = debugLog();
		// With no rows, every WiFi, home and roaming pair reads zero.
		assertTrue("an empty database: " + log, log.contains("WiFi: 0 0 MobileHome: 0 0 MobileRoam: 0 0"));
		TestSupport.deviceRow(c, 0, "internet", 200 * MB, 0, 0);
		TestSupport.deviceRow(c, 0, "roaming", 0, 0, 100 * MB);
		log = debugLog();
		// 200 MB at home plus 100 MB roaming make 300 MB of mobile use; against the default 500 MB
		// package that is 300 / 500 = 0.6.
		assertTrue(log, log.contains("TotalMobile: 300.0 MB"));
		assertTrue(log, log.contains("TotalMobileRoam: 100.0 MB"));
		assertTrue(log, log.contains("Data plan package: 500.0 MB"));
		assertTrue(log, log.contains("UsagePercentage: 0.6"));
		// Splitting on the APN label gives one more part than there are rows, so two rows give
		// three parts.
		assertEquals(2, log.split(" APN: ").length - 1);
		assertTrue(log, log.contains("mobileHome: 200.0 MB 0 mobileRoam: 0 0 TotState: 0 0 MobState: 0 0 APN: internet"));
	}
}
