/*
 * Wraps the Mintegral rewarded video handler behind the CacheAdUtil contract. init configures the
 * Mintegral SDK from the appId and appKey in the JSON. Each cacheRewardVideo call creates a new
 * handler for the given codeId, attaches a listener and starts a load. showRewardVideo records the
 * placement and callback, then shows only if that latest handler is ready. Listener events go to
 * the caller's RewardVideoCallback and to AdOperateManager counters. A close or a show failure
 * clears the callback.
 */
package com.obnorex.merge.agent.mtg;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONObject;

public class CacheMTGUtil implements CacheAdUtil {
    /**
     * Replaced on every cacheRewardVideo call, so hasRewardVideoCache and showRewardVideo only see
     * the latest handler's ready state.
     */
    MTGRewardVideoHandler mMTGRewardVideoHandler;
    /**
     * Set in showRewardVideo and cleared by onAdClose or onShowFail. A load failure leaves it in
     * place.
     */
    RewardVideoCallback rewardCallback;
    /**
     * The latest sid from any cache call. The listener reads it at event time for fill, show and
     * click counts.
     */
    String mAdSid;
    String mPositionName;
    private boolean mTryCache;
    private boolean mTryShow;

    @Override
    public void init(JSONObject json) {
        String appId = json.optString("appId");
        String appKey = json.optString("appKey");
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // The configuration map is built from the two JSON values, and the SDK is initialised with
        // the activity held by SdkInfo.
        sdk.init(sdk.getMTGConfigurationMap(appId, appKey), SdkInfo.getActivity());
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
        mAdSid = json.optString("adSid");

        // Unlike the joomob adapter, a fresh handler and listener are built on every call instead
        // of reusing the first one.
        mMTGRewardVideoHandler = new MTGRewardVideoHandler(SdkInfo.getActivity(), codeId);
        mMTGRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onLoadSuccess(String s) {
                //视频拉取成功
                AgentBridge.resetTryCache("MTG","RVideo");
                // Fill is counted here and not in onVideoLoadSuccess, whose body is empty. That
                // gives one fill per onLoadSuccess event.
                AdOperateManager.getInstance().countFill(mAdSid);
            }

            @Override
            public void onVideoAdClicked(String s) {
                //视频被点击
                if (rewardCallback != null) {
                    rewardCallback.onAdClick();
                }
                // Clicks are counted whether or not a caller callback is attached.
                AdOperateManager.getInstance().countClick (mPositionName, mAdSid);
            }

            @Override
            public void onVideoComplete(String s) {
                //视频播放完成（有奖）
                if (rewardCallback != null) {
                    // This event only signals completion. The reward itself is granted in
                    // onAdClose, and only when the view was complete.
                    rewardCallback.onVideoComplete();
                }
            }

            @Override
            public void onEndcardShow(String s) {

            }

            @Override
            public void onVideoLoadSuccess(String s) {

            }

            @Override
            public void onVideoLoadFail(String s) {
                //视频拉取失败
                if (rewardCallback != null) {
                    rewardCallback.onFail(" msg:" + s);
                }
                // The callback is kept on a load failure, so a caller that is still waiting can
                // receive a later show event.
                AgentBridge.cacheAd("MTG","RVideo");
            }

            // Playback failure ends the caller's show with onFail and hands the slot back to the
            // bridge, as a failed load does.
            @Override
            public void onShowFail(String s) {
                //视频播放失败
                LogInfo.info( "mtg error:" + s);
                if (rewardCallback != null) {
                    rewardCallback.onFail(" msg:" + s);
                    rewardCallback = null;
                }
                AgentBridge.cacheAd("MTG","RVideo");
            }

            @Override
            public void onAdShow() {
                //视频开始播放
                if (rewardCallback != null) {
                    rewardCallback.onAdShow();
                }
                AdOperateManager.getInstance().countShow (mPositionName, mAdSid);
            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName,
                    float rewardAmount) {
                //视频播放关闭
                LogInfo.info( "mtg onAdClose rewardinfo :"
                        + "RewardName:"
                        + rewardName
                        + "RewardAmout:"
                        + rewardAmount
                        + " isCompleteView："
                        + isCompleteView);
                // The SDK's float amount is cut to an int by the cast. For example, 2.9 becomes 2,
                // and 0.5 becomes 0 while onReward is still called.
                if (isCompleteView) {
                    if (rewardCallback != null) {
                        rewardCallback.onReward(mPositionName, rewardName, (int) rewardAmount);

                    }
                }
                // The bridge is told about the close before the caller's onAdClose, and the
                // callback is then cleared so no later event reaches it.
                AgentBridge.cacheAd ();
                AgentBridge.adClose ("RVideo");
                if (rewardCallback != null) {
                    rewardCallback.onAdClose();
                    rewardCallback = null;
                }


            }
        });
        /** 加载视频 */
        if (mMTGRewardVideoHandler != null) {
            mMTGRewardVideoHandler.load();
            // Each call counts one request for the current mAdSid, whether or not an earlier load
            // is still pending.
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
        // False until cacheRewardVideo has run and its handler reports a loaded ad.
        return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady();
    }

    @Override
    public void showBanner(JSONObject json, ViewGroup group, FrameLayout frame) {

    }


    @Override
    public void showInterstitial(String positionName, InterstitialCallback callback) {
        // Only the placement and callback are stored; this adapter has no interstitial to show.
        mPositionName = positionName;
        interstitialCallback = callback;
    }

    InterstitialCallback interstitialCallback;
    @Override
    public void showRewardVideo(String positionName, RewardVideoCallback callback) {
        mPositionName = positionName;
        rewardCallback = callback;
        // If the ad is not ready, nothing is shown and the caller gets no callback, but the
        // callback stays stored for later events.
        if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
            mMTGRewardVideoHandler.show ("1");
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
