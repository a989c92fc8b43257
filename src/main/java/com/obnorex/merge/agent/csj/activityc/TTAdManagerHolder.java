package com.obnorex.merge.agent.csj.activityc;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the SDK once with the app id and hands out its ad manager.
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    /**
     * Throws until init has run once, so init must come first.
     */
    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context, String appId) {
        // Only the first call starts the SDK; an app id passed later is ignored.
        if (!sInit) {
            TTAdSdk.init(context, appId);
            sInit = true;
        }
    }
}
