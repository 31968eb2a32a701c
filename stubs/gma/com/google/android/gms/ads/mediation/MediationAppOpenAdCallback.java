package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public interface MediationAppOpenAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);
}
