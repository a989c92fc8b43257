/*
 * Tests that take each stream ad controller through its full run. The test puts an order on the
 * AdServer, starts a controller, and posts a payload with a timestamp. The controller then
 * requests the order, loads the image and shows its view. A click, close or dislike, or the end of
 * the ad's duration, takes the view down again. Each test checks the server hits, the InnerAD
 * status and the "event:code" list that StreamTestBase records.
 */
package com.qq.ads.comm.plugin.stream.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.minigame.lib_csj.R;
import com.qq.e.ads.stream.view.DouyuIdleAdView;
import com.qq.e.ads.stream.view.HighlightAdView;
import com.qq.e.ads.stream.view.PandaIdleAdView;
import com.qq.e.ads.stream.view.QGameIdleAdView;
import com.qq.e.ads.stream.view.RoseAdView;
import com.qq.e.comm.plugin.stream.task.EventDispatcher;
import com.qq.e.comm.plugin.stream.task.event.RoseTaskEvent;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Each stream ad controller: event, order, image, view shown, then click, close, dislike or time
 * out, view removed.
 */
public class StreamAdJobsTest extends StreamTestBase {

    /**
     * Reads the text of a TextView found by id inside an ad view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void idleAdShowsIsClickedAndHidesAfterItsDuration() throws Exception {
        // An IDLE_AD order for ad 101 with a duration of 5.
        order("IDLE_AD", 101, 5);
        InnerAD ad = start(new IdleAdController(stream));
        post("{\"idle_ad\":{\"ad_id\":101}}", 1);
        View view = awaitView();
        assertTrue(view instanceof DouyuIdleAdView);
        assertEquals("Ad 101", text(view, R.id.ad_title));
        // Status is 1 while the ad is on show.
        assertEquals(1, ad.status);
        // The exposure is reported only after the view has been up for a time, so the clock is
        // moved 600 ms before the check, and the check expects a single hit.
        later(600);
        awaitHits("/exposure", 1);
        assertEquals(1, server.hits("/exposure").size());

        view.performClick();
        awaitHits("/click", 1);
        // 5300 ms is past the 5 s duration, so the view is gone and the status is back to 0.
        later(5300);
        assertNull(view.getParent());
        assertEquals(0, ad.status);
        assertEquals(Arrays.asList("1:10008", "4:10008", "2:10010"), events);
    }

    @Test
    public void pandaIdleAdClosesOnItsCloseButton() throws Exception {
        order("IDLE_AD", 102, 5);
        InnerAD ad = start(new IdleAdController2(stream));
        post("{\"idle_ad\":{\"ad_id\":102}}", 1);
        View view = awaitView();
        assertTrue(view instanceof PandaIdleAdView);
        assertEquals("广告", text(view, R.id.ad_identity));
        // A second ad id arrives while 102 is on show; the controller keeps 102.
        post("{\"idle_ad\":{\"ad_id\":104}}", 2);
        settle();
        assertEquals(102, ad.getAdInfo().getAdId());

        view.findViewById(R.id.ad_close).performClick();
        // The 300 ms lets the removal finish; a close leaves status 4 and records "2:10009"
        // instead of the "2:10010" that ends a timed-out ad.
        later(300);
        assertNull(view.getParent());
        assertEquals(4, ad.status);
        assertEquals(Arrays.asList("1:10008", "2:10009"), events);
    }

    @Test
    public void qgameIdleAdGoesOnADislike() throws Exception {
        order("IDLE_AD", 103, 5);
        InnerAD ad = start(new InnerIdleAD(stream));
        post("{\"idle_ad\":{\"ad_id\":103}}", 1);
        View view = awaitView();
        assertTrue(view instanceof QGameIdleAdView);

        view.findViewById(R.id.ad_dislike).performClick();
        // A dislike reports to /dislike once, removes the view and sets status 4, the same status
        // a close gives.
        awaitHits("/dislike", 1);
        later(300);
        assertEquals(1, server.hits("/dislike").size());
        assertNull(view.getParent());
        assertEquals(4, ad.status);
    }

    @Test
    public void endingAdCountsDownByTheStreamsTimestampsAndGoesWhenItRunsOut() throws Exception {
        order("ENDING_AD", 201, 10);
        start(new EndingAdController(stream));
        // The countdown follows payload timestamps, not the clock: with a duration of 10 from
        // timestamp 100, the payload at 103 shows "7s" and the one at 110 reaches zero and takes
        // the view down.
        post("{\"ending_ad\":{\"ad_id\":201,\"duration\":10}}", 100);
        final View view = awaitView();
        assertTrue(view instanceof HighlightAdView);

        post("{\"ending_ad\":{\"ad_id\":201,\"duration\":10}}", 103);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(view, R.id.ad_countdown).equals("7s");
            }
        });
        assertEquals("7s", text(view, R.id.ad_countdown));
        view.performClick();
        awaitHits("/click", 1);
        // The click report carries the order id that order() built from the ad id, "o-201".
        assertTrue(server.hits("/click").get(0).contains("order_id=o-201"));

        post("{\"ending_ad\":{\"ad_id\":201,\"duration\":10}}", 110);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return view.getParent() == null;
            }
        });
        assertNull(view.getParent());
        assertEquals(Arrays.asList("1:10008", "4:10008", "2:10010"), events);

        // After its ad has ended, the controller still takes a new ad, 202, from a later payload.
        order("ENDING_AD", 202, 10);
        post("{\"ending_ad\":{\"ad_id\":202,\"duration\":10}}", 120);
        assertEquals("Ad 202", text(awaitView(), R.id.ad_title));
    }

    @Test
    public void roseAdShowsIsClickedAndHidesAfterItsDuration() throws Exception {
        order("ROSE_AD", 301, 3);
        InnerAD ad = start(new RoseAdController(stream));
        // Rose ads come through RoseTaskEvent, which carries no timestamp, so the 3 s duration is
        // run out with later(3300).
        EventDispatcher.getInstance().post(new RoseTaskEvent("{\"rose_ad\":{\"ad_id\":301}}"));
        View view = awaitView();
        assertTrue(view instanceof RoseAdView);

        view.performClick();
        awaitHits("/click", 1);
        later(3300);
        assertNull(view.getParent());
        assertEquals(0, ad.status);
        assertEquals(Arrays.asList("1:10008", "4:10008", "2:10010"), events);
    }
}
