package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenAd;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public class AdManagerInterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        load(context, adUnitId, callback, AdManagerInterstitialAd::new);
    }

    public void show(Activity activity) {
        showAd(activity, null);
    }
}
