package com.qq.e.comm.plugin.util;

import com.qq.e.comm.plugin.model.AdInfo;

public class AdUtil {

    /** True when the ad's order comes from a brand campaign, which shows its own identity label. */
    public static boolean isBrandedAd(AdInfo adInfo) {
        // A null info, a null order or an absent brand key all give false.
        return adInfo != null && adInfo.getOrder() != null && adInfo.getOrder().optBoolean("brand");
    }
}
