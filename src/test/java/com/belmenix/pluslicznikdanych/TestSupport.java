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
		clear(TrafficManager.class, "inst");
		clear(DataProvider.class, "inst");
		clear(ServicesProvider.class, "instance");
		clear(AppTrafficListProvider.class, "inst");
		clear(TrafficAlarmManager.class, "inst");
		clear(DataPlanManager.class, "inst");
		clear(N7Toast.class, "mCallerToast");
		PeriodicChecker.counter = 0;
		CurrentConnection.currentAPN = "";
		CurrentConnection.previousAPN = "";
		Config.APP_STATS_SUPPORTED = false;
		UidTrafficStats.rx.clear();
		UidTrafficStats.tx.clear();
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds; the app's worker threads post back to it. */
	public static void waitFor(String what, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the activity's whole window into a PNG under target/screens/. */
	public static File screenshot(Activity a, String name) throws Exception {
		View decor = a.getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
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

	/** Stands in for the device's per-UID counters, which Robolectric does not have. */
	@Implements(TrafficStats.class)
	public static class UidTrafficStats extends ShadowTrafficStats {
		public static final Map<Integer, Long> rx = new HashMap<Integer, Long>();
		public static final Map<Integer, Long> tx = new HashMap<Integer, Long>();

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return rx.containsKey(uid) ? rx.get(uid) : TrafficStats.UNSUPPORTED;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return tx.containsKey(uid) ? tx.get(uid) : TrafficStats.UNSUPPORTED;
		}
	}
}
