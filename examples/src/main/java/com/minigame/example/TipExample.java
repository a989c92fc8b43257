/*
 * Shows the ready-made ad views in a plain Activity and prints what came of each. PopupDialog is
 * opened and closed in full-window and window mode, reporting its window size and whether it still
 * shows. AdBannerView is attached twice in landscape and portrait and fed a touch down and up, so
 * the coordinates its ClickTracker recorded can be read. AppDownloadView and CornerMarkView are
 * each attached twice to a fresh frame, and the frame's child count is printed.
 */
package com.minigame.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.comm.plugin.click.ClickTracker;
import com.qq.e.comm.plugin.popup.Popup;
import com.qq.e.comm.plugin.popup.PopupDialog;
import com.qq.e.comm.plugin.tip.view.AdBannerView;
import com.qq.e.comm.plugin.tip.view.AppDownloadView;
import com.qq.e.comm.plugin.tip.view.CornerMarkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shows the ready-made ad views and the popup dialog in an Activity, printing what it
 * saw: mvn test -Dtest=TipExample
 */
@RunWith(RobolectricTestRunner.class)
public class TipExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);

        for (boolean fullWindow : new boolean[]{true, false}) {
            final String mode = fullWindow ? "full-window" : "window";
            TextView content = new TextView(activity);
            content.setText("Ad content");
            // Fixed 600×400 px layout params for the content, so the printed window size can be
            // compared for the two modes.
            content.setLayoutParams(new ViewGroup.LayoutParams(600, 400));
            PopupDialog popup = new PopupDialog(activity, content, true, fullWindow, new Popup.DismissListener() {
                @Override
                public void onDismiss() {
                    print("PopupDialog", mode + " popup: dismiss listener called");
                }
            });
            popup.show();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The content's parent is the popup's own wrapper, and its layout params give the
            // printed window size.
            ViewGroup container = (ViewGroup) content.getParent();
            print("PopupDialog", mode + " popup showing: " + dialog.isShowing() + ", window "
                    + container.getLayoutParams().width + "x" + container.getLayoutParams().height + " px");
            // The test treats the wrapper's second child as the close button. Clicking it should
            // dismiss the dialog and call the listener.
            container.getChildAt(1).performClick();
            idle();
            print("PopupDialog", mode + " popup showing after its close button: " + dialog.isShowing());
        }

        for (boolean landscape : new boolean[]{true, false}) {
            AdBannerView banner = new AdBannerView(activity);
            banner.getTitleView().setText("Puzzle Land");
            banner.attachTo(root, landscape);
            // Attaching a second time shows, through the printed child count, whether attachTo
            // adds the banner again or leaves one copy.
            banner.attachTo(root, landscape);
            print("AdBannerView", (landscape ? "landscape" : "portrait") + " banner attached, root holds "
                    + root.getChildCount() + " view(s), width " + banner.getLayoutParams().width);
            ClickTracker tracker = new ClickTracker();
            banner.setClickTracker(tracker);
            long now = SystemClock.uptimeMillis();
            banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 30, 0));
            // Down at (40, 30), then up 80 ms later at (42, 31). The printed ClickInfo should
            // report these two points.
            banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 42, 31, 0));
            ClickTracker.ClickInfo info = tracker.getClickInfo();
            print("AdBannerView", "click info: down (" + info.getDownX() + ", " + info.getDownY() + ") up ("
                    + info.getUpX() + ", " + info.getUpY() + ")");
            // Removes the banner so the next orientation starts with an empty root.
            root.removeView(banner);
        }

        FrameLayout frame = new FrameLayout(activity);
        AppDownloadView download = new AppDownloadView(activity, true);
        download.getNameView().setText("Puzzle Land");
        download.attachTo(frame);
        // The second attachTo is there so the printed child count shows whether it adds a second
        // copy to the frame.
        download.attachTo(frame);
        print("AppDownloadView", "AppDownloadView attached twice, frame holds " + frame.getChildCount() + " view(s)");

        FrameLayout frame2 = new FrameLayout(activity);
        CornerMarkView mark = new CornerMarkView(activity);
        mark.attachTo(frame2);
        // Attached twice to a fresh frame, like AppDownloadView, so its child count is not mixed
        // with the other frame's.
        mark.attachTo(frame2);
        print("CornerMarkView", "CornerMarkView attached twice, frame holds " + frame2.getChildCount()
                + " view(s); its mark image is " + (mark.getMarkImage() != null ? "there" : "missing"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String label, String what) {
        System.out.println("[" + label + "] " + what);
    }
}
