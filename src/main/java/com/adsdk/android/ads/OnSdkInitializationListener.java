package com.adsdk.android.ads;

/**
 * Told once the chosen mediation platform has finished starting.
 */
public interface OnSdkInitializationListener {
    void onInitializationComplete();
}
