/*
 * Adds two aliases to the shared stream ad view: setADIcon sets the ad icon image, and
 * setAdDescription writes its text into the title view.
 */
package com.qq.e.ads.stream.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The ending ad with its countdown, from view_xad_ending.
 */
public class HighlightAdView extends StreamAdView<HighlightAdView> {

    public HighlightAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setADIcon(Bitmap bitmap) {
        setAdIcon(bitmap);
    }

    public void setAdDescription(String description) {
        setAdTitle(description);
    }
}
