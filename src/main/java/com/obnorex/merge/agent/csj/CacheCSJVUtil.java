/*
 * Caches and shows a full-screen video ad as an interstitial. init passes the appId to
 * TTAdManagerHolder, and cacheInterstitialAd uses that holder's TTAdNative to request an ad. The
 * loaded ad is kept in mttFullVideoAd; hasInterstitialCache reports it, and showInterstitial plays
 * it once and then drops it. The interaction listener is attached at load time but reads the
 * callback and position name that showInterstitial stores later, so events reach whichever
 * callback the most recent show supplied. Request, fill, show and click are counted through
 * AdOperateManager against mAdSid, and load results and closes are reported to AgentBridge.
 */
package com.obnorex.merge.agent.csj;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.agent.csj.activityc.TTAdManagerHolder;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONObject;

/**
 * 穿山甲视频
 */
public class CacheCSJVUtil implements CacheAdUtil
{
    TTAdNative mTTAdNative;
    /**
     * Holds at most one loaded ad, and null means nothing is ready. The load listener sets it and
     * showInterstitial clears it.
     */
    private TTFullScreenVideoAd mttFullVideoAd;
    /**
     * Position of the latest showInterstitial call. The interaction listener reads it when an
     * event fires, not when the ad loads.
     */
    String mPositionName;
    /**
     * The listeners read this field when they fire, so a second cacheInterstitialAd before the
     * first ad shows makes both ads count under the newer adSid.
     */
    String mAdSid;
    /**
     * Callback of the latest showInterstitial call. The load and interaction listeners read it
     * when they fire.
     */
    InterstitialCallback interstitialCallback;
    RewardVideoCallback rewardCallback;

    /**
     * These two flags are kept only for callers through the getters and setters; nothing in this
     * class reads them.
     */
    private boolean mTryCache;
    private boolean mTryShow;

    @Override
    public void init(JSONObject jsonObject)
    {
        String appId = jsonObject.optString("appId");
        TTAdManagerHolder.init(SdkInfo.getActivity(), appId);
    }

    @Override
    public void showBanner(JSONObject jsonObject, ViewGroup parent, FrameLayout adContainer)
    {

    }

    @Override
    public boolean hasBannerCache()
    {
        return false;
    }

    @Override
    public void destroyBanner()
    {

    }

    @Override
    public void showSplash(JSONObject jsonObject)
    {

    }

    @Override
    public void showMessageAd(JSONObject jsonObject, FrameLayout bannerContainer, MessageCallback callback)
    {

    }

    @Override
    public boolean hasMessageCache()
    {
        return false;
    }

    @Override
    public void destroyMessageAd()
    {

    }

    @Override
    public void showRewardVideo(String positionName, RewardVideoCallback callback)
    {

    }

    @Override
    public void showInterstitial(String positionName, InterstitialCallback callback)
    {
        mPositionName = positionName;
        interstitialCallback = callback;
        // With no ad cached the call shows nothing and makes no callback, but the callback stays
        // stored and a later load failure will reach it.
        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoAd(SdkInfo.getActivity());
            // Dropping the reference makes hasInterstitialCache false until the next load
            // succeeds, so this class cannot show the same ad again. The listener stays attached
            // to the shown ad, so its show, click and close events still arrive.
            mttFullVideoAd = null;
        }
    }

    @Override
    public boolean hasRewardVideoCache()
    {
        return false;
    }

    @Override
    public boolean hasInterstitialCache()
    {
        return mttFullVideoAd != null;
    }

    @Override
    public boolean getTryCache()
    {
        return mTryCache;
    }

    @Override
    public void setTryCache(boolean tryCache)
    {
        mTryCache = tryCache;
    }

    @Override
    public boolean getTryShow()
    {
        return mTryShow;
    }

    @Override
    public void setTryShow(boolean tryShow)
    {
        mTryShow = tryShow;
    }

    @Override
    public void cacheBanner(JSONObject jsonObject)
    {

    }

    @Override
    public void cacheMessageAd(JSONObject jsonObject)
    {

    }

    @Override
    public void cacheRewardVideo(JSONObject jsonObject)
    {

    }

    @Override
    public void cacheInterstitialAd(JSONObject jsonObject)
    {
        String codeId = jsonObject.optString("codeId");
        mAdSid = jsonObject.optString("adSid");
        // optInt yields 0 when the key is absent, and that 0 goes straight to setOrientation.
        int orientation = jsonObject.optInt("orientation");
        // 步骤1:创建TTAdNative对象,用于调用广告请求接
        mTTAdNative = TTAdManagerHolder.get().createAdNative(SdkInfo.getActivity());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .build();

        // Counted before the request, once per cacheInterstitialAd call, whatever the outcome.
        AdOperateManager.getInstance().countRequest(mAdSid);
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogInfo.error("csjv interstitial code:" + code + " msg:" + message);
                // interstitialCallback is set only by showInterstitial and dropped on close, so a
                // load failure before any show, or after the shown ad closed, reaches no callback.
                if (interstitialCallback != null) {
                    interstitialCallback.onFail("code:" + code + " msg:" + message);
                }
                // Runs whether or not a callback was stored, so AgentBridge hears of every failed
                // load.
                AgentBridge.cacheAd("CSJV", "Interstitial");
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogInfo.info("FullVideoAd loaded");
                // Fill is counted only on this path, because onFullScreenVideoCached only logs.
                AgentBridge.resetTryCache("CSJV", "Interstitial");
                AdOperateManager.getInstance().countFill(mAdSid);
                // A newer load replaces any ad already held here without showing it.
                mttFullVideoAd = ad;

                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogInfo.info("FullVideoAd show");
                        if (interstitialCallback != null) {
                            interstitialCallback.onAdShow();
                        }
                        // Counted after the callback, with the position stored by the
                        // showInterstitial that played this ad.
                        AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogInfo.info("FullVideoAd bar click");
                        if (interstitialCallback != null) {
                            interstitialCallback.onAdClicked();
                        }
                        AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
                    }

                    @Override
                    public void onAdClose() {
                        LogInfo.info("FullVideoAd close");
                        if (interstitialCallback != null) {
                            interstitialCallback.onAdClosed();
                            // Cleared once the close is delivered, so each stored callback sees at
                            // most one close.
                            interstitialCallback = null;
                        }
                        // Both AgentBridge calls run whether or not a callback was set.
                        AgentBridge.cacheAd();
                        AgentBridge.adClose("Interstitial");
                    }

                    @Override
                    public void onVideoComplete() {
                        LogInfo.info("FullVideoAd complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogInfo.info("FullVideoAd skipped");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                LogInfo.info("FullVideoAd video cached");
            }
        });
    }
}
