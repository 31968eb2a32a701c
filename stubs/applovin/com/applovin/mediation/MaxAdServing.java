package com.applovin.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinSdk;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
/* How the stand-in serves: on the main thread, as the real SDK calls back; a request fails when the
   SDK is not initialised or names no ad unit. */
public final class MaxAdServing {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MaxAdServing() {
    }

    /** Why a request for the ad unit cannot be served, or null. */
    public static MaxError check(String adUnitId) {
        Context context = AppLovinSdk.applicationContext();
        if (context == null || !AppLovinSdk.getInstance(context).isInitialized()) {
            return new MaxError(-1, "SDK not initialized");
        }
        if (TextUtils.isEmpty(adUnitId)) {
            return new MaxError(204, "No fill");
        }
        return null;
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void cancel(Runnable task) {
        MAIN.removeCallbacks(task);
    }
}
