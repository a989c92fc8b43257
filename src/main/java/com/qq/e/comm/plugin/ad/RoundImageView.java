package com.qq.e.comm.plugin.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import java.util.Arrays;

/**
 * An image clipped to rounded corners: one radius for all, or eight radii (x and y of the top-left,
 * top-right, bottom-right and bottom-left corners).
 */
public class RoundImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float[] radii = new float[8];

    public RoundImageView(Context context) {
        super(context);
    }

    public void setRadius(float radius) {
        float[] all = new float[8];
        Arrays.fill(all, radius);
        setRadii(all);
    }

    public void setRadii(float[] radii) {
        // The array is copied, so later changes to the caller's array do not alter the corners.
        // Path.addRoundRect needs at least eight values.
        this.radii = radii.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset so the previous size's outline does not add up with this one.
        clip.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clip.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.save();
        // The clip is set before super.onDraw so the image itself is cut to the corners.
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
