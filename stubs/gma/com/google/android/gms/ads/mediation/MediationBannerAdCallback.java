package com.google.android.gms.ads.mediation;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public interface MediationBannerAdCallback extends MediationAdCallback {
}
