/*
 * Base for the agent tests: before each test it empties the static maps and fields that
 * AgentBridge, TTAdSdk, MIntegralSDK, VideoAd and AdOperateManager keep between tests, and then
 * builds a fresh GameActivity. Tests drive the main looper with idle() and later(), put ads in
 * stock before calling cacheAll() or a show call, read request counts with count(), and pass a
 * Recorder to the show calls so they can compare the callbacks it received against an expected
 * list.
 */
package com.obnorex.merge.agent;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mintegral.msdk.MIntegralSDK;
import com.minigame.example.GameActivity;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.manager.AdOperateManager;
import com.uniplay.adsdk.VideoAd;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts each test with a new GameActivity, which registers the six agents as a game does, on
 * empty ad stocks and counts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AgentTestBase {
    /**
     * Built anew by startGame for each test; tests reach the agents it registered through its
     * fields, such as csj, csjNative and root.
     */
    protected GameActivity game;
    /**
     * A single recorder per test instance, so its events list starts empty for each test.
     */
    protected final Recorder recorder = new Recorder();

    /**
     * The resets run before the activity is built, because building GameActivity registers the
     * agents again; reversed, the clear would wipe out the new registrations.
     */
    @Before
    public void startGame() throws Exception {
        ((Map<?, ?>) field(AgentBridge.class, "agents").get(null)).clear();
        ((Map<?, ?>) field(AgentBridge.class, "showing").get(null)).clear();
        field(AgentBridge.class, "bannerContainer").set(null, null);
        field(AgentBridge.class, "bannerAgent").set(null, null);
        ((Map<?, ?>) field(TTAdSdk.class, "stock").get(null)).clear();
        ((Map<?, ?>) field(MIntegralSDK.class, "stock").get(null)).clear();
        ((Map<?, ?>) field(VideoAd.class, "stock").get(null)).clear();
        // The ready flag sits on the VideoAd singleton, not on the class, so it is reset on
        // getInstance() rather than on null.
        field(VideoAd.class, "ready").set(VideoAd.getInstance(), false);
        ((Map<?, ?>) field(AdOperateManager.class, "counts").get(AdOperateManager.getInstance())).clear();
        // setup() runs create, start and resume, so the agents exist once this line returns.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * getDeclaredField finds only fields declared on that exact class and not inherited ones, and
     * setAccessible lets the private static state be read and changed.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs every task queued on the main looper that is already due, without moving the clock
     * forward.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by the given time and runs the tasks that fall due, so
     * timers such as banner refresh or splash timeouts can be tested without real waiting.
     */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Asks every registered agent to cache, then runs the queued callbacks so the loaded ads are
     * in place before the test checks them.
     */
    protected static void cacheAll() {
        AgentBridge.cacheAd();
        idle();
    }

    /**
     * Reads the counter AdOperateManager keeps for an event and an ad sid, for example REQUEST for
     * "feed-interstitial-sid".
     */
    protected static int count(String event, String adSid) {
        return AdOperateManager.getInstance().getCount(event, adSid);
    }

    /** Writes down what the agents tell the game, in order. */
    protected static class Recorder implements InterstitialCallback, RewardVideoCallback {
        /**
         * Filled in callback order; tests compare it against an expected list.
         */
        public final List<String> events = new ArrayList<>();

        public void onAdShow() {
            events.add("show");
        }

        /**
         * onAdClicked and onAdClick both record "click", and onAdClosed and onAdClose both record
         * "close", so the expected lists use the same words whichever callback interface an agent
         * calls.
         */
        public void onAdClicked() {
            events.add("click");
        }

        public void onAdClick() {
            events.add("click");
        }

        public void onAdClosed() {
            events.add("close");
        }

        public void onAdClose() {
            events.add("close");
        }

        public void onVideoComplete() {
            events.add("complete");
        }

        public void onVideoError(int code, String msg) {
            events.add("error");
        }

        public void onReward(String positionName, String rewardName, int rewardAmount) {
            // Records position, amount, then name; onReward("level", "coin", 10) becomes "reward
            // level 10 coin".
            events.add("reward " + positionName + " " + rewardAmount + " " + rewardName);
        }

        public void onFail(String msg) {
            events.add("fail");
        }
    }
}
