/* Stand-in for the ad network SDK com.mintegral.msdk (an outside ad service): only the members the agents
 * call, serving the ads that MIntegralSDK.stock gave it. */
package com.mintegral.msdk.out;

import android.app.Activity;
import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;

/** Loads one stocked video of its unit and plays it through once in its Activity. */
public abstract class VideoHandler {
    protected final String unitId;
    private final Context context;
    private Object[] ad;

    protected VideoHandler(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    /** A handler with a video ready keeps it; otherwise it takes the next stocked one. */
    public void load() {
        MIntegralSDK.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    ad = MIntegralSDK.take(unitId);
                }
                if (ad == null) {
                    onLoadFail("no ad for " + unitId);
                } else {
                    onLoaded();
                }
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /** Plays the ready video through, or fails the show when none is ready or its Activity is finishing. */
    protected void play() {
        final Object[] shown = ad;
        ad = null;
        MIntegralSDK.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (shown == null) {
                    onShowFail("no ad ready");
                } else if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    onShowFail("activity is finishing");
                } else {
                    // This stub fires the whole show at once with no player screen, unlike
                    // Mintegral, which opens its own Activity.
                    onPlayed((String) shown[0], (Float) shown[1]);
                }
            }
        });
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFail(String msg);

    protected abstract void onShowFail(String msg);

    protected abstract void onPlayed(String rewardName, float rewardAmount);
}
