package com.qq.e.comm.plugin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapUtil {

    /** Decodes a base64 PNG or JPEG; null when it is no image. */
    public static Bitmap decodeBase64(String data) {
        // Malformed base64 throws IllegalArgumentException here instead of giving null.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
