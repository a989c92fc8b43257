/*
 * Builds and controls a dialog around a caller-supplied content view, with two layouts: the view
 * alone, or inside a container with an image close button at its top-left corner. The constructor
 * sets up the window and chooses the layout, show() attaches the dismiss callback and displays the
 * dialog, and dismiss() closes it, which the close button also calls. After dismiss() the dialog
 * reference is cleared, so later show() or dismiss() calls do nothing.
 */
package com.qq.e.comm.plugin.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.e.comm.plugin.touch.TouchEventHandler;

public class PopupDialog {

    /**
     * Close button side, in dips, when the window is not dimmed; it is also added to both
     * container dimensions.
     */
    private final int defaultCloseSize = 35;
    private final int fullscreenCloseSize = 40;

    /**
     * Base64-encoded image bytes decoded into the close button bitmap when the window is dimmed;
     * the other string is used otherwise.
     */
    private final String fullscreenCloseIconData = "iVBORw0KGgoAAAANSUhEUgAAAFAAAABQCAMAAAC5zwKfAAAAh1BMVEUAAAAAAAAJCQnu7u59fX38/Pw3NzfAwMDNzc0AAAAAAAAAAAAAAAAAAAAAAADNzc0AAAAAAAAAAAAAAAAAAAAAAAAAAAC/v78AAAAAAAAAAAAAAAAAAAAAAADFxcWBgYHp6eksLCwAAAAAAAD9/f36+vrR0dG0tLSoqKhvb29ubm4AAAD///8h+mlZAAAALHRSTlOAAILvqfyPzdV8EHkFV0DWX00zcQpiLcx1aVA3IyDQrOuMURv++9jGv6OjSRXYfLAAAAGxSURBVFjDzdZZTgMxEITh1LDanjGzJWRn3+f+54M0Ar9YKSPVA/8BPrXVluWZuPDvwUENrtRgqwYbNdipwagGF2pwpwa92AsQg3M12KnBjRp8EIOuFoMtcuDN6SxX9XJHwQhkvMeznFhdTrdU3GXA6mSavsSMN02vxAt1bsJzE3PeBX0MYSATk8fqDWRiuedGA4mYPFoLA6lYXZnH6w1kYrnnRgOZmDy+YwOJaN71rKTtN3hcvCn3BhDQxCl5rMhAE8u9MHKwej6Ap2XgByho99k2U5DzFDRvf1IorsFA8y7SfSwcEMSbFYodfiJeEgsHBPEKxYjfiFcmDnUCiVcmLpDiHhdb5MH8e8rF4IEU9bi4wXFwb15OfHrLfwnzYGp/8DLi7Ts7sIHlVXTDHOStoQVXtRZcekhBt4MW7KEFI7TgPbRgAy3Y1AQUeVB7EOxDAEZIQddDCi63kIIrDym4rqEEwwJQgnMPJRg2gBJsPZTgsACEoIs1hKDrPKAD3drjD0mn4+AQR0AGumYLQAW6th8BFRga0zSga+OuBqAAw7zbPBCMg8vlsJo3Xey3Hoo+AeR5Kbficw+aAAAAAElFTkSuQmCC";
    private final String windowCloseIconData = "iVBORw0KGgoAAAANSUhEUgAAAEYAAABGCAMAAABG8BK2AAAAqFBMVEUzMzMAAAA5OTny8vJmZmb19fWrq6tfX1/KysozMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzPKysozMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzNgYGAzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzPW1tavr69JSUkzMzP5+fnp6enk5OS9vb2jo6ODg4NycnIzMzP///+LQFNuAAAAN3RSTlPMAM371/zn1fDBBsVjvJUwHO+0mwqfkIJ6KwzWa1tTRD8WD6+spXdJODSJ8+jRc/349+zl3dkpYJo1MgAAAiNJREFUWMOl2Nl2mzAUheGN7TaRGAvYYOJ5ttOmc3n/N6sSZ7AtwRbwP8C3lgQXOgdOdcu5lw1jH3D9zehpFkqnsipGzvM1bnIDL2rEjHMBc9tZasuEAWryvZUN8y8BSXiSMcUOFsWHeiaMYVee1jAerNtEVYzM0CA/NDNpgEa5CxOTDtG0vc7IAI1zjxqToUVifMNM0ap4dcWMXbRrdMkUMdo2vWBytM6N3pkxOjR6ZxJ06fjKHNGp5JUJ0K1QMeab+fY4gKnPX823o5idQflZfhqYlLI0OZFipA+tu36pHJNS3veg5SlmARCHKdgqJgdxqAIs4axBHK5gryAQhyvIMAdzuIINJmAOV1QncIcrGII7XMEa1PnFFfigjuoLUeCCON+V8kgUnrqXl/shuVSxcnyq3A/63NlQpYcH7gRcgYWTc8XGmdYpH//LXa0jEHKFOwmkSxXueHACqnAnhOMxhTtCwomg9/dN0Z0fPWidHDjOEHq/z4ru9B+gt3hmZjD0Rykmx6T48plJBbrlnV8UE3RKFGdmJdCliSJAJg6ev3pjZIz2zT5eoge0bnj5vN6hZSK6ZOQW7ZpfzwyRQJuebieY0G2hjPSxbIHGJanOOPvGH6kwjqyLZucK0ooBehzDvp2snMNXASwT89rlwlTApiQiq47lCTR/b7F4OSbkPJPCbg0UjlBZ7BX2S6nldAtDbnYgSymtaJatr86STA7Sqeg/Pbs2iH2QNXEAAAAASUVORK5CYII=";
    DisplayMetrics displayMetrics;
    private Dialog dialog;
    private RelativeLayout container;
    private Popup.DismissListener dismissListener;

