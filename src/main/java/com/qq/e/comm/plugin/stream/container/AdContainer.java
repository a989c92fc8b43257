package com.qq.e.comm.plugin.stream.container;

import android.view.View;
import android.view.ViewGroup;

/**
 * The area over the stream where ads show; it holds one ad view at a time.
 */
public class AdContainer {
    private final ViewGroup parent;
    private View adView;

    public AdContainer(ViewGroup parent) {
        this.parent = parent;
    }

    /** Adds the view; false when another ad view holds the container. */
    public boolean attachAdView(View view) {
        // Attaching the same view again succeeds.
        if (adView != null && adView != view) {
            return false;
        }
        adView = view;
        // It is added only when it has no parent; a view already inside another parent is not
        // moved.
        if (view.getParent() == null) {
            parent.addView(view);
        }
        return true;
    }

    public void detachAdView(View view) {
        // Calls with any view but the current one are ignored.
        if (view != null && view == adView) {
            parent.removeView(view);
            adView = null;
        }
    }
}
