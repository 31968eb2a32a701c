package com.google.android.gms.ads.mediation;

import android.content.Context;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public interface MediationAppOpenAd {
    void showAd(Context context);
}
