package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/* Stand-in for the Inneractive (Fyber Marketplace) SDK (not served by any registry here): only the members the project calls. */
/* Start-up and privacy settings. Starting takes no server: it succeeds for any non-empty app id. */
public final class InneractiveAdManager {
    private static volatile String appId;

    private InneractiveAdManager() {
    }

    /** Starts the SDK; the listener hears the result on the main thread. */
    public static void initialize(Context context, String id, OnFyberMarketplaceInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean ok = id != null && !id.isEmpty();
            if (ok) appId = id;
            Log.i("Inneractive", "initialize appId=" + id + (ok ? ": ok" : ": failed"));
            if (listener != null) {
                listener.onFyberMarketplaceInitialized(ok
                        ? OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY
                        : OnFyberMarketplaceInitializedListener.FyberInitStatus.FAILED);
            }
        });
    }

    public static boolean wasInitialized() {
        return appId != null;
    }

    public static String getVersion() {
        return "8.3.1";
    }

    public static void setGdprConsent(boolean consent) {
        Log.i("Inneractive", "gdprConsent=" + consent);
    }

    public static void setUSPrivacyString(String privacyString) {
        Log.i("Inneractive", "usPrivacy=" + privacyString);
    }

    public static void setMuteVideo(boolean mute) {
        Log.i("Inneractive", "muteVideo=" + mute);
    }
}
