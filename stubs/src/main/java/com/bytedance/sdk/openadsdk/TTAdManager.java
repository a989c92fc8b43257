/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /**
     * Empty here; the SDK asks for the permissions it needs.
     */
    public void requestPermissionIfNecessary(Context context) {
    }
}
