package com.qq.e.ads.stream.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The idle ad with an identity label, from view_xad_panda_idle.
 */
public class PandaIdleAdView extends StreamAdView<PandaIdleAdView> {

    /**
     * LayoutInflater uses this constructor. Call init() after inflating.
     */
    public PandaIdleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
