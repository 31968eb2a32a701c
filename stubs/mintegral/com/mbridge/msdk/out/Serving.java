package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* How the stand-in serves: callbacks on the main thread, as the real SDK gives them. Ads load once
   the SDK is initialised and the unit is named "placementId~unitId"-style by its two ids; a bid
   token is good for one load of the unit it was issued for. The one demand source bids the CPM
   in the system property mintegral.cpm (default 1.0), whatever the floor. */
public final class Serving {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    static volatile boolean initialized;

    private Serving() {
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static double demandCpm() {
        return Double.parseDouble(System.getProperty("mintegral.cpm", "1.0"));
    }

    /** A fresh bid token for the unit. */
    public static String issueToken(String unitId) {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, unitId);
        return token;
    }

    /** Why a load of the unit (with the token, when bidding) cannot be served, or null. */
    public static String check(String placementId, String unitId, String token, boolean bidding) {
        if (!initialized) {
            return "SDK not initialized";
        }
        if (TextUtils.isEmpty(placementId) || TextUtils.isEmpty(unitId)) {
            return "unitId is empty";
        }
        if (bidding && (token == null || !unitId.equals(TOKENS.remove(token)))) {
            return "bid token is invalid or used";
        }
        return null;
    }
}
