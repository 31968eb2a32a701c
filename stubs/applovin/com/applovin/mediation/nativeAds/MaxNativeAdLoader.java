package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdServing;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
/* Serves a house native ad whose assets name the ad unit; with a view given, they are rendered in it. */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(MaxNativeAdView view) {
        MaxAdServing.post(() -> {
            MaxError error = MaxAdServing.check(adUnitId);
            if (error != null) {
                if (listener != null) {
                    listener.onNativeAdLoadFailed(adUnitId, error);
                }
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE);
            if (view != null) {
                view.render(ad, "Title of " + adUnitId, "Body of " + ad.getCreativeId(), "Install", "AppLovin", () -> {
                    if (listener != null) {
                        listener.onNativeAdClicked(ad);
                    }
                });
            }
            if (listener != null) {
                listener.onNativeAdLoaded(view, ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
    }
}
