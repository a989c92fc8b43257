package com.qq.e.comm.plugin.media.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows an ad's media over a black background.
 */
public class AdMediaView extends FrameLayout {
    private ImageView imageView;

    public AdMediaView(Context context) {
        super(context);
    }

    /** Readies the view for the media: the background and a full-size image view, once. */
    public void prepare() {
        // The null check makes repeated calls do nothing after the first one.
        if (imageView == null) {
            setBackgroundColor(Color.BLACK);
            imageView = new ImageView(getContext());
            // FIT_CENTER keeps the whole image visible; the black background fills the space it
            // leaves.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
