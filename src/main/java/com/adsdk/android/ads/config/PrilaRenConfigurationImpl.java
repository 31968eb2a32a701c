package com.adsdk.android.ads.config;

/**
 * Holds the consent dialog state; UNKNOWN until the platform reports one.
 */
public class PrilaRenConfigurationImpl implements PrilaRenConfiguration {

    private ConsentDialogState consentDialogState = ConsentDialogState.UNKNOWN;

    @Override
    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    public void setConsentDialogState(ConsentDialogState consentDialogState) {
        this.consentDialogState = consentDialogState;
    }
}
