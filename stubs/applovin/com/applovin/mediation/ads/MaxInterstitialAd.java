package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void showAd(String placement, Activity activity) {
        show(placement, activity);
    }
}
