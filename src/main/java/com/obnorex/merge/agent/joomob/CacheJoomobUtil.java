/*
 * Wraps the uniplay VideoAd rewarded video behind the CacheAdUtil contract. Reward video is the
 * only ad type here that loads or plays; the interstitial methods only store ids and the callback,
 * and the rest are empty or return false. cacheRewardVideo builds the VideoAd once, with a
 * listener that reports readiness, show, reward and close to the caller's RewardVideoCallback and
 * to AdOperateManager counters, and then asks for a load. showRewardVideo records the position and
 * callback and plays only when a loaded video is ready. The callback is held until the ad closes.
 */
package com.obnorex.merge.agent.joomob;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;

import org.json.JSONObject;

public class CacheJoomobUtil implements CacheAdUtil {
    /**
     * Set by showRewardVideo and cleared in onVideoAdClose. The listener reads this field at event
     * time, so each event goes to whichever caller showed last.
     */
    RewardVideoCallback rewardCallback;
    VideoAd videoAd;
    /**
     * Overwritten by every cacheRewardVideo or cacheInterstitialAd call. The listener reads it
     * when an event fires, so fill and show counts go to the most recent sid.
     */
    String mAdSid;
    /**
     * Set by the show methods and passed to countShow and onReward as the placement name.
     */
    String mPositionName;
    /**
     * The try-cache and try-show flags are only stored and returned here, through the getters and
     * setters at the end of the class.
     */
    private boolean mTryCache;
    private boolean mTryShow;

    @Override
    public void init(JSONObject json) {

    }

    @Override
    public void cacheBanner(JSONObject json) {

    }

    @Override
    public void cacheInterstitialAd(JSONObject json) {
        String codeId = json.optString("codeId");
        mAdSid = json.optString("adSid");
    }

    @Override
    public void cacheRewardVideo(JSONObject json) {
        String codeId = json.optString("codeId");
        // appId takes effect only on the first call, because the VideoAd is built once. Later
        // calls with a different appId reuse the existing instance.
        String appId = json.optString("appId");
        mAdSid = json.optString("adSid");
        if (videoAd == null) {
            videoAd = VideoAd.getInstance().init(SdkInfo.getActivity(), appId,new VideoAdListener() {
                @Override
                public void onVideoAdReady() {
                    LogInfo.info( "joomob ready");

                    // Once a load finishes, the joomob RVideo try-cache state is reset with the
                    // bridge, and one fill is counted against the current mAdSid.
                    AgentBridge.resetTryCache("joomob","RVideo");
                    AdOperateManager.getInstance().countFill(mAdSid);
                }

                @Override
                public void onVideoAdFailed(String msg) {
                    LogInfo.info( "joomob failed:" + msg);
                    // The callback is null until showRewardVideo has run and again after the close,
                    // so failures during a plain preload are only logged and handed back to the bridge.
                    if (rewardCallback != null) {
                        rewardCallback.onFail(" msg:" + msg);
                    }
                    AgentBridge.cacheAd ("joomob","RVideo");

                }

                @Override
                public void onVideoAdStart() {
                    if (rewardCallback != null) {
                        rewardCallback.onAdShow();
                    }
                    // The show is counted even when no caller callback is attached.
                    AdOperateManager.getInstance().countShow (mPositionName, mAdSid);
                }

                @Override
                public void onVideoAdProgress(int i, int i1) {

                }

                @Override
                public void onVideoAdComplete() {
                    if (rewardCallback != null) {
                        // The reward name is empty and the amount is fixed at 1. The reward is
                        // reported before onVideoComplete, so a caller sees the reward first.
                        rewardCallback.onReward(mPositionName, "", 1);
                    }
                    if (rewardCallback != null) {
                        rewardCallback.onVideoComplete();
                    }
                }

                @Override
                public void onVideoAdClose() {
                    // The bridge hears about the close before the caller's onAdClose. Clearing the
                    // callback afterwards stops later events from reaching a caller whose ad
                    // already ended.
                    AgentBridge.cacheAd();
                    AgentBridge.adClose ("RVideo");
                    if (rewardCallback != null) {
                        rewardCallback.onAdClose();
                        rewardCallback = null;
                    }

                }


            });
        }
        if (videoAd != null) {
            // Every call starts a load and counts one request, even if a video is already ready.
            videoAd.loadVideoAd();
            AdOperateManager.getInstance().countRequest(mAdSid);
        }
    }

    @Override
    public boolean hasBannerCache() {
        return false;
    }

    @Override
    public boolean hasInterstitialCache() {
        return false;
    }

    @Override
    public boolean hasRewardVideoCache() {
        // True only after cacheRewardVideo has created the VideoAd and the SDK reports a loaded
        // video.
        return videoAd != null && videoAd.isVideoReady();
    }

    @Override
    public void showBanner(JSONObject json, ViewGroup group, FrameLayout frame) {

    }

    @Override
    public void showInterstitial(String positionName, InterstitialCallback callback) {
        // Only records the placement and callback; nothing is loaded or shown for interstitials
        // here.
        mPositionName = positionName;
        interstitialCallback = callback;

    }

    InterstitialCallback interstitialCallback;
    @Override
    public void showRewardVideo(String positionName, RewardVideoCallback callback) {
        mPositionName = positionName;
        rewardCallback = callback;
        if (videoAd != null ) {
            // If no video is ready, nothing plays and the caller is not told. The callback stays
            // stored, so a later failure or start event from a pending load reaches it.
            if (videoAd.isVideoReady()) {
                videoAd.playVideoAd();
            }
        }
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
