package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

/* Stand-in for Fyber FairBid (not served by any registry here): only the members the project calls. */
public final class Interstitial {
    private static volatile InterstitialListener listener;

    private static final FullscreenAds ADS = new FullscreenAds("interstitial") {
        @Override
        void requestStarted(String placementId, String requestId) {
            InterstitialListener l = listener;
            if (l != null) l.onRequestStart(placementId, requestId);
        }

        @Override
        void availability(String placementId, boolean isAvailable) {
            InterstitialListener l = listener;
            if (l == null) return;
            if (isAvailable) l.onAvailable(placementId); else l.onUnavailable(placementId);
        }

        @Override
        void shown(String placementId, ImpressionData impressionData) {
            InterstitialListener l = listener;
            if (l == null) return;
            l.onShow(placementId, impressionData);
            l.onHide(placementId);
        }

        @Override
        void showFailed(String placementId, ImpressionData impressionData) {
            InterstitialListener l = listener;
            if (l != null) l.onShowFailure(placementId, impressionData);
        }
    };

    private Interstitial() {
    }

    /** One listener for all placements; a new one replaces the last. */
    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void request(String placementId) {
        ADS.request(placementId);
    }

    public static boolean isAvailable(String placementId) {
        return ADS.isAvailable(placementId);
    }

    public static void show(String placementId, Activity activity) {
        ADS.show(placementId, activity);
    }
}
