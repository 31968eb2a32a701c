package com.google.android.gms.ads.mediation;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    /** The adapter could not start; the host logs the reason (a default, so the host may pass a lambda). */
    default void onInitializationFailed(String error) {
    }
}
