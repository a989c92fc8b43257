/*
 * Runs the ad agents end to end under Robolectric. It stocks each ad SDK with ads, serves their
 * images from an AdServer, and builds a GameActivity whose onCreate registers the agents with
 * AgentBridge. It then drives caching, each agent's show, the banner refresh and dislike, the
 * splash window, and the bridge's hand-back once the stock is used up. The main looper only runs
 * when idle() or idleFor is called, so every timed step happens exactly when the test moves the
 * clock. It ends by printing per-sid request, fill, show and click counts from AdOperateManager.
 */
package com.minigame.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mintegral.msdk.MIntegralSDK;
import com.minigame.lib_csj.R;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.csj.activityc.SplashActivity;
import com.obnorex.merge.manager.AdOperateManager;
import com.uniplay.adsdk.VideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.Color;
import java.time.Duration;

import stubs.adserver.AdServer;

/**
 * Runs each agent and the hand-back between them in a GameActivity on the ads it stocks, printing
 * what happened: mvn test -Dtest=AgentExample
 */
@RunWith(RobolectricTestRunner.class)
public class AgentExample {

    /**
     * Set at the start of run() and read by feed(), which puts each feed ad's icon and image on
     * this server.
     */
    private AdServer server;

    @Test
    public void run() throws Exception {
        // The server has to exist before the first feed() call, because every feed ad's icon and
        // image URL comes from server.putImage.
        server = new AdServer();
        TTAdSdk.stock("feed-interstitial", feed("Puzzle Land"), feed("Tower Run"), feed("Farm Days"));
        TTAdSdk.stock("csj-reward", new TTRewardVideoAd(), new TTRewardVideoAd());
        TTAdSdk.stock("csj-fullscreen", new TTFullScreenVideoAd(), new TTFullScreenVideoAd());
        TTAdSdk.stock("feed-banner", feed("Banner One"), feed("Banner Two"), feed("Banner Three"),
                feed("Banner Four"), feed("Banner Five"));
        TTAdSdk.stock("csj-splash", new TTSplashAd(1000, 3000));
        // Stocked under "joomob-app", the appId that GameActivity.register builds by lowercasing
        // the name "joomob" and adding "-app". Stocking it twice gives the caching pass and the
        // later joomob show one ad each.
        VideoAd.stock("joomob-app");
        VideoAd.stock("joomob-app");
        MIntegralSDK.stock("mtg-reward", "gem", 2.9f);
        MIntegralSDK.stock("mtg-interstitial", null, 0);
        MIntegralSDK.stock("mtg-interstitial", null, 0);
        // setup() runs onCreate, which registers and initialises every agent. AgentBridge has no
        // agent lists before this line.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        print("hand-back", "cacheAd() three times fills each type agent by agent");
        // AgentBridge.cacheAd() caches each type with its first agent that has no cache. For
        // rewards the first pass fills CSJ, the second sees CSJ filled and fills joomob, and the
        // third fills MTG; interstitials go CSJNative, CSJV, MTGV the same way. Splash is never
        // cached here because hasCache returns true for it.
        for (int i = 0; i < 3; i++) {
            AgentBridge.cacheAd();
            // Runs whatever loading was posted to the main looper, so the next pass sees this
            // agent's cache and moves on to the next agent instead of asking the same one again.
            idle();
        }
        print("hand-back", "interstitial ready: CSJNative " + game.csjNative.hasInterstitialCache()
                + ", CSJV " + game.csjv.hasInterstitialCache() + ", MTGV " + game.mtgv.hasInterstitialCache());
        print("hand-back", "reward ready: CSJ " + game.csj.hasRewardVideoCache()
                + ", joomob " + game.joomob.hasRewardVideoCache() + ", MTG " + game.mtg.hasRewardVideoCache());

        game.csjNative.showInterstitial("level_end", interstitial("feed interstitial"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rendered feed ad is the first child of native_msg_wrap_ad inside the dialog. The
        // title, source and image views are looked up under it.
        View ad = ((ViewGroup) dialog.findViewById(R.id.native_msg_wrap_ad)).getChildAt(0);
        print("feed interstitial", "dialog shows \"" + ((TextView) ad.findViewById(R.id.tv_listitem_ad_title)).getText()
                + "\" from \"" + ((TextView) ad.findViewById(R.id.tv_listitem_ad_source)).getText() + "\"");
        // loaded() polls because Glide delivers images asynchronously. A plain read right after
        // the show could still find an empty ImageView.
        print("feed interstitial", "icon loaded: " + loaded(ad, R.id.iv_listitem_icon) + ", image loaded: "
                + loaded(ad, R.id.iv_listitem_image));
        // The click comes before the close, so the click callback fires while the dialog is still
        // up and the click is counted for this sid.
        ad.performClick();
        dialog.findViewById(R.id.native_msg_close_icon).performClick();
        idle();
        print("feed interstitial", "dialog showing after close: " + dialog.isShowing()
                + "; next ad rendered from the queue: " + game.csjNative.hasInterstitialCache());

        // Only "CSJ" is registered for banners, so nextToShow picks csj. hideBanner has nothing to
        // remove yet, and the new container becomes the root's only child, index 0.
        AgentBridge.showBanner("home_bottom", game.root);
        idle();
        ViewGroup container = (ViewGroup) game.root.getChildAt(0);
        print("feed banner", "banner shows \"" + bannerTitle(container) + "\", icon loaded: "
                + loaded(container, R.id.app_icon_view));
        // Moves the clock 30 s, so any refresh timer the banner scheduled fires before the title
        // is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        print("feed banner", "30 s later it shows \"" + bannerTitle(container) + "\"");
        // The bridge's hideBanner removes the first container and calls destroyBanner before a new
        // container is added. The root therefore still holds one child, which the child-count
        // check prints.
        AgentBridge.showBanner("home_top", game.root);
        idle();
        // The container has to be fetched again, because the old reference points at the container
        // that was just removed.
        container = (ViewGroup) game.root.getChildAt(0);
        print("feed banner", "a second showBanner shows \"" + bannerTitle(container) + "\" in place of the first: "
                + (game.root.getChildCount() == 1));
        // 89 s rather than 90 keeps the clock just short of a third 30-second mark after this
        // show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        print("feed banner", "89 s later, after one refresh per 30 s, it shows \"" + bannerTitle(container) + "\"");
        container.findViewById(R.id.close_btn).performClick();
        idle();
        Dialog dislike = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) dislike.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        idle();
        print("feed banner", "after dislike the banner container is in the root: " + (container.getParent() != null));

        // game.csj is the same CacheCSJNativeUtil that is registered for rewards, banner and
        // splash under "CSJ". So this reward show uses the instance whose banner was just
        // dismissed.
        game.csj.showRewardVideo("double_coins", reward("CSJ reward"));
        idle();
        print("CSJ reward", "has reward cache after the show: " + game.csj.hasRewardVideoCache());

        // The splash is shown by starting another Activity. Robolectric only records that start,
        // so the recorded intent is taken and SplashActivity is built from it by hand.
        AgentBridge.showSplash("launch");
        Intent intent = shadowOf(game).getNextStartedActivity();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ViewGroup splashContainer = splash.findViewById(R.id.splash_container);
        print("splash", "window up, splash still loading: " + (splashContainer.getChildCount() == 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        print("splash", "loaded 1 s later, view shown: " + (splashContainer.getChildCount() == 1) + ", shows counted: "
                + AdOperateManager.getInstance().getCount(AdOperateManager.SHOW, "csj-splash-sid"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print("splash", "splash finished after its time: " + splash.isFinishing());

        // These four shows use up the remaining stocked ads of CSJV, joomob, MTG and MTGV, leaving
        // nothing for the hand-back step to load.
        game.csjv.showInterstitial("pause", interstitial("CSJV interstitial"));
        idle();
        game.joomob.showRewardVideo("revive", reward("joomob reward"));
        idle();
        game.mtg.showRewardVideo("chest", reward("MTG reward"));
        idle();
        game.mtgv.showInterstitial("stage_clear", interstitial("MTGV interstitial"));
        idle();

        print("hand-back", "no full-screen ad is left: after this show the bridge retries CSJV once, then MTGV caches");
        // Sends Robolectric's shadowed Log output to stdout for just this step, so the bridge's
        // retry and next-agent messages appear. The reset below turns it off again.
        ShadowLog.stream = System.out;
        game.csjv.showInterstitial("pause", interstitial("hand-back"));
        idle();
        ShadowLog.stream = null;
        print("hand-back", "interstitial ready: CSJV " + game.csjv.hasInterstitialCache() + ", MTGV " + game.mtgv.hasInterstitialCache());
        // Each sid is a registered codeId plus "-sid", for example "feed-interstitial" becomes
        // "feed-interstitial-sid".
        for (String sid : new String[]{"feed-interstitial-sid", "csj-fullscreen-sid", "mtg-interstitial-sid",
                "csj-reward-sid", "joomob-reward-sid", "mtg-reward-sid", "feed-banner-sid", "csj-splash-sid"}) {
            AdOperateManager m = AdOperateManager.getInstance();
            print("hand-back", sid + ": requests " + m.getCount(AdOperateManager.REQUEST, sid)
                    + ", fills " + m.getCount(AdOperateManager.FILL, sid)
                    + ", shows " + m.getCount(AdOperateManager.SHOW, sid)
                    + ", clicks " + m.getCount(AdOperateManager.CLICK, sid));
        }
        server.stop();
    }

    /**
     * Needs the instance's server, so it can only run after run() has created it.
     */
    private TTFeedAd feed(String title) throws Exception {
        // Spaces become underscores in the file names: "Puzzle Land" gives Puzzle_Land_icon.png
        // (blue) and Puzzle_Land.png (orange).
        String name = title.replace(' ', '_');
        return new TTFeedAd(title, title + " is free to play", TTAdConstant.IMAGE_MODE_LARGE_IMG,
                TTAdConstant.INTERACTION_TYPE_LANDING_PAGE, new FilterWord("1", "Not interested"))
                .withMedia(title + " Studio",
                        new TTImage(server.putImage(name + "_icon.png", StreamExample.png(Color.BLUE))),
                        new TTImage(server.putImage(name + ".png", StreamExample.png(Color.ORANGE))));
    }

    /** Whether Glide put an image into the view, waiting for it at most about five seconds. */
    private static boolean loaded(View parent, int id) throws InterruptedException {
        ImageView view = parent.findViewById(id);
        // 500 rounds with a 10 ms sleep each. Each idle() lets a load finished on another thread
        // post its drawable to the main looper, and the method gives up and returns false after
        // the last round.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return view.getDrawable() != null;
    }

    private static CharSequence bannerTitle(ViewGroup container) {
        // Reads the title from whatever banner view the container holds now, so calls made after a
        // refresh show the new title.
        return ((TextView) container.findViewById(R.id.app_title_view)).getText();
    }

    private static void idle() {
        // Runs only tasks that are already due and does not move the clock, unlike the idleFor
        // calls in run().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String label, String what) {
        System.out.println("[" + label + "] " + what);
    }

    /**
     * The label marks which show each printed callback line belongs to.
     */
    private static InterstitialCallback interstitial(final String label) {
        return new InterstitialCallback() {
            public void onAdShow() {
                print(label, "interstitial shown");
            }

            public void onAdClicked() {
                print(label, "interstitial clicked");
            }

            public void onAdClosed() {
                print(label, "interstitial closed");
            }

            public void onFail(String msg) {
                print(label, "interstitial failed: " + msg);
            }
        };
    }

    /**
     * onVideoError prints only the code, not the message.
     */
    private static RewardVideoCallback reward(final String label) {
        return new RewardVideoCallback() {
            public void onAdShow() {
                print(label, "video shown");
            }

            public void onAdClick() {
                print(label, "video clicked");
            }

            public void onAdClose() {
                print(label, "video closed");
            }

            public void onVideoComplete() {
                print(label, "video complete");
            }

            public void onVideoError(int code, String msg) {
                print(label, "video error " + code);
            }

            public void onReward(String positionName, String rewardName, int rewardAmount) {
                print(label, "reward at " + positionName + ": " + rewardAmount + " " + rewardName);
            }

            public void onFail(String msg) {
                print(label, "video failed: " + msg);
            }
        };
    }
}
