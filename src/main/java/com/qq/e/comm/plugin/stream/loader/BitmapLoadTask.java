/*
 * Hands the decoded bitmap back unchanged, for callers that need the raw Bitmap.
 */
package com.qq.e.comm.plugin.stream.loader;

import android.graphics.Bitmap;

public class BitmapLoadTask extends LoadTask<Bitmap> {

    public BitmapLoadTask(String url) {
        super(url);
    }

    @Override
    protected Bitmap convert(Bitmap bitmap) {
        return bitmap;
    }
}
