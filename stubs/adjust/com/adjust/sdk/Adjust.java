package com.adjust.sdk;

import android.util.Log;

import java.util.UUID;

/* Stand-in for the Adjust SDK (its AAR is not used here): only the members the project calls. */
/* The real SDK sends to Adjust's servers; this one logs, and answers as for an organic install. */
public class Adjust {
    private static final String ADID = UUID.randomUUID().toString().replace("-", "");

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i("Adjust", "trackAdRevenue " + adRevenue);
    }

    public static void getAdid(OnAdidReadListener listener) {
        listener.onAdidRead(ADID);
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        listener.onAttributionRead(attribution);
    }
}
