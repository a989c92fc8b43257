/*
 * Tests for the CSJ feed agent and the CSJ splash flow. One request fills a queue of three
 * interstitials and no new request goes out until that queue is empty. destroyBanner stops the
 * banner refresh. A splash that has not loaded after 2 s ends SplashActivity, and a splash error
 * leads to a single retry. Download progress is shown as a whole percent, and a refreshed banner
 * drops the download listeners of the ads it replaced.
 */
package com.obnorex.merge.agent.csj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.minigame.lib_csj.R;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.AgentTestBase;
import com.obnorex.merge.agent.csj.activityc.SplashActivity;
import com.obnorex.merge.manager.AdOperateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

/** The rules the feed agent's jobs rest on: its queue, its banner refresh, the splash's ends. */
public class CacheCSJNativeUtilTest extends AgentTestBase {

    /**
     * A small-image feed ad that opens a browser; the title is the only thing that tells the ads
     * apart in assertions.
     */
    private static TTFeedAd feed(String title) {
        return new TTFeedAd(title, "", TTAdConstant.IMAGE_MODE_SMALL_IMG, TTAdConstant.INTERACTION_TYPE_BROWSER);
    }

    /**
     * Shows the cached interstitial, then closes it with the dialog's close icon; the idle() calls
     * let the dialog open and let the close run before the next step.
     */
    private void showAndClose() {
        game.csjNative.showInterstitial("level", recorder);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.native_msg_close_icon).performClick();
        idle();
    }

    /**
     * Four ads are in stock. The first request takes A, B and C, and two shows leave one ad in the
     * queue, so the count stays at 1. The third show empties the queue, which triggers a second
     * request that takes D, so the count becomes 2 and a cache is still present.
     */
    @Test
    public void oneRequestFillsAQueueOfThreeAndTheNextRequestWaitsForItToEmpty() {
        TTAdSdk.stock("feed-interstitial", feed("A"), feed("B"), feed("C"), feed("D"));
        cacheAll();
        showAndClose();
        showAndClose();
        assertEquals(1, count(AdOperateManager.REQUEST, "feed-interstitial-sid"));
        assertTrue(game.csjNative.hasInterstitialCache());

        showAndClose();
        assertEquals(2, count(AdOperateManager.REQUEST, "feed-interstitial-sid"));
        assertTrue(game.csjNative.hasInterstitialCache());
    }

    @Test
    public void destroyBannerStopsTheRefresh() {
        // With two ads in stock, a refresh would have replaced A with B; the banner still showing
        // A after 60 s shows that the refresh stopped.
        TTAdSdk.stock("feed-banner", feed("A"), feed("B"));
        AgentBridge.showBanner("home", game.root);
        idle();
        game.csj.destroyBanner();
        later(60_000);
        // The banner container is expected to be the first child of the game's root view.
        ViewGroup container = (ViewGroup) game.root.getChildAt(0);
        assertEquals("A", ((android.widget.TextView) container.findViewById(R.id.app_title_view)).getText().toString());
    }

    @Test
    public void aSplashThatDoesNotLoadIn2sEndsTheSplashActivity() {
        TTAdSdk.stock("csj-splash", new TTSplashAd(5000, 3000));
        AgentBridge.showSplash("launch");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        later(1900);
        assertFalse(splash.isFinishing());
        later(100);
        assertTrue(splash.isFinishing());
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
    }

    @Test
    public void aSplashErrorAsksTheBridgeForOneMoreSplashThenStops() {
        AgentBridge.showSplash("launch");
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(first.isFinishing());
        Intent retry = shadowOf(game).getNextStartedActivity();
        assertEquals("launch", retry.getStringExtra("positionName"));

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class, retry).setup().get();
        idle();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void downloadProgressShowsWholePercentOnTheCreativeButton() {
        // A one-element array, because the anonymous subclass needs a final variable it can write
        // the listener into.
        final TTAppDownloadListener[] listener = new TTAppDownloadListener[1];
        TTAdSdk.stock("feed-interstitial", new TTFeedAd("App", "", TTAdConstant.IMAGE_MODE_LARGE_IMG,
                TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            @Override
            public void setDownloadListener(TTAppDownloadListener downloadListener) {
                super.setDownloadListener(downloadListener);
                listener[0] = downloadListener;
            }
        });
        cacheAll();
        Button creative = game.csjNative.interstitialView.findViewById(R.id.btn_listitem_creative);

        // 2,500,000 of 10,000,000 bytes shows 25%. A total of 0 shows 0% instead of failing, and a
        // pause at 750 of 1,000 shows 75% with the paused label.
        listener[0].onDownloadActive(10_000_000L, 2_500_000L, "app.apk", "App");
        assertEquals("下载中25%", creative.getText().toString());
        listener[0].onDownloadActive(0L, 100L, "app.apk", "App");
        assertEquals("下载中0%", creative.getText().toString());
        listener[0].onDownloadPaused(1_000L, 750L, "app.apk", "App");
        assertEquals("下载暂停75%", creative.getText().toString());
    }

    @Test
    public void aRefreshedBannerLetsGoOfTheDownloadListenersOfTheAdsItReplaced() throws Exception {
        for (String title : new String[]{"A", "B", "C"}) {
            TTAdSdk.stock("feed-banner", new TTFeedAd(title, "", TTAdConstant.IMAGE_MODE_SMALL_IMG,
                    TTAdConstant.INTERACTION_TYPE_DOWNLOAD));
        }
        AgentBridge.showBanner("home", game.root);
        idle();
        later(60_000);
        Field field = CacheCSJNativeUtil.class.getDeclaredField("mTTAppDownloadListenerMap");
        field.setAccessible(true);
        Map<?, ?> listeners = (Map<?, ?>) field.get(game.csj);
        // System.gc() only asks for a collection, so it is called up to 50 times with 20 ms pauses
        // until the replaced ads' listeners have left the map; only the current ad's listener
        // should stay.
        for (int i = 0; i < 50 && listeners.size() > 1; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertEquals(1, listeners.size());
    }
}
