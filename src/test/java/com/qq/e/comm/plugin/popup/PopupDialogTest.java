/*
 * Tests for PopupDialog: in full-window and window mode it shows and closes on its close button, a
 * dismissed dialog does not show or report a dismissal again, and window mode adds 35 dip on each
 * axis for the close button. Each popup reports through a DismissListener that increments the
 * dismissed counter, which the tests check.
 */
package com.qq.e.comm.plugin.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** PopupDialog and its rules: both modes close on their button, a dialog is single use, the window size. */
@RunWith(RobolectricTestRunner.class)
public class PopupDialogTest {
    private Activity activity;
    /**
     * Counts onDismiss calls over a single test.
     */
    private int dismissed;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PopupDialog popup(View content, boolean fullWindow) {
        // Sets a 600 x 400 px size on the content, which the window-size test builds on.
        content.setLayoutParams(new ViewGroup.LayoutParams(600, 400));
        return new PopupDialog(activity, content, true, fullWindow, new Popup.DismissListener() {
            @Override
            public void onDismiss() {
                dismissed++;
            }
        });
    }

    @Test
    public void bothModesShowAndCloseOnTheirCloseButton() {
        for (boolean fullWindow : new boolean[]{true, false}) {
            View content = new View(activity);
            popup(content, fullWindow).show();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());

            ((ViewGroup) content.getParent()).getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        // One dismissal per mode, two in all.
        assertEquals(2, dismissed);
    }

    @Test
    public void aDismissedPopupNeitherShowsNorDismissesAgain() {
        PopupDialog popup = popup(new View(activity), false);
        popup.show();
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The second show and dismiss on the same popup do nothing: the dialog stays closed and
        // the count stays at 1.
        popup.show();
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theWindowModeAdds35DipToTheContentForItsCloseButton() {
        View content = new View(activity);
        popup(content, false).show();
        ViewGroup.LayoutParams window = ((View) content.getParent()).getLayoutParams();
        // At xhdpi one dip is 2 px, so 35 dip is 70 px: 600 + 70 = 670 wide and 400 + 70 = 470
        // high.
        assertEquals(670, window.width);
        assertEquals(470, window.height);
    }
}
