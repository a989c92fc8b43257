/*
 * Runs five stream ad controllers under Robolectric against an AdServer. It registers two images
 * and one order per ad id, then starts StreamActivity with the server's URL. For each controller
 * it starts the controller on the activity's container, posts an ad task event through
 * EventDispatcher, waits for the ad view, and checks the order request, the exposure, click or
 * dislike hits, and whether the view left the container. Each controller is unloaded before the
 * next one starts. The waits mix main-looper idling with short sleeps because server hits and
 * loads arrive from other threads.
 */
package com.minigame.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.minigame.lib_csj.R;
import com.qq.ads.comm.plugin.stream.controller.EndingAdController;
import com.qq.ads.comm.plugin.stream.controller.IdleAdController;
import com.qq.ads.comm.plugin.stream.controller.IdleAdController2;
import com.qq.ads.comm.plugin.stream.controller.InnerAD;
import com.qq.ads.comm.plugin.stream.controller.InnerIdleAD;
import com.qq.ads.comm.plugin.stream.controller.RoseAdController;
import com.qq.e.ads.stream.StreamADData;
import com.qq.e.comm.plugin.stream.task.EventDispatcher;
import com.qq.e.comm.plugin.stream.task.event.AdTaskEvent;
import com.qq.e.comm.plugin.stream.task.event.RoseTaskEvent;
import com.qq.e.comm.plugin.stream.task.event.TaskEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.adserver.AdServer;

/**
 * Runs the five stream ad controllers in a StreamActivity against the stand-in ad server, printing
 * what each controller did: mvn test -Dtest=StreamExample
 */
@RunWith(RobolectricTestRunner.class)
public class StreamExample {
    /**
     * Used by lastClick, lastOrder and awaitHits to read the requests the server has recorded.
     */
    private AdServer server;
    private StreamActivity activity;

    @Test
    public void run() throws Exception {
        server = new AdServer();
        // putImage returns the URL the orders embed as image_url or client_icon_url.
        String banner = server.putImage("banner.png", png(Color.ORANGE));
        String icon = server.putImage("icon.png", png(Color.BLUE));
        // Orders are keyed by ad type and ad id, so the ad_id in each posted event selects which
        // order is served.
        server.putOrder("IDLE_AD", 101, order("o-101", "Summer Sale", banner, icon, 5));
        server.putOrder("IDLE_AD", 102, order("o-102", "Racing Game", banner, icon, 5));
        server.putOrder("IDLE_AD", 103, order("o-103", "Book Club", banner, icon, 5));
        server.putOrder("ENDING_AD", 201, order("o-201", "Watch the replay", banner, icon, 10));
        server.putOrder("ROSE_AD", 301, order("o-301", "Send a rose", banner, icon, 3));
        // StreamActivity copies this extra into AdGlobals.appConfig as the ad server address.
        Intent intent = new Intent().putExtra("ad_server", server.url());
        activity = Robolectric.buildActivity(StreamActivity.class, intent).setup().get();
        StreamADData stream = new StreamADData("room-42");

        print("IdleAdController", "IdleAdController gets idle_ad 101");
        InnerAD idle = activity.start(new IdleAdController(stream));
        // The second argument is the event's ts, as the EndingAdController section below uses it
        // with 100, 103 and 111.
        post(new AdTaskEvent("{\"idle_ad\":{\"ad_id\":101,\"duration\":5,\"left\":5,\"top\":60,\"right\":40,\"bottom\":5}}", 1));
        View view = awaitView();
        print("IdleAdController", "order asked for: " + lastOrder());
        print("IdleAdController", "view shown: \"" + text(view, R.id.ad_title) + "\" / \"" + text(view, R.id.ad_content) + "\"");
        // Moves the clock 600 ms so the visibility timer can fire. The exposure request then
        // arrives on another thread, so the test waits for it.
        later(600);
        awaitHits("/exposure", 1);
        print("IdleAdController", "fully visible after 600 ms, exposure sent: " + server.hits("/exposure"));
        view.performClick();
        awaitHits("/click", 1);
        print("IdleAdController", "click sent: " + lastClick());
        // 5000 ms matches the duration of 5 in both the event and order o-101.
        later(5000);
        print("IdleAdController", "after its 5 s the view is in the container: " + (view.getParent() != null));
        // awaitView returns as soon as the stream has any child, so the next section relies on the
        // stream being empty again by then.
        idle.unload();

        print("IdleAdController2", "IdleAdController2 gets idle_ad 102");
        InnerAD panda = activity.start(new IdleAdController2(stream));
        post(new AdTaskEvent("{\"idle_ad\":{\"ad_id\":102,\"duration\":5}}", 2));
        view = awaitView();
        print("IdleAdController2", "order asked for: " + lastOrder());
        print("IdleAdController2", "view shown: \"" + text(view, R.id.ad_title) + "\" labelled \"" + text(view, R.id.ad_identity) + "\"");
        view.findViewById(R.id.ad_close).performClick();
        // Gives the close 300 ms of clock to finish before checking whether the view still has a
        // parent.
        later(300);
        print("IdleAdController2", "after close the view is in the container: " + (view.getParent() != null));
        panda.unload();

        print("InnerIdleAD", "InnerIdleAD gets idle_ad 103");
        InnerAD qgame = activity.start(new InnerIdleAD(stream));
        post(new AdTaskEvent("{\"idle_ad\":{\"ad_id\":103,\"duration\":5}}", 3));
        view = awaitView();
        print("InnerIdleAD", "order asked for: " + lastOrder());
        print("InnerIdleAD", "view shown: \"" + text(view, R.id.ad_title) + "\"");
        view.findViewById(R.id.ad_dislike).performClick();
        awaitHits("/dislike", 1);
        later(300);
        print("InnerIdleAD", "dislike sent; the view is in the container: " + (view.getParent() != null));
        qgame.unload();

        print("EndingAdController", "EndingAdController gets ending_ad 201 at ts 100, 103 and 111");
        InnerAD ending = activity.start(new EndingAdController(stream));
        post(new AdTaskEvent("{\"ending_ad\":{\"ad_id\":201,\"duration\":10}}", 100));
        view = awaitView();
        print("EndingAdController", "order asked for: " + lastOrder());
        print("EndingAdController", "view shown: \"" + text(view, R.id.ad_title) + "\"");
        post(new AdTaskEvent("{\"ending_ad\":{\"ad_id\":201,\"duration\":10}}", 103));
        // "7s" is the 10 s duration less the 3 s between ts 100 and ts 103. At ts 111, 11 s have
        // passed since ts 100, which is past the 10 s duration.
        awaitText(view, R.id.ad_countdown, "7s");
        print("EndingAdController", "countdown at ts 103: " + text(view, R.id.ad_countdown));
        view.performClick();
        // Server hits add up across sections, so this second click follows the IdleAdController
        // click.
        awaitHits("/click", 2);
        print("EndingAdController", "clicked after the tick: " + lastClick());
        post(new AdTaskEvent("{\"ending_ad\":{\"ad_id\":201,\"duration\":10}}", 111));
        awaitGone(view);
        print("EndingAdController", "at ts 111 its time ran out; the view is in the container: " + (view.getParent() != null));
        ending.unload();

        print("RoseAdController", "RoseAdController gets rose_ad 301");
        InnerAD rose = activity.start(new RoseAdController(stream));
        post(new RoseTaskEvent("{\"rose_ad\":{\"ad_id\":301,\"top\":70}}"));
        view = awaitView();
        print("RoseAdController", "order asked for: " + lastOrder());
        // Posts the same rose event again, then steps about 30 times so it is handled before the
        // click.
        post(new RoseTaskEvent("{\"rose_ad\":{\"ad_id\":301,\"top\":70}}"));
        for (int i = 0; i < 30; i++) {
            step();
        }
        view.performClick();
        awaitHits("/click", 3);
        print("RoseAdController", "rose event came again, then the click: " + lastClick());
        // 3000 ms matches the duration of 3 in order o-301.
        later(3000);
        print("RoseAdController", "after its 3 s the view is in the container: " + (view.getParent() != null));
        rose.unload();

        print("ad server", "report codes the ad server took: " + server.hits("/report").size());
        server.stop();
    }

