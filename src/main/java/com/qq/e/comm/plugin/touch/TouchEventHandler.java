package com.qq.e.comm.plugin.touch;

import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the last touch recorded for each ad view, as long as the view lives.
 */
public class TouchEventHandler {
    private static final TouchEventHandler instance = new TouchEventHandler();
    private final Map<View, MotionEvent> touches = new WeakHashMap<>();

    public static TouchEventHandler getInstance() {
        return instance;
    }

    public synchronized void recordTouch(View view, MotionEvent event) {
        // The event is copied because the caller may recycle its own, and the copy it replaces is
        // recycled, so each view keeps at most one live copy.
        MotionEvent old = touches.put(view, MotionEvent.obtain(event));
        if (old != null) {
            old.recycle();
        }
    }
}
