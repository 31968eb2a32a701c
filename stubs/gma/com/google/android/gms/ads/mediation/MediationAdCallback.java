package com.google.android.gms.ads.mediation;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
/* The host's callback for a loaded ad's events. */
public interface MediationAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();
}
