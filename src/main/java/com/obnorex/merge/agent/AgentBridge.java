package com.obnorex.merge.agent;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per ad type, the agents in the order the game registered them, and decides which agent
 * caches or shows next: an agent that failed gets one more try, then the next agent of that type
 * takes over, and at the end of the list the bridge stops.
 */
public class AgentBridge {
    public static final String INTERSTITIAL = "Interstitial";
    public static final String REWARD_VIDEO = "RVideo";
    public static final String BANNER = "Banner";
    public static final String SPLASH = "Splash";

    /**
     * LinkedHashMap keeps the order of each type's first registration, and cacheAd() walks types
     * in that order.
     */
    private static final Map<String, List<Agent>> agents = new LinkedHashMap<>();
    /** Per type, the agent whose show is still waiting for its resetTryShow. */
    private static final Map<String, Agent> showing = new LinkedHashMap<>();
    private static FrameLayout bannerContainer;
    /**
     * Kept so that the next showBanner or hideBanner can stop the agent that showed the last
     * banner.
     */
    private static CacheAdUtil bannerAgent;

    private static class Agent {
        final String name;
        final CacheAdUtil util;
        final JSONObject config;

        Agent(String name, CacheAdUtil util, JSONObject config) {
            this.name = name;
            this.util = util;
            this.config = config;
        }
    }

    /**
     * Adds an agent for the ad type under the name it reports with, and initialises it with its
     * config (appId, appKey, codeId, adSid, orientation, positionName).
     */
    public static void register(String type, String name, CacheAdUtil util, JSONObject config) {
        // Registering the same name twice appends a second entry; name lookups find only the
        // first.
        List<Agent> list = agents.get(type);
        if (list == null) {
            list = new ArrayList<>();
            agents.put(type, list);
        }
        list.add(new Agent(name, util, config));
        util.init(config);
    }

    /**
     * Caches each registered type with its first agent that has no cache of it.
     */
    public static void cacheAd() {
        for (Map.Entry<String, List<Agent>> entry : agents.entrySet()) {
            // The break limits each call to one agent per type. When every agent of a type has a
            // cache, nothing is asked.
            for (Agent agent : entry.getValue()) {
                if (!hasCache(entry.getKey(), agent.util)) {
                    cache(entry.getKey(), agent);
                    break;
                }
            }
        }
    }

    /**
     * The agent failed to cache the type: it tries once more, then the next agent takes over.
     */
    public static void cacheAd(String name, String type) {
        List<Agent> list = agents.get(type);
        int index = indexOf(list, name);
        // An unknown type or name ends up here, since indexOf gives -1 for a null list.
        if (index < 0) {
            LogInfo.error("no " + type + " agent " + name);
            return;
        }
        Agent agent = list.get(index);
        // Three agents A, B and C: A fails, so A retries; A fails again, so B caches. B's own flag
        // then decides whether B retries before C.
        if (!agent.util.getTryCache()) {
            agent.util.setTryCache(true);
            LogInfo.info("retry cache " + type + " with " + name);
            cache(type, agent);
        } else if (index + 1 < list.size()) {
            LogInfo.info("cache " + type + " with next agent " + list.get(index + 1).name);
            cache(type, list.get(index + 1));
        } else {
            LogInfo.info("no agent left to cache " + type);
        }
    }

    public static void resetTryCache(String name, String type) {
        List<Agent> list = agents.get(type);
        int index = indexOf(list, name);
        if (index >= 0) {
            list.get(index).util.setTryCache(false);
        }
    }

    public static void resetTryShow(String name, String type) {
        List<Agent> list = agents.get(type);
        int index = indexOf(list, name);
        if (index >= 0) {
            list.get(index).util.setTryShow(false);
            // Clears the pending show for the type even when a different agent of that type was
            // the one pending.
            showing.remove(type);
        }
    }

    public static void showSplash(String positionName) {
        Agent agent = nextToShow(SPLASH);
        if (agent != null) {
            agent.util.showSplash(withPosition(agent.config, positionName));
        }
    }

