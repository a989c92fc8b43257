/* Stand-in for the ad network SDK com.mintegral.msdk (an outside ad service): only the members the agents
 * call, serving the ads that MIntegralSDK.stock gave it. */
package com.mintegral.msdk.out;

public interface RewardVideoListener {
    void onLoadSuccess(String unitId);

    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onShowFail(String errorMsg);

    void onVideoAdClicked(String unitId);

    void onVideoComplete(String unitId);

    void onEndcardShow(String unitId);
}
