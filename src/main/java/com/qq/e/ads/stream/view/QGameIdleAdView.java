package com.qq.e.ads.stream.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The idle ad with an identity label and a dislike control, from view_xad_qgame_idle.
 */
public class QGameIdleAdView extends StreamAdView<QGameIdleAdView> {

    /**
     * LayoutInflater uses this constructor. Call init() after inflating.
     */
    public QGameIdleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
