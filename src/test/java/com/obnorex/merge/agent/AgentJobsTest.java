/*
 * Robolectric tests that stock the stub ad SDKs, fill each agent's cache with cacheAll, show ads
 * through the game's agents or AgentBridge, and check the resulting views, the events the recorder
 * gets and the REQUEST and SHOW counts per slot id.
 */
package com.obnorex.merge.agent;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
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
import com.minigame.example.StreamExample;
import com.minigame.lib_csj.R;
import com.obnorex.merge.agent.csj.activityc.SplashActivity;
import com.obnorex.merge.manager.AdOperateManager;
import com.uniplay.adsdk.VideoAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;

import stubs.adserver.AdServer;

/** Each agent's ads from cache to close, as the game joins them through AgentBridge. */
public class AgentJobsTest extends AgentTestBase {

    /**
     * A large-image feed ad stub that opens a landing page, with one filter word for dislikes.
     */
    static TTFeedAd feed(String title) {
        return new TTFeedAd(title, "about " + title, TTAdConstant.IMAGE_MODE_LARGE_IMG,
                TTAdConstant.INTERACTION_TYPE_LANDING_PAGE, new FilterWord("1", "Not interested"));
    }

    /**
     * The banner's title text tells which stocked feed ad it is showing.
     */
    static CharSequence title(ViewGroup banner) {
        return ((TextView) banner.findViewById(R.id.app_title_view)).getText();
    }

    /**
     * The first stocked ad fills the dialog and showing it empties the cache. The close, after
     * show and click, fills the cache again from the next stocked ad.
     */
    @Test
    public void feedInterstitialShowsInADialogAndItsCloseStartsTheNextCache() throws Exception {
        AdServer server = new AdServer();
        // The local stub server serves one red PNG that is used for both the icon and the large
        // image.
        TTImage image = new TTImage(server.putImage("a.png", StreamExample.png(Color.RED)));
        TTAdSdk.stock("feed-interstitial", feed("A").withMedia("Studio A", image, image), feed("B"),
                feed("C"));
        cacheAll();
        assertTrue(game.csjNative.hasInterstitialCache());

        game.csjNative.showInterstitial("level_end", recorder);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(game.csjNative.hasInterstitialCache());
        View ad = ((ViewGroup) dialog.findViewById(R.id.native_msg_wrap_ad)).getChildAt(0);
        assertEquals("Studio A", ((TextView) ad.findViewById(R.id.tv_listitem_ad_source)).getText()
                .toString());
        ImageView icon = ad.findViewById(R.id.iv_listitem_icon);
        ImageView large = ad.findViewById(R.id.iv_listitem_image);
        // The images arrive asynchronously, so this polls up to 500 times, 10 ms apart (about 5
        // s), idling each time, until both drawables are set.
        for (int i = 0; i < 500 && (icon.getDrawable() == null || large.getDrawable() == null); i++) {
            idle();
            Thread.sleep(10);
        }
        // The server is stopped before the asserts, so a missing image can't leave it running.
        server.stop();
        assertNotNull(icon.getDrawable());
        assertNotNull(large.getDrawable());
        ad.performClick();
        dialog.findViewById(R.id.native_msg_close_icon).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(asList("show", "click", "close"), recorder.events);
        assertEquals(1, count(AdOperateManager.SHOW, "feed-interstitial-sid"));
        assertTrue(game.csjNative.hasInterstitialCache());
    }

    /**
     * Each showBanner takes the next stocked ad and each 30 s refresh takes the one after. The
     * first banner shows A then B, and the second, which replaces the first, shows C then D.
     */
    @Test
    public void bannerRefreshesEvery30sAndItsDislikeHidesIt() {
        TTAdSdk.stock("feed-banner", feed("A"), feed("B"), feed("C"), feed("D"));
        AgentBridge.showBanner("home", game.root);
        idle();
        ViewGroup first = (ViewGroup) game.root.getChildAt(0);
        assertEquals("A", title(first).toString());
        later(30_000);
        assertEquals("B", title(first).toString());

        AgentBridge.showBanner("home", game.root);
        idle();
        assertNull(first.getParent());
        ViewGroup container = (ViewGroup) game.root.getChildAt(0);
        assertEquals("C", title(container).toString());
        later(30_000);
        assertEquals("D", title(container).toString());
        // Four titles were shown, yet only two requests are counted for the slot.
        assertEquals(2, count(AdOperateManager.REQUEST, "feed-banner-sid"));

        container.findViewById(R.id.close_btn).performClick();
        idle();
        // The dislike dialog lists one view per filter word; clicking the only word removes the
        // banner.
        ViewGroup words = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        words.getChildAt(0).performClick();
        idle();
        assertNull(container.getParent());
        // After the dislike the refresh has stopped, so the title stays D.
        later(30_000);
        assertEquals("D", title(container).toString());
    }

