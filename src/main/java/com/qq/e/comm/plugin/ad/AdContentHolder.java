package com.qq.e.comm.plugin.ad;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the view that an ad's content is shown in.
 */
public class AdContentHolder {
    private final FrameLayout view;

    public AdContentHolder(Context context) {
        // Each holder has its own empty FrameLayout, and getView always returns that same one.
        view = new FrameLayout(context);
    }

    public View getView() {
        return view;
    }
}
