package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fyber.a_2;
import com.fyber.inneractive.sdk.config.IAConfigManager;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for Fyber FairBid (not served by any registry here): the shared part of Interstitial
 * and Rewarded. It serves house ads (paying 0.001 per impression, a 1.00 CPM) on the main thread;
 * a request fails when the SDK is not started or names no placement; a shown ad closes at once.
 */
abstract class FullscreenAds {
    private final String kind;
    private final Set<String> available = ConcurrentHashMap.newKeySet();
    private final Handler main = new Handler(Looper.getMainLooper());

    FullscreenAds(String kind) {
        this.kind = kind;
    }

    abstract void requestStarted(String placementId, String requestId);

    abstract void availability(String placementId, boolean isAvailable);

    /** A shown ad: impression, then (rewarded only) completion, then close. */
    abstract void shown(String placementId, ImpressionData impressionData);

    abstract void showFailed(String placementId, ImpressionData impressionData);

    void request(String placementId) {
        main.post(() -> {
            requestStarted(placementId, UUID.randomUUID().toString());
            boolean fill = a_2.isStarted() && placementId != null && !placementId.isEmpty();
            Log.i("FairBid", kind + " request " + placementId + (fill ? ": available" : ": unavailable"));
            if (fill) {
                available.add(placementId);
                IAConfigManager.addSpot(placementId);
            }
            availability(placementId, fill);
        });
    }

    boolean isAvailable(String placementId) {
        return available.contains(placementId);
    }

    void show(String placementId, Activity activity) {
        main.post(() -> {
            ImpressionData data = new ImpressionData(placementId, 0.001);
            if (activity == null || !available.remove(placementId)) {
                Log.i("FairBid", kind + " show " + placementId + ": failed");
                showFailed(placementId, data);
                return;
            }
            Log.i("FairBid", kind + " show " + placementId);
            shown(placementId, data);
        });
    }
}
