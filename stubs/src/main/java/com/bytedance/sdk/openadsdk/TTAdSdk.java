/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TTAdSdk {
    private static TTAdManager manager;
    private static final Map<String, List<Object>> stock = new HashMap<>();

    /**
     * The context and app id are ignored here; the SDK uses them to set itself up.
     */
    public static void init(Context context, String appId) {
        manager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    /**
     * Stand-in only: puts ads (TTFeedAd, TTRewardVideoAd, TTFullScreenVideoAd or TTSplashAd) up
     * for the code id; each load takes what it asks for, and a load that finds none fails.
     */
    public static synchronized void stock(String codeId, Object... ads) {
        List<Object> list = stock.get(codeId);
        if (list == null) {
            list = new ArrayList<>();
            stock.put(codeId, list);
        }
        for (Object ad : ads) {
            list.add(ad);
        }
    }

    static synchronized <T> List<T> take(String codeId, Class<T> type, int count) {
        List<T> taken = new ArrayList<>();
        List<Object> list = stock.get(codeId);
        if (list != null) {
            for (Iterator<Object> it = list.iterator(); it.hasNext() && taken.size() < count; ) {
                Object ad = it.next();
                if (type.isInstance(ad)) {
                    taken.add(type.cast(ad));
                    it.remove();
                }
            }
        }
        return taken;
    }
}