    /**
     * Shows a banner in a new container added to rootView; an earlier banner is taken down and
     * stopped first, as hideBanner does.
     */
    public static void showBanner(String positionName, ViewGroup rootView) {
        // Picked before hideBanner, so a pending unconfirmed banner show counts as failed and
        // hands back.
        Agent agent = nextToShow(BANNER);
        // Must run before the new show: the old and new agent can be one instance, and
        // destroyBanner afterwards would stop the new banner. This also runs when no agent is
        // left.
        hideBanner();
        if (agent != null) {
            bannerAgent = agent.util;
            // Needs SdkInfo.setActivity to have been called first.
            bannerContainer = new FrameLayout(SdkInfo.getActivity());
            rootView.addView(bannerContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            agent.util.showBanner(withPosition(agent.config, positionName), rootView, bannerContainer);
        }
    }

    /**
     * Removes the banner container and stops the agent that showed the banner.
     */
    public static void hideBanner() {
        removeBannerContainer();
        if (bannerAgent != null) {
            bannerAgent.destroyBanner();
            bannerAgent = null;
        }
    }

    public static void adClose(String type) {
        LogInfo.info(type + " ad closed");
    }

    /**
     * A call while an agent's show of the type is still unconfirmed means that show failed: the
     * agent tries once more, then the next agent takes over. Otherwise the first agent shows.
     */
    private static Agent nextToShow(String type) {
        // A call while an agent's show is still pending counts as a failure. With agents X and Y
        // and no resetTryShow: first call X, second call X again, third call Y, fourth call null.
        List<Agent> list = agents.get(type);
        if (list == null || list.isEmpty()) {
            LogInfo.error("no " + type + " agent");
            return null;
        }
        Agent failed = showing.get(type);
        Agent next = list.get(0);
        if (failed != null) {
            // failed always came from this list, so index is at least 0.
            int index = list.indexOf(failed);
            if (!failed.util.getTryShow()) {
                failed.util.setTryShow(true);
                next = failed;
            } else if (index + 1 < list.size()) {
                next = list.get(index + 1);
            } else {
                LogInfo.info("no agent left to show " + type);
                showing.remove(type);
                return null;
            }
        }
        // Stays pending until resetTryShow for the type; the next agent's tryShow is not cleared
        // here.
        showing.put(type, next);
        LogInfo.info("show " + type + " with " + next.name);
        return next;
    }

    private static void removeBannerContainer() {
        // Also copes with a container that was already detached by other code.
        if (bannerContainer != null && bannerContainer.getParent() != null) {
            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
        }
        bannerContainer = null;
    }

    private static int indexOf(List<Agent> list, String name) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).name.equals(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static boolean hasCache(String type, CacheAdUtil util) {
        switch (type) {
            case INTERSTITIAL:
                return util.hasInterstitialCache();
            case REWARD_VIDEO:
                return util.hasRewardVideoCache();
            case BANNER:
                return util.hasBannerCache();
            default:
                // a splash is loaded when it is shown
                return true;
        }
    }

    /**
     * Splash falls to default and is never cached here; it loads when shown.
     */
    private static void cache(String type, Agent agent) {
        LogInfo.info("cache " + type + " with " + agent.name);
        switch (type) {
            case INTERSTITIAL:
                agent.util.cacheInterstitialAd(agent.config);
                break;
            case REWARD_VIDEO:
                agent.util.cacheRewardVideo(agent.config);
                break;
            case BANNER:
                agent.util.cacheBanner(agent.config);
                break;
            default:
                break;
        }
    }

    private static JSONObject withPosition(JSONObject config, String positionName) {
        try {
            // The copy keeps positionName out of the stored config. If parsing fails, the stored
            // config is used with its own positionName.
            return new JSONObject(config.toString()).put("positionName", positionName);
        } catch (JSONException e) {
            return config;
        }
    }
}
