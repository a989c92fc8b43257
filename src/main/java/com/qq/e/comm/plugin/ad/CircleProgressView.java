/*
 * On each draw it paints a filled circle, a full ring and a progress arc over the ring, then the
 * percentage centred inside. Every setter stores its value and calls invalidate, so the next draw
 * uses it.
 */
package com.qq.e.comm.plugin.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A filled circle with a ring whose arc shows the progress, and the progress in percent inside.
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float strokeWidth;
    private int ringColor;
    private int progressColor;
    private int fillColor;
    private float textSizePx;
    private int progress;

    public CircleProgressView(Context context) {
        super(context);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setTextSizePx(float textSizePx) {
        this.textSizePx = textSizePx;
        invalidate();
    }

    /** Progress in percent, 0 to 100. */
    public void setProgress(int progress) {
        // Clamped, so 150 draws as 100% and -5 draws as 0%.
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the ring stays inside the view; a stroke of 8 on
        // a 100 by 100 view gives an oval from 4 to 96.
        float half = strokeWidth / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawOval(oval, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ringColor);
        canvas.drawOval(oval, paint);
        paint.setColor(progressColor);
        // The arc starts at -90 degrees, the top, and sweeps clockwise; at 25% it sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSizePx);
        paint.setTextAlign(Paint.Align.CENTER);
        // Since ascent is negative, this baseline centres the text vertically: for height 100,
        // ascent -30 and descent 8, it is (100 + 30 - 8) / 2 = 61.
        canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
