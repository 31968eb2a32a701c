package com.adsdk.android.ads;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdLog;

/**
 * Set by the app with {@link OxAdSdkManager#setAdEventCallback}: hands the SDK the app's Adjust
 * tokens and install-day count, and hears every event the SDK tracks.
 */
public abstract class AdEventCallback {

    /**
     * The Adjust tokens of the revenue events; may be null when the app has none.
     */
    public abstract OxAdjustTokens getAdjustTokens();

    /**
     * Days since the app was installed, as the app counts them.
     */
    public abstract int getDayCountSinceInstall();

    /**
     * Called for each event the SDK tracks; the default only logs it.
     */
    public void onTrackEvent(@NonNull String name, @Nullable Bundle params) {
        AdLog.logDebug("onTrackEvent " + name + " " + params);
    }
}
