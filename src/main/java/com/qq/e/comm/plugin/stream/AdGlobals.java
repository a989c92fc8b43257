package com.qq.e.comm.plugin.stream;

import android.content.Context;

import com.qq.e.comm.plugin.model.AdInfo;

import java.lang.ref.WeakReference;

/**
 * What the host app sets once for every stream ad: its config, its context and who hears the ads'
 * events.
 */
public class AdGlobals {
    /**
     * Volatile so a config set on one thread is seen by the others.
     */
    public static volatile AppConfig appConfig;
    /**
     * The weak reference keeps a stored Activity from being held alive. get() returns null until a
     * context is set or after it is collected.
     */
    public static volatile WeakReference<Context> contextRef = new WeakReference<>(null);
    public static volatile AdEventListener eventListener;

    public static class AppConfig {
        public final String appId;
        /** The ad server's address, such as http://127.0.0.1:8080 */
        public final String serverUrl;

        public AppConfig(String appId, String serverUrl) {
            this.appId = appId;
            this.serverUrl = serverUrl;
        }
    }

    /**
     * event: 1 shown, 2 closed or timed out, 3 failed, 4 clicked; code tells more (10008 by the
     * ad itself, 10009 closed by the user, 10010 time out, 3001 request failed).
     */
    public interface AdEventListener {
        void onAdEvent(int event, AdInfo adInfo, int code);
    }
}
