package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

/* Stand-in for Fyber FairBid (not served by any registry here): only the members the project calls. */
public final class Rewarded {
    private static volatile RewardedListener listener;

    private static final FullscreenAds ADS = new FullscreenAds("rewarded") {
        @Override
        void requestStarted(String placementId, String requestId) {
            RewardedListener l = listener;
            if (l != null) l.onRequestStart(placementId, requestId);
        }

        @Override
        void availability(String placementId, boolean isAvailable) {
            RewardedListener l = listener;
            if (l == null) return;
            if (isAvailable) l.onAvailable(placementId); else l.onUnavailable(placementId);
        }

        @Override
        void shown(String placementId, ImpressionData impressionData) {
            RewardedListener l = listener;
            if (l == null) return;
            l.onShow(placementId, impressionData);
            l.onCompletion(placementId, true);
            l.onHide(placementId);
        }

        @Override
        void showFailed(String placementId, ImpressionData impressionData) {
            RewardedListener l = listener;
            if (l != null) l.onShowFailure(placementId, impressionData);
        }
    };

    private Rewarded() {
    }

    /** One listener for all placements; a new one replaces the last. */
    public static void setRewardedListener(RewardedListener rewardedListener) {
        listener = rewardedListener;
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
