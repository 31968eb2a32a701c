package com.google.android.gms.ads;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
