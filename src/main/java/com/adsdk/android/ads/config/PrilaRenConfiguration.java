package com.adsdk.android.ads.config;

/**
 * What the mediation platform reported at start-up.
 */
public interface PrilaRenConfiguration {

    /**
     * Whether a consent dialog applies to this user.
     */
    enum ConsentDialogState {
        APPLIES, DOES_NOT_APPLY, UNKNOWN
    }

    ConsentDialogState getConsentDialogState();
}
