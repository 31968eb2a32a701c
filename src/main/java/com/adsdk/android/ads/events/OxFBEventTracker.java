/*
 * Singleton that forwards named events with their parameters to OxFBPlugin using the context from
 * OxAdSdkManager, logging instead of throwing on failure.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdLog;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.oxfbplugin.OxFBPlugin;

public class OxFBEventTracker {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    public static volatile OxFBEventTracker instance;

    public static OxFBEventTracker getInstance() {
        if (instance == null) {
            synchronized (OxFBEventTracker.class) {
                if (instance == null) {
                    instance = new OxFBEventTracker();
                }
            }
        }
        return instance;
    }


    public void trackEvent(@NonNull String eventName, @Nullable Bundle param){
        try {
            // Throwable is caught, so a failing plugin drops the event with only an error log.
            OxFBPlugin.INSTANCE.trackEvent(OxAdSdkManager.getInstance().getContext(),eventName,param);
        } catch (Throwable t) {
            AdLog.logError("Internal error in OxFBPlugin, Error: " + t);
        }
    }

}
