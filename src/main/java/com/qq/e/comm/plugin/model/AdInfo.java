package com.qq.e.comm.plugin.model;

import com.qq.e.ads.stream.StreamADData;
import com.qq.e.comm.plugin.stream.AdGlobals;
import com.qq.e.comm.plugin.type.AdType;

import org.json.JSONObject;

/**
 * One ad slot of a stream: what the stream's event says of it (parse) and the order the ad server
 * filled it with (setOrder).
 */
public class AdInfo {
    private final StreamADData streamAdData;
    private final AdGlobals.AppConfig appConfig;
    private final AdType adType;
    /**
     * -1 until parse runs or when the event has no ad_id.
     */
    private long adId = -1;
    private boolean enabled;
    private int duration;
    private int positionLeft;
    private int positionTop;
    private int positionRight;
    private int positionBottom;
    private boolean hideDescVertical;
    private JSONObject order;

    public AdInfo(StreamADData streamAdData, AdGlobals.AppConfig appConfig, AdType adType) {
        this.streamAdData = streamAdData;
        this.appConfig = appConfig;
        this.adType = adType;
    }

    /**
     * Reads the event's ad: ad_id, enable, duration in seconds, the position in percent of the
     * container (left, top, right, bottom insets) and hide_desc_vertical.
     */
    public void parse(JSONObject json) {
        adId = json.optLong("ad_id", -1);
        // A missing enable counts as enabled.
        enabled = json.optBoolean("enable", true);
        // optInt gives 0 for a missing or non-numeric value, here and for the positions.
        duration = json.optInt("duration");
        positionLeft = json.optInt("left");
        positionTop = json.optInt("top");
        positionRight = json.optInt("right");
        positionBottom = json.optInt("bottom");
        hideDescVertical = json.optBoolean("hide_desc_vertical");
    }

    public boolean canRequest() {
        // requestOrder reads the app config's fields directly, so a null config must never reach
        // it.
        return enabled && appConfig != null;
    }

    /** The order from the ad server; its duration, when it has one, replaces the event's. */
    public void setOrder(JSONObject order) {
        this.order = order;
        // An order without a duration keeps the event's value. A duration that is not a number
        // becomes 0.
        if (order != null && order.has("duration")) {
            duration = order.optInt("duration");
        }
    }

    public JSONObject getOrder() {
        return order;
    }

    public StreamADData getStreamAdData() {
        return streamAdData;
    }

    public AdGlobals.AppConfig getAppConfig() {
        return appConfig;
    }

    public AdType getAdType() {
        return adType;
    }

    public long getAdId() {
        return adId;
    }

    public int getDuration() {
        return duration;
    }

    public int getPositionLeft() {
        return positionLeft;
    }

    public int getPositionTop() {
        return positionTop;
    }

    public int getPositionRight() {
        return positionRight;
    }

    public int getPositionBottom() {
        return positionBottom;
    }

    public boolean isHideDescVertical() {
        return hideDescVertical;
    }

    public String getImageUrl() {
        return fromOrder("image_url");
    }

    public String getClientIconUrl() {
        return fromOrder("client_icon_url");
    }

    public String getTitle() {
        return fromOrder("title");
    }

    public String getDesc() {
        return fromOrder("desc");
    }

    private String fromOrder(String key) {
        // Empty string, not null, when there is no order yet, so callers need no null check.
        return order == null ? "" : order.optString(key);
    }

    @Override
    public String toString() {
        return "AdInfo{" + adType + " ad_id=" + adId + " enabled=" + enabled + " duration=" + duration
                + " order=" + order + "}";
    }
}
