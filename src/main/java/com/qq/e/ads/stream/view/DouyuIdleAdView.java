package com.qq.e.ads.stream.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The idle ad with the advertiser's icon and the client app's icon, from view_xad_idle.
 */
public class DouyuIdleAdView extends StreamAdView<DouyuIdleAdView> {

    /**
     * LayoutInflater uses this constructor. Call init() after inflating.
     */
    public DouyuIdleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
