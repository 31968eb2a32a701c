/*
 * Singleton that sends MAX and AdMob impression revenue to OxDiscoveryPlugin with the context held
 * by OxAdSdkManager, and passes other named events to DiscoveryEventSender; each call catches
 * Throwable and logs it instead of throwing.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import com.adsdk.core.DiscoveryEventSender;
import com.adsdk.core.AdLog;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.oxdiscoveryplugin.OxDiscoveryPlugin;

import org.jetbrains.annotations.Nullable;

public class OxDiscoveryEventTracker {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    public static volatile OxDiscoveryEventTracker instance;

    public static OxDiscoveryEventTracker getInstance() {
        if (instance == null) {
            synchronized (OxDiscoveryEventTracker.class) {
                if (instance == null) {
                    instance = new OxDiscoveryEventTracker();
                }
            }
        }
        return instance;
    }

    public void logMaxImpressionRevenue(@Nullable Bundle params) {
        try {
            // The context is read from OxAdSdkManager on each call, and an error while getting it
            // is caught and logged like a plugin error.
            OxDiscoveryPlugin.INSTANCE.logMaxImpressionRevenue(OxAdSdkManager.getInstance().getContext(),params);
        } catch (Throwable t) {
            AdLog.logError("Internal error in OxDiscoveryPlugin：" + t);
        }
    }
    public void logAdmobImpressionRevenue( @Nullable Bundle params) {
        try {
            OxDiscoveryPlugin.INSTANCE.logAdmobImpressionRevenue(OxAdSdkManager.getInstance().getContext(),params);
        } catch (Throwable t) {
            AdLog.logError("Internal error in OxDiscoveryPlugin：" + t);
        }
    }

    public void handlerEventValue(String key, Bundle params){
        try {
            AdLog.logDebug("onEventTracked eventName = " + key);
            // Goes to DiscoveryEventSender rather than the plugin, though errors are logged under
            // the plugin name.
            DiscoveryEventSender.sendEvent(key,params);
        }catch (Throwable t){
            AdLog.logError("Internal error in OxDiscoveryPlugin："+t);
        }
    }

}
