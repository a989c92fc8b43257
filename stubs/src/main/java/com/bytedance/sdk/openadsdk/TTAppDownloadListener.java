/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
