package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
