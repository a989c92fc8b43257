/*
 * Keeps one shared map of counters keyed by event and adSid joined by a colon, such as "show:A".
 * Each count method adds one and logs the new total, and the show and click counts also log the
 * position. Every read and write of the map runs synchronized on the single instance.
 */
package com.obnorex.merge.manager;

import com.obnorex.merge.util.LogInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the requests, fills, shows and clicks that the agents report, per adSid.
 */
public class AdOperateManager {
    public static final String REQUEST = "request";
    public static final String FILL = "fill";
    public static final String SHOW = "show";
    public static final String CLICK = "click";

    private static final AdOperateManager instance = new AdOperateManager();
    private final Map<String, Integer> counts = new HashMap<>();

    public static AdOperateManager getInstance() {
        return instance;
    }

    public void countRequest(String adSid) {
        count(REQUEST, adSid);
    }

    public void countFill(String adSid) {
        count(FILL, adSid);
    }

    public void countShow(String positionName, String adSid) {
        LogInfo.info("ad show at " + positionName);
        count(SHOW, adSid);
    }

    public void countClick(String positionName, String adSid) {
        LogInfo.info("ad click at " + positionName);
        count(CLICK, adSid);
    }

    /**
     * How often the event (REQUEST, FILL, SHOW or CLICK) was reported for the adSid.
     */
    public synchronized int getCount(String event, String adSid) {
        Integer count = counts.get(event + ":" + adSid);
        // A key that has never been counted returns 0.
        return count == null ? 0 : count;
    }

    private synchronized void count(String event, String adSid) {
        // count calls getCount while it already holds the same lock, which Java allows because the
        // lock is reentrant; for example, the third fill for sid A stores 3 under "fill:A".
        counts.put(event + ":" + adSid, getCount(event, adSid) + 1);
        LogInfo.info(event + " " + adSid + ": " + getCount(event, adSid));
    }
}