    public PopupDialog(Context context, final View contentView, boolean isFullscreenMode,
                       boolean dimBehind, Popup.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        // The subclass reports every ACTION_UP touch, against the content view, to the shared
        // TouchEventHandler before normal dispatch, so touches are recorded even when a child view
        // consumes them.
        dialog = new Dialog(context) {

            @Override
            public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
                if (MotionEvent.ACTION_UP == ev.getAction()) {
                    TouchEventHandler.getInstance().recordTouch(contentView, ev);
                }

                return super.dispatchTouchEvent(ev);
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }

        displayMetrics = context.getResources().getDisplayMetrics();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent, so it is detached first; otherwise setContentView or
        // addView would throw IllegalStateException.
        if (contentView.getParent() != null)
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        // When dimming, outside touches stay with the dialog; when not dimming,
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
        if (dimBehind) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        else {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        // The dimBehind flag is passed on and becomes zoomEnabled, so it also picks the centred
        // layout and the larger close icon.
        if (isFullscreenMode)
            setupContent(context, contentView, dimBehind);
        else
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(contentView.getLayoutParams()));
    }

    // Converts a pixel size to dips, rounded to the nearest integer.
    private int pxToDip(DisplayMetrics dm, float px) {
        // Adding 0.5 before truncation rounds to nearest: with density 2.0, 301 px gives 150.5 +
        // 0.5 = 151 dips.
        return (int) (px / dm.density + 0.5f);
    }

    /**
     * Wraps the content view in a RelativeLayout sized for the chosen mode and adds the close
     * button on top of it.
     */
    private void setupContent(Context context, View contentView, boolean zoomEnabled) {
        container = new RelativeLayout(context);
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        int contentViewHeightPx = lp.height;
        int contentViewWidthPx = lp.width;
        RelativeLayout.LayoutParams contentrlp = new RelativeLayout.LayoutParams(contentViewWidthPx, contentViewHeightPx);

        int containerWidthPx;
        int containerHeightPx;
        // Zoom mode sizes the container to the visible display frame and centres the content: a
        // 1080x1920 frame with 600x400 content gives left margin 240 and top margin 760. The
        // context must be an Activity here because of the cast.
        if (zoomEnabled) {
            Rect rect = new Rect();
            Window window = ((Activity) context).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);

            containerWidthPx = rect.width();
            containerHeightPx = rect.height();

            contentrlp.topMargin = (containerHeightPx - contentViewHeightPx) / 2;
            contentrlp.leftMargin = (containerWidthPx - contentViewWidthPx) / 2;
        }
        else {
            // Content size is rounded to dips, grown by the close size, then turned back to
            // pixels: at density 2.0, 300x200 px content gives (150 + 35) dips = 370 px wide and
            // (100 + 35) dips = 270 px high.
            containerWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxToDip(displayMetrics, contentViewWidthPx) + defaultCloseSize, displayMetrics);
            containerHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxToDip(displayMetrics, contentViewHeightPx) + defaultCloseSize, displayMetrics);

            // The 17-dip offset moves the content right and down so the close button at the
            // top-left corner overlaps the content's corner.
            contentrlp.leftMargin = contentrlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, displayMetrics);
        }

        container.addView(contentView, contentrlp);
        addCloseButton(context, zoomEnabled);

        dialog.setContentView(container, new ViewGroup.LayoutParams(containerWidthPx, containerHeightPx));
    }

    private void addCloseButton(Context context, boolean zoomEnabled) {
        ImageView btnClose = new ImageView(context);
        byte[] imageData;
        if (zoomEnabled) {
            imageData = Base64.decode(fullscreenCloseIconData, Base64.DEFAULT);
        }
        else {
            imageData = Base64.decode(windowCloseIconData, Base64.DEFAULT);
        }
        btnClose.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));

        // Width and height use the same dip value, so the button is square: 40 dips when zoomed,
        // 35 otherwise.
        int buttonWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, zoomEnabled ? fullscreenCloseSize : defaultCloseSize, displayMetrics);
        int buttonHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, zoomEnabled ? fullscreenCloseSize : defaultCloseSize, displayMetrics);
        RelativeLayout.LayoutParams closerlp = new RelativeLayout.LayoutParams(buttonWidthPx, buttonHeightPx);
        closerlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closerlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        container.addView(btnClose, closerlp);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        if (null != dialog) {
            // The listener is attached just before showing, so dismissListener is notified only
            // for a dialog shown through this method.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (null != dismissListener) {
                        dismissListener.onDismiss();
                    }
                }
            });

            dialog.show();

        }
    }

    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
            // Clearing the reference makes dismiss() idempotent and makes show() a no-op
            // afterwards; a new PopupDialog is needed to show again.
            dialog = null;
        }
    }
}
