package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public class MobileAds {
    private static InitializationStatus status;
    private static boolean appMuted;
    private static Float appVolume = 1f;

    /** Ready on the main thread, as the real SDK reports it. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("MobileAds", "initialize");
        new Handler(Looper.getMainLooper()).post(() -> {
            status = () -> Collections.singletonMap("com.google.android.gms.ads.MobileAds",
                    new AdapterStatus(AdapterStatus.State.READY, "Ready", 0));
            if (listener != null) {
                listener.onInitializationComplete(status);
            }
        });
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    /** The real SDK links the web view to its ads; here it is only logged. */
    public static void registerWebView(android.webkit.WebView webView) {
        Log.i("MobileAds", "registerWebView");
    }

    /** Null until initialisation completes. */
    public static InitializationStatus getInitializationStatus() {
        return status;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    /** The SDK version this stand-in answers for. */
    public static VersionInfo getVersion() {
        return new VersionInfo(23, 6, 0);
    }

    /** The real SDK opens its inspector screen; this one only logs and reports it closed. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        Log.i("MobileAds", "openAdInspector");
        listener.onAdInspectorClosed(null);
    }
}
