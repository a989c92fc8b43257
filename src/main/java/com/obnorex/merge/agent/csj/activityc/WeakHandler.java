package com.obnorex.merge.agent.csj.activityc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler that passes its messages on to an IHandler it holds only weakly, so a
 * pending message does not keep a finished Activity alive.
 */
public class WeakHandler extends Handler {
    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> mRef;

    public WeakHandler(IHandler handler) {
        // Bound to the main looper, so handleMsg runs on the UI thread whichever thread built the
        // handler.
        super(Looper.getMainLooper());
        mRef = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = mRef.get();
        // Once the IHandler has been collected, messages are dropped without notice.
        if (handler != null) {
            handler.handleMsg(msg);
        }
    }
}
