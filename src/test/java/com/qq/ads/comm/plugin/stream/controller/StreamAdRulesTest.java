/*
 * Tests that pin down the InnerAD status each outcome leaves: 3 for an empty order, 5 for a failed
 * request, 4 after a close and 9 when the container is already in use. Each of these holds until a
 * payload without a new ad brings the status back to 0. The tests also check that an ad id is
 * requested once, that an ending ad missing from a payload is removed without an error, and that
 * unload ends the view, its timer and its events.
 */
package com.qq.ads.comm.plugin.stream.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.qq.e.comm.plugin.stream.AdGlobals;
import com.qq.e.comm.plugin.stream.task.EventDispatcher;
import com.qq.e.comm.plugin.stream.task.event.RoseTaskEvent;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import stubs.adserver.AdServer;

/** The status values of the stream ads and the rules on requests, removal and unload. */
public class StreamAdRulesTest extends StreamTestBase {

    @Test
    public void anEmptyOrderGives3UntilAPayloadWithoutANewAd() throws Exception {
        // No order is put for ad 500, so the request comes back empty.
        InnerAD ad = start(new IdleAdController2(stream));
        post("{\"idle_ad\":{\"ad_id\":500}}", 1);
        awaitStatus(ad, 3);
        assertEquals(3, ad.status);
        // While the status is 3, a new ad id does not lead to a second order request.
        post("{\"idle_ad\":{\"ad_id\":501}}", 2);
        settle();
        assertEquals(1, server.hits("/order").size());

        // "{}" holds no ad, and that is what clears the status back to 0.
        post("{}", 3);
        awaitStatus(ad, 0);
        assertEquals(0, ad.status);
    }

    @Test
    public void aRequestErrorGives5AndAFailedEvent() throws Exception {
        // The server is stopped before any request, so requests to its URL fail and give status 5
        // with the single event "3:3001".
        AdServer closed = new AdServer();
        closed.stop();
        AdGlobals.appConfig = new AdGlobals.AppConfig("demo-app", closed.url());
        InnerAD ad = start(new RoseAdController(stream));
        EventDispatcher.getInstance().post(new RoseTaskEvent("{\"rose_ad\":{\"ad_id\":1}}"));
        awaitStatus(ad, 5);
        assertEquals(5, ad.status);
        assertEquals(Collections.singletonList("3:3001"), events);

        EventDispatcher.getInstance().post(new RoseTaskEvent("{}"));
        awaitStatus(ad, 0);
        assertEquals(0, ad.status);
    }

    @Test
    public void aCloseGives4UntilAPayloadWithoutANewAd() throws Exception {
        order("IDLE_AD", 101, 5);
        InnerAD ad = start(new IdleAdController(stream));
        post("{\"idle_ad\":{\"ad_id\":101}}", 1);
        awaitView().findViewById(com.minigame.lib_csj.R.id.ad_close).performClick();
        later(300);
        assertEquals(4, ad.status);

        post("{}", 2);
        awaitStatus(ad, 0);
        assertEquals(0, ad.status);
    }

    @Test
    public void anOccupiedContainerGives9UntilAPayloadWithoutANewAd() throws Exception {
        order("IDLE_AD", 102, 5);
        // A view already attached to the container keeps the ad out: the status is 9 and the
        // stream holds only that one child.
        View other = new View(activity);
        activity.container.attachAdView(other);
        InnerAD ad = start(new IdleAdController2(stream));
        post("{\"idle_ad\":{\"ad_id\":102}}", 1);
        awaitStatus(ad, 9);
        assertEquals(9, ad.status);
        assertEquals(1, activity.stream.getChildCount());

        post("{}", 2);
        awaitStatus(ad, 0);
        assertEquals(0, ad.status);
    }

    @Test
    public void theSameAdIdIsRequestedOnce() throws Exception {
        order("IDLE_AD", 101, 5);
        start(new IdleAdController(stream));
        post("{\"idle_ad\":{\"ad_id\":101}}", 1);
        awaitView();
        // The same ad id again, while it is on show, does not lead to a second /order hit.
        post("{\"idle_ad\":{\"ad_id\":101}}", 2);
        settle();
        assertEquals(1, server.hits("/order").size());
    }

    @Test
    public void aPayloadWithoutTheEndingAdRemovesItWithoutAnError() throws Exception {
        order("ENDING_AD", 201, 10);
        InnerAD ad = start(new EndingAdController(stream));
        post("{\"ending_ad\":{\"ad_id\":201,\"duration\":10}}", 100);
        View view = awaitView();

        // The payload has no ending_ad, so the ending ad goes. The status is not 5 and only the
        // show event is recorded, not a close or error event.
        post("{\"idle_ad\":{\"ad_id\":7}}", 101);
        settle();
        assertNull(view.getParent());
        assertFalse(ad.status == 5);
        assertEquals(Collections.singletonList("1:10008"), events);
    }

    @Test
    public void unloadRemovesTheViewDropsItsHideTimerAndStopsHearingEvents() throws Exception {
        order("IDLE_AD", 103, 5);
        InnerAD ad = start(new InnerIdleAD(stream));
        post("{\"idle_ad\":{\"ad_id\":103}}", 1);
        View view = awaitView();

        // After unload, the view is gone at once. No hide event follows even 6000 ms on, past the
        // 5 s duration, and a new ad id leads to no further order request.
        ad.unload();
        assertNull(view.getParent());
        later(6000);
        assertEquals(Arrays.asList("1:10008"), events);
        post("{\"idle_ad\":{\"ad_id\":102}}", 2);
        settle();
        assertEquals(1, server.hits("/order").size());
    }
}
