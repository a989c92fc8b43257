/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int IMAGE_MODE_SMALL_IMG = 2;
    int IMAGE_MODE_LARGE_IMG = 3;
    int IMAGE_MODE_GROUP_IMG = 4;
    int IMAGE_MODE_VIDEO = 5;
    int IMAGE_MODE_VERTICAL_IMG = 16;

    int INTERACTION_TYPE_BROWSER = 2;
    int INTERACTION_TYPE_LANDING_PAGE = 3;
    int INTERACTION_TYPE_DOWNLOAD = 4;
    int INTERACTION_TYPE_DIAL = 5;
}
