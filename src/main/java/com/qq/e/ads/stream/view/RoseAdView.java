package com.qq.e.ads.stream.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rose ad, one image, from view_xad_rose.
 */
public class RoseAdView extends StreamAdView<RoseAdView> {

    /**
     * LayoutInflater uses this constructor. Call init() after inflating.
     */
    public RoseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