    /**
     * The stocked reward ad takes no arguments, so the amount 3 and the currency 金币 in the reward
     * event come from the slot.
     */
    @Test
    public void csjRewardVideoPlaysThroughAndPaysTheSlotsReward() {
        TTAdSdk.stock("csj-reward", new TTRewardVideoAd());
        cacheAll();
        assertTrue(game.csj.hasRewardVideoCache());

        game.csj.showRewardVideo("double", recorder);
        idle();
        assertEquals(asList("show", "complete", "reward double 3 金币", "close"), recorder.events);
        assertFalse(game.csj.hasRewardVideoCache());
    }

    /**
     * As the asserts trace it, the container stays empty until 300 ms pass. It then holds the ad,
     * with one SHOW counted, and the activity finishes 3000 ms later.
     */
    @Test
    public void splashShowsInSplashActivityUntilItsTimeIsOver() {
        TTAdSdk.stock("csj-splash", new TTSplashAd(300, 3000));
        AgentBridge.showSplash("launch");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        later(300);
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        assertEquals(1, count(AdOperateManager.SHOW, "csj-splash-sid"));
        assertFalse(splash.isFinishing());
        later(3000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void csjFullScreenVideoTakesOverAfterTheFeedAgentFailsAndShows() {
        TTAdSdk.stock("csj-fullscreen", new TTFullScreenVideoAd());
        cacheAll();
        assertTrue(game.csjv.hasInterstitialCache());

        game.csjv.showInterstitial("pause", recorder);
        // This is checked before idle, so showing clears the cache at once rather than after the
        // ad's events.
        assertFalse(game.csjv.hasInterstitialCache());
        idle();
        assertEquals(asList("show", "close"), recorder.events);
    }

    @Test
    public void joomobRewardVideoPlaysThrough() {
        VideoAd.stock("joomob-app");
        cacheAll();
        assertTrue(game.joomob.hasRewardVideoCache());

        game.joomob.showRewardVideo("revive", recorder);
        idle();
        // Here the reward comes before complete, with amount 1 and an empty currency name; only
        // the first four events are checked.
        assertEquals(asList("show", "reward revive 1 ", "complete", "close"), recorder.events.subList(0, 4));
        assertFalse(game.joomob.hasRewardVideoCache());
    }

    @Test
    public void mtgRewardVideoPaysTheWholePartOfItsReward() {
        // Stocked with 2.9 of gem, the reward event reports 2, with the fractional part dropped.
        MIntegralSDK.stock("mtg-reward", "gem", 2.9f);
        cacheAll();
        assertTrue(game.mtg.hasRewardVideoCache());

        game.mtg.showRewardVideo("chest", recorder);
        idle();
        assertEquals(asList("show", "complete", "reward chest 2 gem", "close"), recorder.events.subList(0, 4));
    }

    @Test
    public void mtgInterstitialVideoShowsAndCloses() {
        // No currency and a zero amount; only the first two events are checked.
        MIntegralSDK.stock("mtg-interstitial", null, 0);
        cacheAll();
        assertTrue(game.mtgv.hasInterstitialCache());

        game.mtgv.showInterstitial("stage_clear", recorder);
        idle();
        assertEquals(asList("show", "close"), recorder.events.subList(0, 2));
        assertFalse(game.mtgv.hasInterstitialCache());
    }

    @Test
    public void mtgVideosThatFailToPlayEndTheShowWithAFailAndCacheAgain() {
        MIntegralSDK.stock("mtg-reward", "gem", 1f);
        MIntegralSDK.stock("mtg-interstitial", null, 0);
        cacheAll();
        // Finishing the game activity first makes both plays fail. Each slot then counts two
        // requests: the first cache and the cache again after the fail.
        game.finish();

        game.mtg.showRewardVideo("chest", recorder);
        game.mtgv.showInterstitial("stage_clear", recorder);
        idle();
        assertEquals(asList("fail", "fail"), recorder.events);
        assertEquals(2, count(AdOperateManager.REQUEST, "mtg-reward-sid"));
        assertEquals(2, count(AdOperateManager.REQUEST, "mtg-interstitial-sid"));
    }

    @Test
    public void failedLoadsRetryOnceThenHandOverToTheNextAgentAndStopAtTheEnd() {
        // With nothing stocked the loads fail, and each of the six slot ids counts two requests:
        // the try and its one retry.
        cacheAll();
        for (String sid : asList("feed-interstitial-sid", "csj-fullscreen-sid", "mtg-interstitial-sid",
                "csj-reward-sid", "joomob-reward-sid", "mtg-reward-sid")) {
            assertEquals(sid, 2, count(AdOperateManager.REQUEST, sid));
        }
        // The feed agent's tryCache flag stays set after the failure and clears once a stocked ad
        // loads.
        assertTrue(game.csjNative.getTryCache());

        TTAdSdk.stock("feed-interstitial", feed("A"));
        cacheAll();
        assertTrue(game.csjNative.hasInterstitialCache());
        assertFalse(game.csjNative.getTryCache());
    }
}
