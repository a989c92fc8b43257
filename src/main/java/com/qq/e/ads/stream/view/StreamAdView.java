package com.qq.e.ads.stream.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minigame.lib_csj.R;

/**
 * What the five stream ad views share: the child views found by id (each layout has only those
 * it uses), the placing by position fractions of the container, the show and hide animations,
 * and the clicks on the view, its close and its dislike control.
 */
public abstract class StreamAdView<T extends StreamAdView<T>> extends FrameLayout {
    /**
     * The same length applies to both the show and the hide fade.
     */
    private static final long ANIMATION_MILLIS = 300;

    public interface ADClickListener {
        void onAdClick(int downX, int downY, int upX, int upY, int width, int height);

        default void onAdClose() {
        }

        default void onAdDislike() {
        }
    }

    public interface HideAnimCallback {
        void onAnimationCancel();

        void onAnimationEnd();
    }

    private ImageView adIcon;
    private ImageView clientIcon;
    private TextView title;
    private TextView content;
    private TextView identity;
    private TextView countdown;
    private ADClickListener listener;
    /**
     * Fractions of the parent's size, for example 0.25 for a quarter.
     */
    private float left, top, right, bottom;
    private boolean adaptive;
    /**
     * Raw screen coordinates of the last down and up touches, passed on with each click.
     */
    private int downX, downY, upX, upY;

    public StreamAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this once after inflating and before any setter. Ids missing from the layout stay null,
     * and their setters then do nothing.
     */
    @SuppressWarnings("unchecked")
    public T init() {
        adIcon = findViewById(R.id.ad_icon);
        clientIcon = findViewById(R.id.client_icon);
        title = findViewById(R.id.ad_title);
        content = findViewById(R.id.ad_content);
        identity = findViewById(R.id.ad_identity);
        countdown = findViewById(R.id.ad_countdown);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The coordinates are those of the last recorded touch. They stay 0 if no
                    // touch came before.
                    listener.onAdClick(downX, downY, upX, upY, getWidth(), getHeight());
                }
            }
        });
        View close = findViewById(R.id.ad_close);
        if (close != null) {
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }
            });
        }
        View dislike = findViewById(R.id.ad_dislike);
        if (dislike != null) {
            dislike.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdDislike();
                    }
                }
            });
        }
        // The cast holds because each subclass passes itself as T.
        return (T) this;
    }

    public void setAdClickListener(ADClickListener listener) {
        this.listener = listener;
    }

    /**
     * Places the view by fractions of its container: left and top where it starts, right and
     * bottom how much is left free at those sides.
     */
    public void setPosition(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        requestLayout();
    }

    /** Adaptive: the height is the position's; otherwise the content's, up to it. */
    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The offset is applied as a translation, not through layout. For example, width 1000 with
        // left 0.1 and right 0.2 gives translationX 100 and width 700.
        setTranslationX(Math.round(parentWidth * left));
        setTranslationY(Math.round(parentHeight * top));
        // If left plus right exceeds 1, the width clamps to 0 instead of going negative.
        int width = Math.max(0, (int) (parentWidth * (1 - left - right)));
        int height = Math.max(0, (int) (parentHeight * (1 - top - bottom)));
        // AT_MOST lets the content be shorter than the position allows.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, adaptive ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) event.getRawX();
            upY = (int) event.getRawY();
        }
        // Calling super keeps the click listener firing.
        return super.onTouchEvent(event);
    }

    public void setAdIcon(Bitmap bitmap) {
        if (adIcon != null) {
            adIcon.setImageBitmap(bitmap);
        }
    }

    public void setClientIcon(Drawable drawable) {
        if (clientIcon != null) {
            clientIcon.setImageDrawable(drawable);
        }
    }

    public void setDrawable(Drawable drawable) {
        if (adIcon != null) {
            adIcon.setImageDrawable(drawable);
        }
    }

    public void setAdTitle(String text) {
        setText(title, text);
    }

    public void setAdContent(String text) {
        setText(content, text);
    }

    public void setAdIdentity(String text) {
        setText(identity, text);
    }

    public void setCountDown(int seconds) {
        // For example, 5 shows as "5s".
        setText(countdown, seconds + "s");
    }

    /** Hides the description while the screen is in portrait. */
    public void setHideDescVertical(boolean hide) {
        if (content != null) {
            // Orientation is read only when this is called, so a rotation needs another call.
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            content.setVisibility(hide && portrait ? GONE : VISIBLE);
        }
    }

    /** Fades the view in; it stays until it is hidden, however long the ad's duration. */
    public void startShowAnimation(int durationSeconds) {
        // Alpha starts at 0, so the fade begins from invisible. Clearing the listener keeps a hide
        // callback from an earlier fade from firing, since ViewPropertyAnimator keeps its listener
        // across animations.
        setAlpha(0f);
        animate().setListener(null).alpha(1f).setDuration(ANIMATION_MILLIS).start();
    }

    public void startShowAnimation() {
        startShowAnimation(0);
    }

    /** Fades the view out, then tells the callback whether the fade ended or was cancelled. */
    public void startHideAnimation(final HideAnimCallback callback) {
        animate().alpha(0f).setDuration(ANIMATION_MILLIS).setListener(new AnimatorListenerAdapter() {
            // Animator calls onAnimationEnd after onAnimationCancel. The flag ensures the callback
            // gets only one of the two.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                callback.onAnimationCancel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    callback.onAnimationEnd();
                }
            }
        }).start();
    }

    /** Stops any animation of the view without calling its callback. */
    public void stopTransferAnimation() {
        // The listener is cleared before cancel, so a pending hide callback is not called.
        animate().setListener(null).cancel();
    }

    /** Lets go of the images, the listener and any animation. */
    public void recycle() {
        // Stopping the animation first means a hide callback cannot run after the view is
        // recycled.
        stopTransferAnimation();
        listener = null;
        setAdIcon(null);
        setClientIcon(null);
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
