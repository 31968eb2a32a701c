package com.adsdk.android.ads.gdpr;

/**
 * Told whether the user is subject to GDPR.
 */
public interface ConsentCheckResultListener {
    void onConsentCheckResult(boolean isSubjectToGDPR);
}
