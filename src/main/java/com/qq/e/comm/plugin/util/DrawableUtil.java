package com.qq.e.comm.plugin.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtil {

    /** A rectangle of the color with rounded corners, at the alpha (0-255). */
    public static Drawable createRoundRect(float radius, int color, int alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        // This alpha scales the whole drawable, so it multiplies any alpha already in the color: a
        // color at 128 with alpha 128 draws near 64.
        drawable.setAlpha(alpha);
        return drawable;
    }
}
