package com.obnorex.merge.util;

import android.app.Activity;

/**
 * Holds the game's Activity, which the agents use as their context.
 */
public class SdkInfo {
    /**
     * Static and unset until setActivity is called, so getActivity returns null before that.
     */
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity gameActivity) {
        activity = gameActivity;
    }
}
