/* Stand-in for the ad network SDK com.mintegral.msdk (an outside ad service): only the members the agents
 * call, serving the ads that MIntegralSDK.stock gave it. */
package com.mintegral.msdk.out;

import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;

/** Loads one reward video of its unit; a show plays it through and pays its reward. */
public class MTGRewardVideoHandler {
    private final String unitId;
    private RewardVideoListener listener;
    private Object[] ad;

    public MTGRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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

    public void show(String rewardId) {
        final Object[] shown = ad;
        ad = null;
        MIntegralSDK.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (shown == null) {
                    listener.onShowFail("no ad ready");
                    return;
                }
                listener.onAdShow();
                listener.onVideoComplete(unitId);
                listener.onEndcardShow(unitId);
                listener.onAdClose(true, (String) shown[0], (Float) shown[1]);
            }
        });
    }
}
