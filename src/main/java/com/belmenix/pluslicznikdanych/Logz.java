/*
 * Thin wrappers around android.util.Log that skip any call whose tag or message is null, and that
 * can be silenced by compile-time flags. Two helpers also log Java and native heap sizes in
 * kilobytes.
 */
package com.belmenix.pluslicznikdanych;

import android.os.Debug;
import android.util.Log;

public class Logz {

    /**
     * Both flags are constants, so setting one to false turns every branch it guards into dead
     * code.
     */
    private static final boolean LOG_ENABLED = true;
    private static final boolean STACK_ENABLED = true;
    final static String TAG = "n7commons";
    /**
     * This overload always logs under the fixed tag "@ TEST".
     */
    public static void w(String msg) {
        if (LOG_ENABLED && msg != null)
            Log.w("@ TEST", msg);
    }

    public static void v(String tag, String msg) {
        if (LOG_ENABLED && tag != null && msg != null)
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLED && tag != null && msg != null)
            Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLED && tag != null && msg != null)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLED && tag != null && msg != null)
            Log.e(tag, msg);
    }

    public static void v(String tag, String msg, Throwable t) {
        if (LOG_ENABLED && tag != null && msg != null)
            Log.v(tag, msg, t);
    }

    public static void d(String tag, String msg, Throwable t) {
        if (LOG_ENABLED && tag != null && msg != null)
            Log.d(tag, msg, t);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (LOG_ENABLED && tag != null && msg != null)
            Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (LOG_ENABLED && tag != null && msg != null)
            Log.e(tag, msg, t);
    }

    /**
     * Unlike the log methods, this one does not check t, so a null t throws NullPointerException.
     */
    public static void printStackTrace(Throwable t) {
        if (STACK_ENABLED)
            t.printStackTrace();
    }

    public static void memReport() {
        if (LOG_ENABLED) {
            // totalMemory is the heap the JVM has reserved, not the heap in use. Integer division
            // truncates, so 5,000,000 bytes logs as 4882.
            Log.d("-- Memory Report --", "java / native allocated memory (kB): " + Runtime.getRuntime().totalMemory() / 1024 + " / " + Debug.getNativeHeapAllocatedSize() / 1024);
        }
    }

    /**
     * Produces exactly the same output as memReport.
     */
    public static void printMemoryUsage() {
        if (LOG_ENABLED) {
            Log.d("-- Memory Report --", "java / native allocated memory (kB): " + Runtime.getRuntime().totalMemory() / 1024 + " / " + Debug.getNativeHeapAllocatedSize() / 1024);
        }
    }
}
