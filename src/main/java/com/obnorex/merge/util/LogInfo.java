/*
 * Sends info and error messages to Android's log under the single tag merge_ad.
 */
package com.obnorex.merge.util;

import android.util.Log;

public class LogInfo {
    private static final String TAG = "merge_ad";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
