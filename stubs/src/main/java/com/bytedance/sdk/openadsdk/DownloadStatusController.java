/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

/** Pauses and resumes, or cancels, the download of a download ad's app. */
public class DownloadStatusController {
    private final TTFeedAd ad;
    private boolean active;

    DownloadStatusController(TTFeedAd ad) {
        this.ad = ad;
    }

    public void changeDownloadStatus() {
        TTAppDownloadListener listener = ad.downloadListener;
        active = !active;
        if (listener == null) {
            return;
        }
        if (active) {
            // Byte counts are always zero here, unlike a real download.
            listener.onDownloadActive(0, 0, ad.getTitle(), ad.getTitle());
        } else {
            listener.onDownloadPaused(0, 0, ad.getTitle(), ad.getTitle());
        }
    }

    public void cancelDownload() {
        active = false;
        if (ad.downloadListener != null) {
            ad.downloadListener.onIdle();
        }
    }
}
