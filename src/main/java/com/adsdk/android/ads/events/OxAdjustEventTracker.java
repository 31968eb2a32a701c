/*
 * Lazily created singleton that forwards Adjust revenue and event tracking and attribution lookups
 * to OxAdjustPlugin, catching any Throwable so a failing plugin only logs an error.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdLog;
import com.adsdk.oxadjustplugin.OxAdjustPlugin;

public class OxAdjustEventTracker {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile OxAdjustEventTracker instance;

    public static OxAdjustEventTracker getInstance() {
        // The outer check skips locking once the instance exists; the inner check under the lock
        // stops two threads from each creating one.
        if (instance == null) {
            synchronized (OxAdjustEventTracker.class) {
                if (instance == null) {
                    instance = new OxAdjustEventTracker();
                }
            }
        }
        return instance;
    }



    public void trackAdRevenue(@NonNull String eventName, @Nullable Bundle param) {
        AdLog.logDebug("trackAdRevenue");
        try {
            // Failures are logged and swallowed, so callers never see an exception from revenue
            // tracking.
            OxAdjustPlugin.INSTANCE.trackAdRevenue(eventName,param);
        } catch (Throwable t) {
            AdLog.logError("Internal error in OxAdjustPlugin：" + t);
        }
    }

    public void trackEvent(@NonNull String eventName, @Nullable Bundle param){
        AdLog.logDebug("trackEvent eventName : "+eventName);
        try {
            OxAdjustPlugin.INSTANCE.trackEvent(eventName,param);
        } catch (Throwable t) {
            AdLog.logError("Internal error in OxAdjustPlugin：" + t);
        }
    }

    public String getAdidByAttribution() {
        AdLog.logDebug("getAdidByAttribution");
        try {
           // Returns the plugin's value, or null below when the plugin throws.
           return OxAdjustPlugin.INSTANCE.getAdidByAttribution();
        } catch (Throwable t) {
            AdLog.logError("Internal error in OxAdjustPlugin：" + t);
        }
        return null;
    }

    public String getCampaignByAttribution() {
        AdLog.logDebug("getCampaignByAttribution");
        try {
           // Same null-on-failure rule as getAdidByAttribution.
           return OxAdjustPlugin.INSTANCE.getCampaignByAttribution();
        } catch (Throwable t) {
            AdLog.logError("Internal error in OxAdjustPlugin：" + t);
        }
        return null;
    }

    public String getNetworkByAttribution() {
        AdLog.logDebug("getNetworkByAttribution");
        try {
             return OxAdjustPlugin.INSTANCE.getNetworkByAttribution();
        } catch (Throwable t) {
            AdLog.logError("Internal error in OxAdjustPlugin：" + t);
        }
        return null;
    }

}
