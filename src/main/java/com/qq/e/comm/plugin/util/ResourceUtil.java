package com.qq.e.comm.plugin.util;

import android.content.Context;

public class ResourceUtil {

    /** The id of the layout of that name in the app's resources, or 0. */
    public static int getLayoutId(Context context, String name) {
        // 0 is never a valid resource id, so check for it before inflating.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
