package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/* Stand-in for the Inneractive (Fyber Marketplace) SDK (not served by any registry here): only the members the project calls. */
/* Shows a loaded full-screen ad: impression, reward (when a rewarded listener is set), then close at once. */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public void setEventsListener(InneractiveFullscreenAdEventsListenerWithImpressionData listener) {
        eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InneractiveFullscreenAdEventsListenerWithImpressionData l = eventsListener;
            if (spot == null || !spot.isReady() || activity == null) {
                Log.i("Inneractive", "show: not ready");
                if (l != null) l.onAdEnteredErrorState(spot, new AdDisplayError("ad not ready"));
                return;
            }
            spot.shown();
            Log.i("Inneractive", "show");
            if (l != null) {
                l.onAdImpression(spot);
                l.onAdImpression(spot, new ImpressionData(0.0));
            }
            if (rewardedListener != null) rewardedListener.onAdRewarded(spot);
            if (l != null) l.onAdDismissed(spot);
        });
    }
}
