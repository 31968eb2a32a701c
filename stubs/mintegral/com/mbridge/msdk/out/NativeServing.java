package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* The native handlers' shared part: a load gives the house campaign; a registered view reports
   the impression once it is on screen, and its clicks. */
public abstract class NativeServing {
    private final String placementId;
    private final String unitId;
    private NativeListener.NativeAdListener listener;
    private boolean impressionLogged;

    NativeServing(Map<String, Object> properties, Context context) {
        placementId = String.valueOf(properties.get("placement_id"));
        unitId = String.valueOf(properties.get("unit_id"));
    }

    static Map<String, Object> properties(String placementId, String unitId) {
        Map<String, Object> map = new HashMap<>();
        map.put("placement_id", placementId);
        map.put("unit_id", unitId);
        return map;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    void load(String token, boolean bidding) {
        Serving.post(() -> {
            String error = Serving.check(placementId, unitId, token, bidding);
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onAdLoadError(error);
            } else {
                listener.onAdLoaded(Collections.singletonList(new Campaign(unitId)), 2);
            }
        });
    }

    public void registerView(View view, Campaign campaign) {
        registerView(view, Collections.singletonList(view), campaign);
    }

    public void registerView(View view, List<View> clickableViews, Campaign campaign) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClick(campaign);
                }
            });
        }
        if (view.isAttachedToWindow()) {
            logImpression();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    logImpression();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void logImpression() {
        if (!impressionLogged && listener != null) {
            impressionLogged = true;
            listener.onLoggingImpression(1);
        }
    }

    void releaseAd() {
        listener = null;
    }
}
