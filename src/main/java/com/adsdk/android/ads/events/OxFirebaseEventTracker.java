/*
 * Singleton over OxFirebasePlugin for ad impression logging, events, user properties and the
 * Firebase id, each call passing the context from OxAdSdkManager. logEventWithUserProperties first
 * has KeywordsAndUserPropertiesManager check its ad id property, then sends through trackEvent.
 * Failures are logged, not thrown.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.adsdk.core.AdLog;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;
import com.prilaren.firebase.plugin.OxFirebasePlugin;

public class OxFirebaseEventTracker {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    public static volatile OxFirebaseEventTracker instance;

    public static OxFirebaseEventTracker getInstance() {
        if (instance == null) {
            synchronized (OxFirebaseEventTracker.class) {
                if (instance == null) {
                    instance = new OxFirebaseEventTracker();
                }
            }
        }
        return instance;
    }


    public void logFirebaseAdImp(@Nullable Bundle params){
        try {
            // Only Exception is caught here, unlike trackEvent which catches Throwable, so an
            // Error from the plugin reaches the caller.
            OxFirebasePlugin.INSTANCE.logFirebaseAdImp(OxAdSdkManager.getInstance().getContext(),params);
        }catch (Exception e){
            AdLog.logError("Internal error in OxFirebaseEventTracker, error : " + e);
        }
    }

    public void logEventWithUserProperties(String eventName, Bundle data){
        try {
            // Runs before tracking; if it throws, the event is not sent.
            KeywordsAndUserPropertiesManager.getInstance().checkPropAdId();
            // trackEvent has its own Throwable catch, so plugin errors there never reach the outer
            // catch.
            trackEvent(eventName,data);
        }catch (Exception e){
            AdLog.logError("Internal error in OxFirebaseEventTracker, error : " + e);
        }
    }

    public void setUserProperty(String name, String value){
        try {
            OxFirebasePlugin.INSTANCE.setUserProperty(OxAdSdkManager.getInstance().getContext(),name,value);
        }catch (Exception e){
            AdLog.logError("Internal error in OxFirebaseEventTracker, error : " + e);
        }
    }

    public void trackEvent(String eventName, Bundle param){
        try {
            OxFirebasePlugin.INSTANCE.trackEvent(OxAdSdkManager.getInstance().getContext(),eventName,param);
        } catch (Throwable t) {
            AdLog.logError("Internal error in OxFirebaseEventTracker, error : " + t);
        }
    }


    public String getFirebaseId(){
        try {
            return OxFirebasePlugin.INSTANCE.getFirebaseId(OxAdSdkManager.getInstance().getContext());
        }catch (Exception e){
            AdLog.logError("Internal error in OxFirebaseEventTracker, error : " + e);
        }
        // Callers get an empty string rather than null when the lookup throws.
        return "";
    }

}
