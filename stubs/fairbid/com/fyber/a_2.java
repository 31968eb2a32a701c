package com.fyber;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fyber.fairbid.ads.FairBidListener;
import com.fyber.inneractive.sdk.config.IAConfigManager;

/*
 * Stand-in for Fyber FairBid (not served by any registry here): the SDK's shrunk start-up builder,
 * under the name the code calls, with only the members it calls. Starting takes no server: it
 * succeeds for any non-empty app key.
 */
public class a_2 {
    /** The SDK version; the adapter reads it by reflection. */
    private static final String f = "3.63.1";

    private static volatile String startedAppKey;
    private static volatile boolean autoRequesting = true;

    private final String appKey;
    private FairBidListener listener;

    private a_2(String appKey) {
        this.appKey = appKey;
    }

    /** A start-up for the app key. */
    public static a_2 b(String appKey) {
        return new a_2(appKey);
    }

    /** Turns automatic ad requests off: ads load only when requested. */
    public a_2 d() {
        autoRequesting = false;
        return this;
    }

    public a_2 k(FairBidListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts the SDK on the main thread: an empty key fails; otherwise the app's Inneractive
     * config is set up afresh under the key and the listener hears mediationStarted.
     */
    public void j(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appKey == null || appKey.isEmpty()) {
                Log.i("FairBid", "start failed: no app key");
                if (listener != null) listener.mediationFailedToStart("no app key", 1);
                return;
            }
            startedAppKey = appKey;
            IAConfigManager.reset(appKey);
            Log.i("FairBid", "started appKey=" + appKey + " autoRequesting=" + autoRequesting);
            if (listener != null) listener.mediationStarted();
        });
    }

    /** True once a start has succeeded. */
    public static boolean isStarted() {
        return startedAppKey != null;
    }

    /** Settings of the started SDK. */
    public static class a_3 {
        private static volatile boolean muted;

        /** Mutes or unmutes the ads' sound. */
        public static void a(boolean mute) {
            muted = mute;
            Log.i("FairBid", "muted=" + mute);
        }
    }
}
