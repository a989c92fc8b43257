/* Stand-in for the ad network SDK com.bytedance.sdk.openadsdk (an outside ad service): only the members the
 * agents call, serving the ads that TTAdSdk.stock gave it. */
package com.bytedance.sdk.openadsdk;

/** A reason the user can give for disliking an ad. */
public class FilterWord {
    private final String id;
    private final String name;

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
