package com.adsdk.android.ads.gdpr;

/**
 * Told when a consent dialog closes.
 */
public interface ConsentDialogDismissCallback {
    void onDismiss();
}
