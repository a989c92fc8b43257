package com.qq.e.comm.plugin.util;

import android.content.Context;

public class DisplayUtil {

    /** Pixels for the dips at the display's density, rounded. */
    public static int dp2px(Context context, float dp) {
        // The added 0.5 makes the cast round, not truncate: 3dp at density 1.5 is 4.5, plus 0.5
        // gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
