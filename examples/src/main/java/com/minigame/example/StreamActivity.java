package com.minigame.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.qq.ads.comm.plugin.stream.controller.InnerAD;
import com.qq.e.comm.plugin.model.AdInfo;
import com.qq.e.comm.plugin.stream.AdGlobals;
import com.qq.e.comm.plugin.stream.container.AdContainer;

import java.lang.ref.WeakReference;

/**
 * What a live-stream app does with the stream ads: it sets AdGlobals (its app id, the ad server
 * from the "ad_server" extra, itself as context, and a listener that prints the ads' events),
 * makes an AdContainer over its stream's layout and hands it to each ad controller it starts.
 */
public class StreamActivity extends Activity {
    public FrameLayout stream;
    public AdContainer container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stream = new FrameLayout(this);
        stream.setBackgroundColor(Color.BLACK);
        setContentView(stream);
        // Must be set before any controller starts. The ad server's address comes from the
        // "ad_server" extra.
        AdGlobals.appConfig = new AdGlobals.AppConfig("demo-app", getIntent().getStringExtra("ad_server"));
        // A weak reference, so the static globals do not keep the Activity alive.
        AdGlobals.contextRef = new WeakReference<>(this);
        AdGlobals.eventListener = new AdGlobals.AdEventListener() {
            @Override
            public void onAdEvent(int event, AdInfo adInfo, int code) {
                // Indexed by event, so the event must be 0 to 4; an event of 0 prints an empty
                // name.
                String[] names = {"", "shown", "closed", "failed", "clicked"};
                System.out.println("  [event] " + names[event] + " (" + code + ")"
                        + (adInfo == null ? "" : " " + adInfo.getAdType() + " ad_id " + adInfo.getAdId()));
            }
        };
        // Built after setContentView, over the stream layout that the ads are added to.
        container = new AdContainer(stream);
    }

    /**
     * The container is set before any event is posted, and the controller is returned typed for
     * chaining.
     */
    public <T extends InnerAD> T start(T controller) {
        controller.setContainer(container);
        return controller;
    }
}
