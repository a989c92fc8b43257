/* Stand-in for the ad network SDK com.mintegral.msdk (an outside ad service): only the members the agents
 * call, serving the ads that MIntegralSDK.stock gave it. */
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;

/** Loads one interstitial video of its unit; a show plays it through. */
public class MTGInterstitialVideoHandler {
    private final String unitId;
    private InterstitialVideoListener listener;
    private Object[] ad;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        MIntegralSDK.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    ad = MIntegralSDK.take(unitId);
                }
                if (ad == null) {
                    listener.onVideoLoadFail("no ad for " + unitId);
                } else {
                    listener.onLoadSuccess(unitId);
                    listener.onVideoLoadSuccess(unitId);
                }
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void show() {
        final boolean ready = ad != null;
        ad = null;
        MIntegralSDK.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onShowFail("no ad ready");
                    return;
                }
                listener.onAdShow();
                listener.onVideoComplete(unitId);
                listener.onEndcardShow(unitId);
                listener.onAdClose(true);
            }
        });
    }
}
