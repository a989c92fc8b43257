package com.qq.e.comm.plugin.report;

import com.qq.e.ads.stream.StreamADData;
import com.qq.e.comm.plugin.order.AdOrderHelper;
import com.qq.e.comm.plugin.stream.AdGlobals;

/**
 * Reports a numbered step of an ad's life (request, fill, show, click, error) to the ad server.
 */
public class AdEventReporter {

    public static void report(int code, int value, StreamADData streamAdData) {
        // Read once into a local so the whole URL comes from one config even if the field changes
        // mid-call.
        AdGlobals.AppConfig config = AdGlobals.appConfig;
        // Reports made before the host sets the config are dropped without notice.
        if (config == null) {
            return;
        }
        AdOrderHelper.send(config.serverUrl + "/report?app_id=" + AdOrderHelper.encode(config.appId)
                + "&code=" + code + "&value=" + value
                + "&stream=" + AdOrderHelper.encode(streamAdData == null ? null : streamAdData.getStreamId()));
    }
}
