/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final String imageUrl;

    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isValid() {
        return imageUrl != null && !imageUrl.isEmpty();
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
