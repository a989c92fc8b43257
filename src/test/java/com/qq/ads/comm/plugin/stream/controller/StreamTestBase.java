/*
 * Base for the stream controller tests. Before each test it starts an AdServer that serves one
 * image, builds a StreamActivity with the server URL, and sets the global event listener so every
 * ad event is appended to events as "event:code". Tests put orders with order(), start controllers
 * through start() so they are unloaded afterwards, post payloads, and wait with await() or
 * settle(), which interleave main-looper runs with short sleeps because requests finish off the
 * main thread.
 */
package com.qq.ads.comm.plugin.stream.controller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.minigame.example.StreamActivity;
import com.qq.e.ads.stream.StreamADData;
import com.qq.e.comm.plugin.model.AdInfo;
import com.qq.e.comm.plugin.stream.AdGlobals;
import com.qq.e.comm.plugin.stream.task.EventDispatcher;
import com.qq.e.comm.plugin.stream.task.event.AdTaskEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.adserver.AdServer;

/**
 * Starts each test with the stand-in ad server and a StreamActivity pointed at it, and records the
 * ads' events as "event:code".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StreamTestBase {
    /**
     * The stream data every controller in a test is built on.
     */
    protected final StreamADData stream = new StreamADData("room-1");
    /**
     * Synchronized, so adds from the listener and the test's reads of the list do not interleave.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    protected AdServer server;
    protected StreamActivity activity;
    /**
     * Collected so stopStream can unload each controller; otherwise a controller would keep
     * hearing the EventDispatcher singleton's events in later tests.
     */
    private final List<InnerAD> started = new ArrayList<>();

    @Before
    public void startStream() throws Exception {
        server = new AdServer();
        server.putImage("ad.png", android.util.Base64.decode(PNG, android.util.Base64.DEFAULT));
        // StreamActivity reads the server URL from the "ad_server" extra.
        activity = Robolectric.buildActivity(StreamActivity.class,
                new Intent().putExtra("ad_server", server.url())).setup().get();
        // AdGlobals holds this listener in a static field, so it is set again for each test.
        AdGlobals.eventListener = new AdGlobals.AdEventListener() {
            @Override
            public void onAdEvent(int event, AdInfo adInfo, int code) {
                events.add(event + ":" + code);
            }
        };
    }

    @After
    public void stopStream() {
        // Controllers are unloaded before the server stops.
        for (InnerAD ad : started) {
            ad.unload();
        }
        server.stop();
    }

    /** A 1x1 PNG, served as every ad's image. */
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    protected <T extends InnerAD> T start(T ad) {
        started.add(ad);
        return activity.start(ad);
    }

    /**
     * Puts an order for the given type and ad id: adId 101 with duration 5 gives order_id "o-101",
     * title "Ad 101", both image URLs pointing to the served ad.png, and duration 5.
     */
    protected void order(String type, long adId, int duration) {
        String image = server.url() + "/image/ad.png";
        server.putOrder(type, adId, "{\"order_id\":\"o-" + adId + "\",\"title\":\"Ad " + adId + "\",\"desc\":\"d\","
                + "\"image_url\":\"" + image + "\",\"client_icon_url\":\"" + image + "\",\"duration\":" + duration + "}");
    }

    /**
     * The timestamp is what the ending ad counts down by.
     */
    protected static void post(String payload, int timestamp) {
        EventDispatcher.getInstance().post(new AdTaskEvent(payload, timestamp));
    }

    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most about five seconds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms. On timeout it returns without failing, so the assertion that
        // follows is what reports the failure.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Gives background steps and the main looper a moment to finish what is under way. */
    protected static void settle() throws Exception {
        // A fixed 30 rounds, used when the expected outcome is that nothing happens, so there is
        // no condition to wait for.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected View awaitView() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.stream.getChildCount() > 0;
            }
        });
        // The first child of the stream view; null if nothing appeared before the wait ran out.
        return activity.stream.getChildAt(0);
    }

    protected void awaitStatus(final InnerAD ad, final int status) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ad.status == status;
            }
        });
    }

    protected void awaitHits(final String path, final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Uses at least count, not exactly count, so a test that needs an exact number
                // checks it afterwards.
                return server.hits(path).size() >= count;
            }
        });
    }
}
