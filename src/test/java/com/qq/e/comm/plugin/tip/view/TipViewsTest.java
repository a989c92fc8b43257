/*
 * Robolectric tests for the tip views: attaching AdBannerView, AppDownloadView or CornerMarkView
 * twice to one parent adds a single child. The banner's width follows the orientation flag of its
 * first attach. Its touches fill a ClickTracker's click info, and a new press resets the release
 * fields left over from the gesture before.
 */
package com.qq.e.comm.plugin.tip.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qq.e.comm.plugin.click.ClickTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tip views attach to a parent once; the banner records presses and releases. */
@RunWith(RobolectricTestRunner.class)
public class TipViewsTest {
    private Activity activity;

    @Before
    public void start() {
        // A fully set-up Activity gives every view in each test a working context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds an event with down and event time 0 and meta state 0, and passes it through the
     * banner's normal dispatch.
     */
    private static void touch(AdBannerView banner, int action, float x, float y) {
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void bannerAttachesOnceInEitherOrientationAndRecordsAClick() {
        RelativeLayout root = new RelativeLayout(activity);
        AdBannerView landscape = new AdBannerView(activity);
        landscape.attachTo(root, true);
        // The second call, this time in portrait, must add no child, and the width of 358 checked
        // below shows that the first call's landscape layout stays.
        landscape.attachTo(root, false);
        assertEquals(1, root.getChildCount());
        assertEquals(358, landscape.getLayoutParams().width);
        AdBannerView portrait = new AdBannerView(activity);
        portrait.attachTo(new RelativeLayout(activity), false);
        // Attached in portrait only, the banner fills its parent's width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, portrait.getLayoutParams().width);

        ClickTracker tracker = new ClickTracker();
        landscape.setClickTracker(tracker);
        touch(landscape, MotionEvent.ACTION_DOWN, 40, 30);
        touch(landscape, MotionEvent.ACTION_UP, 42, 31);
        // The down X comes from the press (40) and the up Y from the release (31).
        assertEquals(40f, tracker.getClickInfo().getDownX(), 0);
        assertEquals(31f, tracker.getClickInfo().getUpY(), 0);
    }

    @Test
    public void aPressClearsTheClickInfoOfTheGestureBefore() {
        AdBannerView banner = new AdBannerView(activity);
        ClickTracker tracker = new ClickTracker();
        banner.setClickTracker(tracker);
        touch(banner, MotionEvent.ACTION_DOWN, 40, 30);
        touch(banner, MotionEvent.ACTION_UP, 42, 31);

        touch(banner, MotionEvent.ACTION_DOWN, 10, 20);
        assertEquals(10f, tracker.getClickInfo().getDownX(), 0);
        // -1 marks a release that has not yet been recorded for the new gesture.
        assertEquals(-1f, tracker.getClickInfo().getUpX(), 0);
        assertEquals(-1L, tracker.getClickInfo().getUpTime());
    }

    @Test
    public void appDownloadViewAttachesOnce() {
        FrameLayout parent = new FrameLayout(activity);
        AppDownloadView view = new AppDownloadView(activity, true);
        view.attachTo(parent);
        view.attachTo(parent);
        assertEquals(1, parent.getChildCount());
    }

    @Test
    public void cornerMarkViewAttachesOnceWithItsMarkOverTheContent() {
        FrameLayout parent = new FrameLayout(activity);
        CornerMarkView view = new CornerMarkView(activity);
        view.attachTo(parent);
        view.attachTo(parent);
        assertEquals(1, parent.getChildCount());
        assertEquals(view.getMarkImage(), view.getChildAt(view.getChildCount() - 1));
    }
}