    /** The last click's order id and the landing page it opened. */
    private String lastClick() {
        // Cuts the query from "order_id=" up to "&params", giving for example "order_id=o-101".
        // getNextStartedActivity removes each intent it returns, so successive calls pair with
        // successive clicks.
        List<String> clicks = server.hits("/click");
        String click = clicks.get(clicks.size() - 1);
        return click.substring(click.indexOf("order_id="), click.indexOf("&params")) + ", landing page "
                + shadowOf(activity.getApplication()).getNextStartedActivity().getData();
    }

    private String lastOrder() {
        List<String> orders = server.hits("/order");
        return orders.get(orders.size() - 1);
    }

    private static String order(String id, String title, String image, String icon, int duration) {
        return "{\"order_id\":\"" + id + "\",\"title\":\"" + title + "\",\"desc\":\"" + title + " for you\","
                + "\"image_url\":\"" + image + "\",\"client_icon_url\":\"" + icon + "\",\"duration\":" + duration
                + ",\"landing_url\":\"https://example.com/" + id + "\"}";
    }

    /**
     * A 32×32 PNG filled with one java.awt colour. It is public because AgentExample uses it for
     * the feed ad images.
     */
    public static byte[] png(Color color) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 32, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void post(TaskEvent event) {
        EventDispatcher.getInstance().post(event);
    }

    private static String text(View view, int id) {
        // String.valueOf turns a null text into "null" instead of throwing, which keeps the
        // awaitText comparison from failing.
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /**
     * Moves Robolectric's main-looper clock forward and runs every task that falls due within that
     * time.
     */
    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Gives up after 500 steps, about 5 s. ViewGroup.getChildAt then returns null for the empty
     * stream.
     */
    private View awaitView() throws InterruptedException {
        for (int i = 0; i < 500 && activity.stream.getChildCount() == 0; i++) {
            step();
        }
        return activity.stream.getChildAt(0);
    }

    /**
     * Returns quietly if the count is never reached, and the later print shows what arrived.
     */
    private void awaitHits(String path, int count) throws InterruptedException {
        for (int i = 0; i < 500 && server.hits(path).size() < count; i++) {
            step();
        }
    }

    private static void awaitText(View view, int id, String text) throws InterruptedException {
        for (int i = 0; i < 500 && !text.equals(text(view, id)); i++) {
            step();
        }
    }

    private static void awaitGone(View view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getParent() != null; i++) {
            step();
        }
    }

    /**
     * The 10 ms sleep gives other threads time to post their results before the next idle() runs
     * them.
     */
    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    private static void print(String label, String what) {
        System.out.println("[" + label + "] " + what);
    }
}
