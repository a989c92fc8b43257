/*
 * Draws a light blue rounded rectangle over the whole view. When showProgress is on, it draws the
 * same shape in dark blue, clipped to the left progress/maxProgress share of the width. Setters
 * store their value and call invalidate.
 */
package com.qq.e.comm.plugin.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A rounded button whose background fills from the left as its progress grows.
 */
public class ProgressButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float cornerRadius;
    private boolean showProgress;
    private int maxProgress = 100;
    private int progress;

    public ProgressButton(Context context) {
        super(context);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped against the maxProgress in force at the time of the call.
        this.progress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.rgb(0x90, 0xCA, 0xF9));
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // The maxProgress > 0 check keeps the division below from dividing by zero, and at
        // progress 0 no dark fill is drawn.
        if (showProgress && maxProgress > 0 && progress > 0) {
            // save and restore keep the clip limited to the dark fill.
            canvas.save();
            // With width 200 and progress 30 of 100 the clip ends at x 60, so the dark fill keeps
            // its rounded left corners but gets a straight right edge.
            canvas.clipRect(0, 0, getWidth() * progress / (float) maxProgress, getHeight());
            paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            canvas.restore();
        }
    }
}
