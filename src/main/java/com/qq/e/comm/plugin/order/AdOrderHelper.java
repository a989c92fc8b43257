package com.qq.e.comm.plugin.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.plugin.model.AdInfo;
import com.qq.e.comm.plugin.stream.AdGlobals;
import com.qq.e.comm.plugin.stream.task.Task;
import com.qq.e.comm.plugin.stream.task.TaskFunction;
import com.qq.e.comm.plugin.stream.tools.AdLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the ad server about one ad: asks for its order and reports its exposure, clicks and
 * dislikes.
 */
public class AdOrderHelper {
    private static final String TAG = "AdOrderHelper";
    private static final int TIMEOUT = 3000;

    /** Asks the ad server for an order for the ad; an empty JSON object means none. */
    public static JSONObject requestOrder(AdInfo adInfo) throws Exception {
        // getAppConfig() must be non-null, which canRequest checks. The type goes in by its
        // toString.
        String url = adInfo.getAppConfig().serverUrl + "/order?app_id=" + encode(adInfo.getAppConfig().appId)
                + "&type=" + adInfo.getAdType() + "&ad_id=" + adInfo.getAdId()
                + "&stream=" + encode(adInfo.getStreamAdData().getStreamId());
        // A non-200 status throws IOException, and a body that is not JSON throws JSONException.
        return new JSONObject(new String(fetch(url, TIMEOUT), "UTF-8"));
    }

    public static boolean isEmptyOrder(AdInfo adInfo) {
        // An order counts as empty when it is missing or has no order_id.
        return adInfo.getOrder() == null || TextUtils.isEmpty(adInfo.getOrder().optString("order_id"));
    }

    /**
     * Reports the click with its params and opens the order's landing page.
     */
    public static void handleClick(Context context, View adView, AdInfo adInfo, JSONObject clickParams) {
        // The click is reported before the landing page opens. clickParams must not be null.
        hit(adInfo, "/click", "&params=" + encode(clickParams.toString()));
        String landing = adInfo.getOrder() == null ? "" : adInfo.getOrder().optString("landing_url");
        if (!TextUtils.isEmpty(landing)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landing));
            // NEW_TASK lets a non-Activity context start the page. If no app handles the URL,
            // startActivity throws ActivityNotFoundException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void reportExposure(AdInfo adInfo) {
        hit(adInfo, "/exposure", "");
    }

    public static void reportDislike(AdInfo adInfo) {
        hit(adInfo, "/dislike", "");
    }

    /**
     * Sends a GET to the ad server on a background thread, under a tag of its own so that no ad's
     * cancelTasks drops it; a failure is only logged.
     */
    public static void send(final String url) {
        new Task<>(new TaskFunction<Void, Void>() {
            @Override
            public Void apply(Void input) throws Exception {
                // The response body is read and then thrown away; only the request itself matters
                // here.
                fetch(url, TIMEOUT);
                return null;
            }
        }).onError(new TaskFunction<Exception, Void>() {
            @Override
            public Void apply(Exception e) {
                AdLog.warn(TAG, "send failed: " + url + " " + e);
                return null;
            }
        }).tag(TAG).run();
    }

    /** The body of a GET, within the timeout for connecting and for reading. */
    public static byte[] fetch(String url, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Disconnecting in finally releases the connection on the error paths too.
            connection.disconnect();
        }
    }

    public static String encode(String value) {
        try {
            // A null value is sent as an empty parameter.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static void hit(AdInfo adInfo, String path, String extra) {
        AdGlobals.AppConfig config = adInfo.getAppConfig();
        // Without an order the hit is still sent, with an empty order_id.
        String orderId = adInfo.getOrder() == null ? "" : adInfo.getOrder().optString("order_id");
        send(config.serverUrl + path + "?app_id=" + encode(config.appId) + "&order_id=" + encode(orderId) + extra);
    }
}
