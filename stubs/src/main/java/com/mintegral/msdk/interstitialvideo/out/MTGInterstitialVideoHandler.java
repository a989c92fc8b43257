/* Stand-in for the ad network SDK com.mintegral.msdk (an outside ad service): only the members the agents
 * call, serving the ads that MIntegralSDK.stock gave it. */
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import com.mintegral.msdk.out.VideoHandler;

/** Loads one interstitial video of its unit; a show plays it through. */
public class MTGInterstitialVideoHandler extends VideoHandler {
    private InterstitialVideoListener listener;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        super(context, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void show() {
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
        // This stub always reports true, unlike Mintegral, which gives false when closed before
        // the video ends.
        listener.onAdClose(true);
    }
}
