/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Loads the stocked ads for a slot's code id; every answer comes later on the main thread. */
public class TTAdNative {
    static final int NO_AD = 20001;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        // Unlike the SDK, this stub makes no request. Ads come only from TTAdSdk.stock and are
        // taken at call time, not when the answer is posted, and every slot setting other than the
        // code id and ad count is ignored.
        final List<TTFeedAd> ads = TTAdSdk.take(slot.codeId, TTFeedAd.class, slot.adCount);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onError(NO_AD, "no ad for " + slot.codeId);
                } else {
                    listener.onFeedAdLoad(ads);
                }
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        final List<TTRewardVideoAd> ads = TTAdSdk.take(slot.codeId, TTRewardVideoAd.class, 1);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onError(NO_AD, "no ad for " + slot.codeId);
                } else {
                    ads.get(0).slot = slot;
                    listener.onRewardVideoAdLoad(ads.get(0));
                    listener.onRewardVideoCached();
                }
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        final List<TTFullScreenVideoAd> ads = TTAdSdk.take(slot.codeId, TTFullScreenVideoAd.class, 1);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onError(NO_AD, "no ad for " + slot.codeId);
                } else {
                    listener.onFullScreenVideoAdLoad(ads.get(0));
                    listener.onFullScreenVideoCached();
                }
            }
        });
    }

    /** A splash that loads slower than the timeout answers onTimeout at the timeout. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        final List<TTSplashAd> ads = TTAdSdk.take(slot.codeId, TTSplashAd.class, 1);
        final boolean late = !ads.isEmpty() && ads.get(0).loadMillis > timeout;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onError(NO_AD, "no ad for " + slot.codeId);
                } else if (late) {
                    listener.onTimeout();
                } else {
                    ads.get(0).createView(context);
                    listener.onSplashAdLoad(ads.get(0));
                }
            }
        }, ads.isEmpty() ? 0 : Math.min(ads.get(0).loadMillis, timeout));
    }
}
