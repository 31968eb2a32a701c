package com.adsdk.core;

import android.os.Bundle;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.events.AdEventUtil;

/**
 * Discovery event data.
 */
public class DiscoveryEventSender {

    /**
     * A value event found from ad revenue: sent as the app's own events are (Firebase, Facebook,
     * ThinkingData, the app's callback) and to Adjust as an event with the app's token (type 1).
     */
    public static void sendEvent(String eventName, Bundle params) {
        params.putInt("event_type", 1);
        AdEventUtil.trackClientEvent(eventName, params);
    }

    /**
     * Days since install as the app reports them through its AdEventCallback; -1 (unknown) without
     * one.
     */
    public static int getInstallDays() {
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        return callback == null ? -1 : callback.getDayCountSinceInstall();
    }
}
