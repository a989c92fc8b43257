/*
 * Thin wrappers over android.util.Log that add the StreamAd. prefix to every tag, so one logcat
 * filter catches all of this code's output.
 */
package com.qq.e.comm.plugin.stream.tools;

import android.util.Log;

public class AdLog {
    private static final String PREFIX = "StreamAd.";

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
