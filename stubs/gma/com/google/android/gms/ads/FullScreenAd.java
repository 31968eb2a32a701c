package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
/* What the full-screen formats share: a show displays the ad and closes it again, calling the
   callback in the order the real SDK does (showed, impression, paid, dismissed). */
public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private final ResponseInfo responseInfo = AdServing.responseInfo();
    private boolean shown;

    protected static <T extends FullScreenAd> void load(Context context, String adUnitId, AdLoadCallback<T> callback,
                                                       java.util.function.Supplier<T> ad) {
        AdServing.post(() -> {
            LoadAdError error = AdServing.check(adUnitId);
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(ad.get());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** An ad shows once; a second show fails. */
    protected void showAd(Activity activity, Runnable whileShown) {
        boolean again = shown;
        shown = true;
        AdServing.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (again) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown", "com.google.android.gms.ads"));
                }
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(AdServing.houseAdValue());
            }
            if (whileShown != null) {
                whileShown.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
