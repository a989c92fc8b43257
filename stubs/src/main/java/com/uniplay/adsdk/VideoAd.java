/* Stand-in for the ad network SDK com.uniplay.adsdk (an outside ad service): only the members the agent
 * calls, serving the videos that VideoAd.stock gave it. */
package com.uniplay.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Loads one video of its app id at a time; a play runs it through: start, progress, complete, close. */
public class VideoAd {
    private static final VideoAd instance = new VideoAd();
    private static final Map<String, Integer> stock = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String appId;
    private VideoAdListener listener;
    private boolean ready;

    public static VideoAd getInstance() {
        return instance;
    }

    /** Stand-in only: puts one video up for the app id; each load takes one. */
    public static synchronized void stock(String appId) {
        Integer count = stock.get(appId);
        stock.put(appId, count == null ? 1 : count + 1);
    }

    private static synchronized boolean take(String appId) {
        Integer count = stock.get(appId);
        if (count == null || count == 0) {
            return false;
        }
        stock.put(appId, count - 1);
        return true;
    }

    public VideoAd init(Context context, String appId, VideoAdListener listener) {
        this.appId = appId;
        this.listener = listener;
        return this;
    }

    public void loadVideoAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.onVideoAdReady();
                } else if (take(appId)) {
                    ready = true;
                    listener.onVideoAdReady();
                } else {
                    listener.onVideoAdFailed("no video for " + appId);
                }
            }
        });
    }

    public boolean isVideoReady() {
        return ready;
    }

    public void playVideoAd() {
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdStart();
                listener.onVideoAdProgress(100, 100);
                listener.onVideoAdComplete();
                listener.onVideoAdClose();
            }
        });
    }
}
