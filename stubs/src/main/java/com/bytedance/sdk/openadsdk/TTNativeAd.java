/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeAd {
    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
