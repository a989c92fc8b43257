/*
 * Wraps the Mintegral interstitial video handler behind the CacheAdUtil interstitial slot; the
 * reward-video methods are empty or return false. init configures the Mintegral SDK the same way
 * the reward-video adapter does. cacheInterstitialAd builds the handler and its listener once,
 * then starts a load on every call. showInterstitial records the placement and callback and shows
 * only when the handler is ready. Listener events go to the InterstitialCallback and
 * AdOperateManager counters, and a close or show failure clears the callback.
 */
package com.obnorex.merge.agent.mtg;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONObject;

public class CacheMTGVUtil implements CacheAdUtil {
    /**
     * Set in showInterstitial and cleared on close or show failure. Load failures leave it in
     * place.
     */
    InterstitialCallback interstitialCallback;
    /**
     * Overwritten by each cacheInterstitialAd call. The listener reads the latest value when fill,
     * show and click events are counted.
     */
    String mAdSid;
    String mPositionName;
    /**
     * Created on the first cacheInterstitialAd call only, so the codeId from that first call stays
     * in use for all later loads.
     */
    private MTGInterstitialVideoHandler mMtgInterstitalVideoHandler;
    private boolean mTryCache;
    private boolean mTryShow;

    @Override
    public void init(JSONObject json) {
        String appId = json.optString("appId");
        String appKey = json.optString("appKey");
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        sdk.init(sdk.getMTGConfigurationMap(appId, appKey), SdkInfo.getActivity());
    }

    @Override
    public void cacheBanner(JSONObject json) {

    }

    @Override
    public void cacheInterstitialAd(JSONObject json) {
        String codeId = json.optString("codeId");
        mAdSid = json.optString("adSid");

        if (mMtgInterstitalVideoHandler == null) {
            mMtgInterstitalVideoHandler = new MTGInterstitialVideoHandler(SdkInfo.getActivity(),
                    codeId);
            mMtgInterstitalVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
                @Override
                public void onLoadSuccess(String s) {
                    // The bridge gets the MTGV/Interstitial pair here, the same names used in the
                    // failure hand-backs below.
                    AgentBridge.resetTryCache("MTGV","Interstitial");
                    // One fill is counted per onLoadSuccess. onVideoLoadSuccess is left empty, so
                    // the same load is not counted twice.
                    AdOperateManager.getInstance().countFill(mAdSid);
                }

                @Override
                public void onVideoLoadFail(String s) {
                    // Until showInterstitial runs, and after the shown ad closed or failed, the
                    // callback is null, so a preload failure only goes back to the bridge.
                    if (interstitialCallback != null) {
                        interstitialCallback.onFail(" msg:" + s);
                    }
                    AgentBridge.cacheAd ("MTGV","Interstitial");
                }

                @Override
                public void onAdShow() {
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdShow();
                    }
                    // The show is counted even when no caller callback is attached.
                    AdOperateManager.getInstance().countShow (mPositionName, mAdSid);
                }

                @Override
                public void onAdClose(boolean b) {
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdClosed();
                        interstitialCallback = null;
                    }
                    AgentBridge.cacheAd();
                    AgentBridge.adClose("Interstitial");
                }

                @Override
                public void onShowFail(String s) {
                    // Show failure ends the caller's show with onFail and hands the slot back to
                    // the bridge, as a failed load does.
                    LogInfo.info( "mtgv error:" + s);
                    if (interstitialCallback != null) {
                        interstitialCallback.onFail(" msg:" + s);
                        interstitialCallback = null;
                    }
                    AgentBridge.cacheAd ("MTGV","Interstitial");
                }

                @Override
                public void onVideoAdClicked(String s) {
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdClicked();
                    }
                    // Clicks are counted whether or not a caller callback is attached.
                    AdOperateManager.getInstance().countClick (mPositionName, mAdSid);
                }

                @Override
                public void onVideoComplete(String s) {

                }

                @Override
                public void onEndcardShow(String s) {

                }

                @Override
                public void onVideoLoadSuccess(String s) {

                }
            });
        }

        if (mMtgInterstitalVideoHandler != null) {
            // Every call starts a load and counts one request, even when an ad is already ready.
            mMtgInterstitalVideoHandler.load();
            AdOperateManager.getInstance().countRequest(mAdSid);
        }
    }

    @Override
    public void cacheRewardVideo(JSONObject json) {

    }

    @Override
    public boolean hasBannerCache() {
        return false;
    }

    @Override
    public boolean hasInterstitialCache() {
        // False until cacheInterstitialAd has created the handler and it reports a loaded ad.
        return mMtgInterstitalVideoHandler != null && mMtgInterstitalVideoHandler.isReady();
    }

    @Override
    public boolean hasRewardVideoCache() {
        return false;
    }

    @Override
    public void showBanner(JSONObject json, ViewGroup group, FrameLayout frame) {

    }


    @Override
    public void showInterstitial(String positionName, InterstitialCallback callback) {
        mPositionName = positionName;
        interstitialCallback = callback;
        // If no ad is ready, nothing is shown and the caller is not told. The stored callback can
        // still receive a later load failure.
        if (mMtgInterstitalVideoHandler != null && mMtgInterstitalVideoHandler.isReady()) {
            mMtgInterstitalVideoHandler.show();
        }
    }

    @Override
    public void showRewardVideo(String positionName, RewardVideoCallback callback) {

    }

    @Override
    public void cacheMessageAd(JSONObject json) {

    }

    @Override
    public boolean hasMessageCache() {
        return false;
    }

    @Override
    public void showMessageAd(JSONObject json, FrameLayout frameLayout, MessageCallback callback) {

    }

    @Override
    public void destroyBanner() {

    }

    @Override
    public void destroyMessageAd() {

    }

    @Override
    public void showSplash(JSONObject json) {

    }


    @Override
    public boolean getTryCache () {
        return mTryCache;
    }

    @Override
    public void setTryCache (boolean mTryCache) {
        this.mTryCache = mTryCache;
    }

    @Override
    public boolean getTryShow () {
        return mTryShow;
    }

    @Override
    public void setTryShow (boolean mTryShow) {
        this.mTryShow = mTryShow;
    }


}
