package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdServing;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
/* What the full-screen formats share: one ad is loaded at a time; a show displays it and closes it
   again, calling the listener in the order the real SDK does (displayed, revenue, hidden). A loaded
   ad expires after an hour, as served ads do. */
public abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private long loadedAt;
    private static final long EXPIRY_MILLIS = 60 * 60 * 1000L;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        MaxAdServing.post(() -> {
            MaxError error = MaxAdServing.check(adUnitId);
            if (error != null) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
                return;
            }
            loaded = new MaxAd(adUnitId, format);
            loadedAt = SystemClock.uptimeMillis();
            if (listener != null) {
                listener.onAdLoaded(loaded);
            }
        });
    }

    public boolean isReady() {
        return loaded != null && SystemClock.uptimeMillis() - loadedAt < EXPIRY_MILLIS;
    }

    void show(String placement, Activity activity) {
        MaxAd ad = isReady() ? loaded : null;
        loaded = null;
        MaxAdServing.post(() -> {
            if (listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError(-23, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    /** Between display and close. */
    void onShown(MaxAd ad) {
    }

    public void destroy() {
        loaded = null;
        listener = null;
    }
}
