/*
 * Turns the decoded bitmap into a BitmapDrawable, ready to set on an ImageView or as a background.
 */
package com.qq.e.comm.plugin.stream.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableLoadTask extends LoadTask<Drawable> {
    private final Context context;

    public DrawableLoadTask(Context context, String url) {
        super(url);
        this.context = context;
    }

    @Override
    protected Drawable convert(Bitmap bitmap) {
        // Passing the context's Resources lets the drawable scale the bitmap for the display's
        // density.
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
