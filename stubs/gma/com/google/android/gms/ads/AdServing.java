package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
/* How the stand-in serves: on the main thread, as the real SDK calls back; a request fails when
   MobileAds has not been initialised or no ad unit is named. House ads, so paid values are 0. */
public final class AdServing {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdServing() {
    }

    /** Why a request for the ad unit cannot be served, or null. */
    public static LoadAdError check(String adUnitId) {
        if (MobileAds.getInitializationStatus() == null) {
            return new LoadAdError(0, "MobileAds not initialized", "com.google.android.gms.ads");
        }
        if (TextUtils.isEmpty(adUnitId)) {
            return new LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads");
        }
        return null;
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static ResponseInfo responseInfo() {
        return new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
    }

    public static AdValue houseAdValue() {
        return new AdValue(AdValue.PrecisionType.UNKNOWN, "USD", 0);
    }
}
