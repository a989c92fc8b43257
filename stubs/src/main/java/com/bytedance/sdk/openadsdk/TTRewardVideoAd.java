/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A reward video; a show plays it through: show, complete, reward of the slot's name and amount, close. */
public class TTRewardVideoAd {
    AdSlot slot;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here, so no download callback ever reaches this listener, unlike in the SDK.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                listener.onAdClose();
            }
        });
    }
}
