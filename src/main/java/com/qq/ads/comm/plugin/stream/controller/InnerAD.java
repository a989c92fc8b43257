package com.qq.ads.comm.plugin.stream.controller;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.stream.StreamADData;
import com.qq.e.comm.plugin.model.AdInfo;
import com.qq.e.comm.plugin.stream.AdGlobals;
import com.qq.e.comm.plugin.stream.container.AdContainer;
import com.qq.e.comm.plugin.stream.task.EventDispatcher;
import com.qq.e.comm.plugin.stream.task.Task;
import com.qq.e.comm.plugin.stream.task.event.TaskEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every stream ad controller shares: the events it hears, its status, its current AdInfo,
 * the container its view shows in, and the reports to the host app.
 */
public abstract class InnerAD implements EventDispatcher.Listener {
    protected final StreamADData streamAdData;
    protected AdContainer container;
    /**
     * The idle controllers use 0 ready, 1 shown, 2 requesting, 3 empty order, 4 closed, 5 error
     * and 9 conflict. It is volatile because task steps and main-thread callbacks both write it.
     */
    protected volatile int status = 0;
    private final EventDispatcher dispatcher;
    private volatile AdInfo adInfo;

    /**
     * Registers for no events; subclasses call registerEvent themselves.
     */
    public InnerAD(EventDispatcher dispatcher, StreamADData adData) {
        this.dispatcher = dispatcher;
        this.streamAdData = adData;
    }

    protected void registerEvent(Class<? extends TaskEvent> eventClass) {
        dispatcher.register(eventClass, this);
    }

    protected void unregisterEvents() {
        dispatcher.unregister(this);
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setContainer(AdContainer container) {
        this.container = container;
    }

    /** Tells the host app's AdGlobals.eventListener what happened to the ad. */
    protected void reportEvent(int event, AdInfo adInfo, int code) {
        // Read once into a local, so a listener cleared between the check and the call is never
        // dereferenced.
        AdGlobals.AdEventListener listener = AdGlobals.eventListener;
        if (listener != null) {
            listener.onAdEvent(event, adInfo, code);
        }
    }

    protected JSONObject createClickParams(long clickTime) {
        JSONObject params = new JSONObject();
        try {
            params.put("click_time", clickTime);
            // Without stream data the stream id is sent as an empty string.
            params.put("stream", streamAdData == null ? "" : streamAdData.getStreamId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }

    /** Makes the view fill the container, which places it by the ad's position. */
    protected void bindAdView(View adView) {
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void cancelTasks(String tag) {
        Task.cancel(tag);
    }

    protected void cancelTasks() {
        Task.cancel(null);
    }

    /**
     * Stops hearing events and drops the current AdInfo; the controller takes its view down after
     * this.
     */
    public void unload() {
        unregisterEvents();
        setAdInfo(null);
    }
}
