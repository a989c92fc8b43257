/* Stand-in for the ad network SDK com.uniplay.adsdk (an outside ad service): only the members the agent
 * calls, serving the videos that VideoAd.stock gave it. */
package com.uniplay.adsdk;

public interface VideoAdListener {
    void onVideoAdReady();

    void onVideoAdFailed(String msg);

    void onVideoAdStart();

    void onVideoAdProgress(int current, int total);

    void onVideoAdComplete();

    void onVideoAdClose();
}
