package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
/* The host's side of a load: the adapter hands back its ad and gets the callback for its events. */
public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
