/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A splash that takes loadMillis to load and whose view reports its show once it is on screen
 * (posted after its attach to a window) and its time-over timeMillis after that; a tap on the
 * view is a click and a tap on its skip label a skip.
 */
public class TTSplashAd {
    final long loadMillis;
    private final long timeMillis;
    private FrameLayout view;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public TTSplashAd(long loadMillis, long timeMillis) {
        this.loadMillis = loadMillis;
        this.timeMillis = timeMillis;
    }

    void createView(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setTextColor(Color.WHITE);
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.removeCallbacks(timeOver);
                listener.onAdSkip();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.post(show);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeCallbacks(show);
                v.removeCallbacks(timeOver);
            }
        });
    }

    /** Reported once the view is on screen, after the call that added it has returned. */
    private final Runnable show = new Runnable() {
        @Override
        public void run() {
            listener.onAdShow(view, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE);
            view.postDelayed(timeOver, timeMillis);
        }
    };

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            listener.onAdTimeOver();
        }
    };

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
