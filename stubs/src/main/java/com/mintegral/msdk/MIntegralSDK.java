/* Stand-in for the ad network SDK com.mintegral.msdk (an outside ad service): only the members the agents
 * call, serving the ads that MIntegralSDK.stock gave it. */
package com.mintegral.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MIntegralSDK {
    private static final Map<String, List<Object[]>> stock = new HashMap<>();
    /** Where the SDK's answers come from: later, on the main thread. */
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /**
     * This stub's init does nothing; the real Mintegral SDK initializes itself here.
     */
    public void init(Map<String, String> config, Context context) {
    }

    /**
     * Stand-in only: puts one video ad up for the unit id, with the reward it pays on a complete
     * view; each load takes one, and a load that finds none fails.
     */
    public static synchronized void stock(String unitId, String rewardName, float rewardAmount) {
        List<Object[]> list = stock.get(unitId);
        if (list == null) {
            list = new ArrayList<>();
            stock.put(unitId, list);
        }
        list.add(new Object[]{rewardName, rewardAmount});
    }

    /** The reward name and amount of the next stocked ad for the unit id, or null. */
    public static synchronized Object[] take(String unitId) {
        List<Object[]> list = stock.get(unitId);
        return list == null || list.isEmpty() ? null : list.remove(0);
    }
}
