package com.qq.e.comm.plugin.stream.tools;

import android.graphics.Rect;
import android.view.View;

public class AdViewChecker {

    /**
     * True when the view is shown and none of it is cut off on screen.
     */
    public static boolean isFullyVisible(View view) {
        // Zero size counts as not visible. Otherwise the visible rect must cover the view's full
        // width and height, so any clipping at all returns false.
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Rect visible = new Rect();
        return view.getGlobalVisibleRect(visible)
                && visible.width() == view.getWidth() && visible.height() == view.getHeight();
    }
}
