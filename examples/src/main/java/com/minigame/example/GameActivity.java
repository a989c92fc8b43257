/*
 * Sets up the game screen for the agents. It hands its Activity to SdkInfo and registers six agent
 * fields with AgentBridge under four ad types. Within each type, registration order is the order
 * the bridge tries the agents in, both for caching and for showing. One CacheCSJNativeUtil
 * instance, csj, serves the reward, banner and splash types, and a separate instance handles
 * interstitials.
 */
package com.minigame.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.agent.csj.CacheCSJNativeUtil;
import com.obnorex.merge.agent.csj.CacheCSJVUtil;
import com.obnorex.merge.agent.joomob.CacheJoomobUtil;
import com.obnorex.merge.agent.mtg.CacheMTGUtil;
import com.obnorex.merge.agent.mtg.CacheMTGVUtil;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a game does with the agents: it hands over its Activity, registers the six agents with
 * AgentBridge in the order it prefers them, and starts caching.
 */
public class GameActivity extends Activity {
    /** The feed agent reports as "CSJNative" for interstitials and as "CSJ" for the rest. */
    public final CacheCSJNativeUtil csjNative = new CacheCSJNativeUtil();
    /**
     * csj is registered for three types under "CSJ". Because AgentBridge keeps its retry flags on
     * the CacheAdUtil itself, those flags are shared across the three types.
     */
    public final CacheCSJNativeUtil csj = new CacheCSJNativeUtil();
    public final CacheCSJVUtil csjv = new CacheCSJVUtil();
    public final CacheJoomobUtil joomob = new CacheJoomobUtil();
    public final CacheMTGUtil mtg = new CacheMTGUtil();
    public final CacheMTGVUtil mtgv = new CacheMTGVUtil();
    /**
     * The root view that AgentBridge.showBanner adds its banner container to.
     */
    public FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        setContentView(root);
        // Must come before any banner show, because AgentBridge.showBanner builds its container
        // with SdkInfo.getActivity().
        SdkInfo.setActivity(this);
        // Order within a type sets priority: CSJNative is tried first for interstitials, then
        // CSJV, then MTGV.
        register(AgentBridge.INTERSTITIAL, "CSJNative", csjNative, "feed-interstitial");
        register(AgentBridge.INTERSTITIAL, "CSJV", csjv, "csj-fullscreen");
        register(AgentBridge.INTERSTITIAL, "MTGV", mtgv, "mtg-interstitial");
        register(AgentBridge.REWARD_VIDEO, "CSJ", csj, "csj-reward");
        register(AgentBridge.REWARD_VIDEO, "joomob", joomob, "joomob-reward");
        register(AgentBridge.REWARD_VIDEO, "MTG", mtg, "mtg-reward");
        register(AgentBridge.BANNER, "CSJ", csj, "feed-banner");
        register(AgentBridge.SPLASH, "CSJ", csj, "csj-splash");
    }

    /**
     * Builds each agent's config from its name and codeId. For example, "CSJV" with
     * "csj-fullscreen" gives appId "csjv-app", appKey "csjv-key" and adSid "csj-fullscreen-sid". A
     * JSONException is rethrown unchecked so onCreate does not have to declare it.
     */
    private void register(String type, String name, CacheAdUtil agent, String codeId) {
        try {
            JSONObject config = new JSONObject()
                    .put("appId", name.toLowerCase() + "-app")
                    .put("appKey", name.toLowerCase() + "-key")
                    .put("codeId", codeId)
                    .put("adSid", codeId + "-sid")
                    .put("orientation", 1)
                    .put("positionName", "home");
            AgentBridge.register(type, name, agent, config);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
