/* Stand-in for the ad network SDK com.mintegral.msdk (an outside ad service): only the members the agents
 * call, serving the ads that MIntegralSDK.stock gave it. */
package com.mintegral.msdk.out;

import android.content.Context;

/** Loads one reward video of its unit; a show plays it through and pays its reward. */
public class MTGRewardVideoHandler extends VideoHandler {
    private RewardVideoListener listener;

    public MTGRewardVideoHandler(Context context, String unitId) {
        super(context, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void show(String rewardId) {
        play();
    }

    @Override
    protected void onLoaded() {
        listener.onLoadSuccess(unitId);
        listener.onVideoLoadSuccess(unitId);
    }

    @Override
    protected void onLoadFail(String msg) {
        listener.onVideoLoadFail(msg);
    }

    @Override
    protected void onShowFail(String msg) {
        listener.onShowFail(msg);
    }

    @Override
    protected void onPlayed(String rewardName, float rewardAmount) {
        listener.onAdShow();
        listener.onVideoComplete(unitId);
        listener.onEndcardShow(unitId);
        // This stub always reports a complete view, unlike Mintegral, where an early close gives
        // false.
        listener.onAdClose(true, rewardName, rewardAmount);
    }
}
