/*
 * Declares what each ad agent must offer: an init call that takes a JSON config, then for
 * interstitial, reward video, banner and message ads a cache call, a boolean readiness check and a
 * show call. Banner and message ads also have a destroy call, and splash has only a show call.
 */
package com.obnorex.merge.agent;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;

import org.json.JSONObject;

/**
 * One ad network's agent: caches, tells whether an ad is ready and shows it, for each ad type.
 */
public interface CacheAdUtil {
    void init(JSONObject config);

    void cacheInterstitialAd(JSONObject config);

    boolean hasInterstitialCache();

    void showInterstitial(String positionName, InterstitialCallback callback);

    void cacheRewardVideo(JSONObject config);

    boolean hasRewardVideoCache();

    void showRewardVideo(String positionName, RewardVideoCallback callback);

    void cacheBanner(JSONObject config);

    boolean hasBannerCache();

    /**
     * The banner show gets a config, a root view and a container, while the interstitial and
     * reward video shows get a position name and a callback.
     */
    void showBanner(JSONObject config, ViewGroup rootView, FrameLayout expressContainer);

    void destroyBanner();

    void cacheMessageAd(JSONObject config);

    boolean hasMessageCache();

    void showMessageAd(JSONObject config, FrameLayout rootView, MessageCallback callback);

    void destroyMessageAd();

    void showSplash(JSONObject config);

    /**
     * Two getter and setter pairs for the tryCache and tryShow flags, whose use is left to each
     * implementation.
     */
    boolean getTryCache();

    void setTryCache(boolean isTry);

    boolean getTryShow();

    void setTryShow(boolean isTry);
}
