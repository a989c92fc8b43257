/* Stand-in for the ad network SDK com.mintegral.msdk (an outside ad service): only the members the agents
 * call, serving the ads that MIntegralSDK.stock gave it. */
package com.mintegral.msdk.interstitialvideo.out;

public interface InterstitialVideoListener {
    void onLoadSuccess(String unitId);

    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onAdClose(boolean isCompleteView);

    void onShowFail(String errorMsg);

    void onVideoAdClicked(String unitId);

    void onVideoComplete(String unitId);

    void onEndcardShow(String unitId);
}
