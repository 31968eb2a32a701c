/*
 * Singleton that forwards events to OxTAPlugin only while OxAdSdkManager reports TA logging
 * enabled, catching any Throwable so failures only log.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdLog;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.oxtaplugin.OxTAPlugin;

public class OxTAEventTracker {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    public static volatile OxTAEventTracker instance;

    public static OxTAEventTracker getInstance() {
        if (instance == null) {
            synchronized (OxTAEventTracker.class) {
                if (instance == null) {
                    instance = new OxTAEventTracker();
                }
            }
        }
        return instance;
    }
    public void trackEvent(@NonNull String eventName, @Nullable Bundle param){
        try {
            // The switch is read on every call, so a change takes effect for the next event; the
            // check sits inside the try, so its own failure is logged too.
            if(!OxAdSdkManager.getInstance().isLogTaEvent()){
                return;
            }
            OxTAPlugin.INSTANCE.trackEvent(OxAdSdkManager.getInstance().getContext(),eventName,param);
        } catch (Throwable t) {
            AdLog.logError("Internal error in OxTAPlugin:" + t);
        }
    }
}
