/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
