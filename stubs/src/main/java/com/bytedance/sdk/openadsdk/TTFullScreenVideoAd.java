/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A full-screen video; a show plays it through: show, complete, close. */
public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored and no player opens, unlike in the SDK.
     */
    public void showFullScreenVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onAdClose();
            }
        });
    }
}
