/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.util.List;

/** An express ad; no load in the agents hands one out. */
public interface TTNativeExpressAd {
    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    int getInteractionType();

    void setDownloadListener(TTAppDownloadListener listener);

    List<FilterWord> getFilterWords();

    void setDislikeDialog(Dialog dialog);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);
}
