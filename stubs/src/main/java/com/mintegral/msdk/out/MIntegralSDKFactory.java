/* Stand-in for the ad network SDK com.mintegral.msdk (an outside ad service): only the members the agents
 * call, serving the ads that MIntegralSDK.stock gave it. */
package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {
    private static final MIntegralSDK sdk = new MIntegralSDK();

    public static MIntegralSDK getMIntegralSDK() {
        return sdk;
    }
}
