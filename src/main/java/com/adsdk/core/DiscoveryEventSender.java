package com.adsdk.core;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;

/**
 * Discovery event data.
 */
public class DiscoveryEventSender {

    /**
     * Days since install as the app reports them through its AdEventCallback; -1 (unknown) without
     * one.
     */
    public static int getInstallDays() {
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        return callback == null ? -1 : callback.getDayCountSinceInstall();
    }
}
