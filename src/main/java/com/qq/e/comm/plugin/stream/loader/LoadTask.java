/*
 * Fetches the bytes with AdOrderHelper.fetch, decodes them with BitmapFactory, then lets the
 * subclass's convert produce the result type. load blocks its thread for up to the timeout, so run
 * it from a background step.
 */
package com.qq.e.comm.plugin.stream.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qq.e.comm.plugin.order.AdOrderHelper;

import java.io.IOException;

/**
 * Loads an image over HTTP within a timeout, on the calling thread. An empty url loads nothing.
 */
public abstract class LoadTask<T> {
    private final String url;
    /**
     * Five seconds by default; fetch applies it to connecting and to reading.
     */
    private int timeoutMillis = 5000;

    protected LoadTask(String url) {
        this.url = url;
    }

    public LoadTask<T> setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public T load(Void input) throws IOException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        byte[] data = AdOrderHelper.fetch(url, timeoutMillis);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // decodeByteArray gives null for bytes it can't decode; throwing makes that fail like a
        // bad download, since a null result here means an empty url.
        if (bitmap == null) {
            throw new IOException("not an image: " + url);
        }
        return convert(bitmap);
    }

    protected abstract T convert(Bitmap bitmap);
}
