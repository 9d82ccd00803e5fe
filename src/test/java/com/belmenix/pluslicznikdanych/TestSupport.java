package com.belmenix.pluslicznikdanych;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.TrafficStats;
import android.os.Looper;
import android.view.View;

import com.belmenix.pluslicznikdanych.common.AppTrafficListProvider;
import com.belmenix.pluslicznikdanych.common.CurrentConnection;
import com.belmenix.pluslicznikdanych.dataprovider.DataProvider;
import com.belmenix.pluslicznikdanych.services.ServicesProvider;
import com.belmenix.pluslicznikdanych.trafficData.TrafficAlarmManager;
import com.belmenix.utils.ui.N7Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Shared test plumbing: state reset between tests, waiting for the app's threads, screenshots. */
public class TestSupport {

	/** The app's singletons and statics outlive a Robolectric test; each test starts from none. */
	public static void resetAppState() throws Exception {
		// Each getInst-style accessor rebuilds its singleton on next use, so nulling these fields
		// gives every test a fresh instance and database handle.
		clear(TrafficManager.class, "inst");
		clear(DataProvider.class, "inst");
		clear(ServicesProvider.class, "instance");
		clear(AppTrafficListProvider.class, "inst");
		clear(TrafficAlarmManager.class, "inst");
		clear(DataPlanManager.class, "inst");
		clear(N7Toast.class, "mCallerToast");
		// Plain statics are reset by value, because the tick count and APN strings would otherwise
		// carry over from an earlier test.
		PeriodicChecker.counter = 0;
		CurrentConnection.currentAPN = "";
		CurrentConnection.previousAPN = "";
		Config.APP_STATS_SUPPORTED = false;
		// restoreDefaults resets only the base shadow's counters; the per-UID maps belong to this
		// class, so they are cleared below.
		ShadowTrafficStats.restoreDefaults();
		UidTrafficStats.rx.clear();
		UidTrafficStats.tx.clear();
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// A null target works because the field is static; a final field would make this throw.
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds; the app's worker threads post back to it. */
	public static void waitFor(String what, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		// A hard 10-second deadline, so a condition that never holds fails the test instead of
		// hanging it.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// Queued main-looper work runs first, then the sleep gives worker threads time before
			// the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A final idle runs whatever the last step posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's own worker threads, which all run at the lowest priority. */
	public static void joinAppThreads() throws Exception {
		// Three rounds, because a joined thread can post work whose idle starts further
		// low-priority threads.
		for (int round = 0; round < 3; round++) {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t != Thread.currentThread() && t.getPriority() == Thread.MIN_PRIORITY)
					t.join(10000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the services the app started, as Android would, and waits for their work. */
	public static void runStartedServices() throws Exception {
		android.content.Intent i;
		// Drains every queued start, but only TrafficService is created and run; other services
		// are consumed and dropped.
		while ((i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (TrafficService.class.getName().equals(i.getComponent().getClassName()))
				org.robolectric.Robolectric.buildService(TrafficService.class, i).create().startCommand(0, 1);
			joinAppThreads();
		}
	}

	/** Draws the activity's whole window into a PNG under target/screens/. */
	public static File screenshot(Activity a, String name) throws Exception {
		View decor = a.getWindow().getDecorView();
		// Advancing the clock one second lets delayed posts such as scrolls and animations run
		// before drawing.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// createBitmap throws on a zero size, so the window must already be laid out.
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// the first pass lets a page scroll that has run its time settle, the second draws it
		decor.draw(new Canvas(b));
		decor.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/**
	 * Serves stubs/ (the stand-in services feed and its icons) where Config.SERVICES_URL points;
	 * one server for the whole run, kept where every test class's class loader finds it.
	 */
	public static void serveFeed() throws Exception {
		// System properties are shared by every test class loader, unlike this class's statics, so
		// only one server binds the port.
		synchronized (System.getProperties()) {
			if (System.getProperties().get("stubs.feed") == null)
				System.getProperties().put("stubs.feed", startFeed());
		}
	}

	private static Object startFeed() throws Exception {
		java.net.URL url = new java.net.URL(Config.SERVICES_URL);
		// Binds the host and port of Config.SERVICES_URL, so that address must be local and free;
		// a backlog of 0 takes the system default.
		com.sun.net.httpserver.HttpServer feed = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(url.getHost(), url.getPort()), 0);
		feed.createContext("/", exchange -> {
			// Request paths map straight onto files under stubs/.
			File f = new File("stubs", exchange.getRequestURI().getPath());
			byte[] body = f.isFile() ? java.nio.file.Files.readAllBytes(f.toPath()) : new byte[0];
			exchange.getResponseHeaders().set("Content-Type", f.getName().endsWith(".xml") ? "text/xml" : "application/octet-stream");
			// A length of -1 tells HttpServer there is no body; that covers both a missing file,
			// which gets 404, and an empty file, which gets 200.
			exchange.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		feed.start();
		return feed;
	}

	/** Stands in for the device's per-UID counters, which Robolectric does not have. */
	@Implements(TrafficStats.class)
	public static class UidTrafficStats extends ShadowTrafficStats {
		public static final Map<Integer, Long> rx = new HashMap<Integer, Long>();
		public static final Map<Integer, Long> tx = new HashMap<Integer, Long>();

		@Implementation
		protected static long getUidRxBytes(int uid) {
			// A UID without an entry reads as UNSUPPORTED, as on a device without per-UID stats.
			return rx.containsKey(uid) ? rx.get(uid) : TrafficStats.UNSUPPORTED;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return tx.containsKey(uid) ? tx.get(uid) : TrafficStats.UNSUPPORTED;
		}
	}

	/**
	 * Robolectric has no native expat behind android.util.Xml.parse; the JDK's SAX parser stands in
	 * for the device's.
	 */
	@Implements(android.util.Xml.class)
	public static class JdkXml {
		@Implementation
		protected static void parse(java.io.InputStream in, android.util.Xml.Encoding encoding, org.xml.sax.ContentHandler handler)
				throws Exception {
			javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
			// The handler gets namespace URIs and local names.
			factory.setNamespaceAware(true);
			org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			org.xml.sax.InputSource source = new org.xml.sax.InputSource(in);
			// Enum names become charset names, for example UTF_8 to "UTF-8" and ISO_8859_1 to
			// "ISO-8859-1".
			source.setEncoding(encoding.name().replace('_', '-'));
			reader.parse(source);
		}
	}

	/** A launcher entry of another installed app. */
	public static android.content.pm.ResolveInfo resolveInfo(String pckg) {
		android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = pckg;
		ri.activityInfo.name = pckg + ".Main";
		ri.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pckg;
		// The label is the last package segment, so "com.example.browser" becomes "browser".
		ri.nonLocalizedLabel = pckg.substring(pckg.lastIndexOf('.') + 1);
		return ri;
	}

	/** The next activity the given one started of the given class, skipping others. */
	public static android.content.Intent nextStarted(android.app.Activity a, Class<?> cls) {
		android.content.Intent i;
		// Skipped intents are consumed and cannot be fetched again.
		while ((i = shadowOf(a).getNextStartedActivity()) != null)
			if (cls.getName().equals(i.getComponent().getClassName()))
				return i;
		throw new AssertionError("no " + cls.getSimpleName() + " started");
	}

	/** Stores a device row for the given day (0 is today); its sums not named stay 0. */
	public static void deviceRow(android.content.Context c, int daysAgo, String apn, long homeRx, long homeTx, long roamRx) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.add(java.util.Calendar.DATE, -daysAgo);
		com.belmenix.pluslicznikdanych.trafficData.DeviceReport r = new com.belmenix.pluslicznikdanych.trafficData.DeviceReport();
		r.timestamp = com.belmenix.pluslicznikdanych.common.Utils.makeTimestamp(cal);
		r.mobileApn = apn;
		r.mobileHomeRxSum = homeRx;
		r.mobileHomeTxSum = homeTx;
		r.mobileRoamRxSum = roamRx;
		// All counter states are 0, so the row holds sums only.
		r.totalRxState = r.totalTxState = r.mobileRxState = r.mobileTxState = 0;
		TrafficManager.getInst(c).getDataBase().insertDeviceReport(r);
	}
}
