/*
 * Wraps each call to the adapter's singleton so that any Throwable, including errors such as
 * NoClassDefFoundError, is logged instead of reaching the app. The void methods then simply
 * return, and the should-load checks fall back to false, so callers read a failure as "do not
 * load".
 */
package com.adsdk.android.ads.util;

import android.app.Activity;
import android.content.Context;

import com.adsdk.core.AdLog;
import com.prilaren.amazon.adapter.OxApsManager;

/**
 * Forwards APS calls to the Amazon adapter and logs any error it throws.
 */
public class OxApsAdManager {

    /**
     * Set once by getInstance; volatile keeps the double-checked locking correct across threads.
     */
    private static volatile OxApsAdManager instance;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private OxApsAdManager() {
    }

    public static OxApsAdManager getInstance() {
        if (instance == null) {
            synchronized (OxApsAdManager.class) {
                if (instance == null) {
                    instance = new OxApsAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Catching Throwable rather than Exception also swallows errors raised by the adapter, not
     * just exceptions.
     */
    public void enableApsDebug(boolean enable){
        try {
            OxApsManager.INSTANCE.enableApsDebug(enable);
        }catch (Throwable e){
            AdLog.logError("Internal error in ApsAdManager:"+e);
        }
    }

    /**
     * Initialization failure is only logged, so later load calls still go to the adapter
     * regardless.
     */
    public void initApsSdk(Activity activity){
        try {
            OxApsManager.INSTANCE.initApsSdk(activity);
        }catch (Throwable e){
            AdLog.logError("Internal error in ApsAdManager:"+e);
        }
    }

    /**
     * If the adapter throws, the error is only logged; this method does not itself report the
     * failure to the callback.
     */
    public void loadApsBannerAd(Context context, ApsAdCallback callback){
        try {
            OxApsManager.INSTANCE.loadApsBannerAd(context, callback);
        }catch (Throwable e){
            AdLog.logError("Internal error in ApsAdManager:"+e);
        }
    }

    public void loadApsInterstitialAd(Context context, ApsAdCallback callback){
        try {
            OxApsManager.INSTANCE.loadApsInterstitialAd(context, callback);
        }catch (Throwable e){
            AdLog.logError("Internal error in ApsAdManager:"+e);
        }
    }

    public void loadApsMrecAd(Context context, ApsAdCallback callback){
        try {
            OxApsManager.INSTANCE.loadApsMrecAd(context, callback);
        }catch (Throwable e){
            AdLog.logError("Internal error in ApsAdManager:"+e);
        }
    }

    public void loadApsRewardAd(Context context, ApsAdCallback callback){
        try {
            OxApsManager.INSTANCE.loadApsRewardAd(context, callback);
        }catch (Throwable e){
            AdLog.logError("Internal error in ApsAdManager:"+e);
        }
    }

    public boolean shouldLoadApsBanner(Context context){
        try {
            return OxApsManager.INSTANCE.shouldLoadApsBanner(context);
        }catch (Throwable e){
            AdLog.logError("Internal error in ApsAdManager:"+e);
        }
        // Reached only when the adapter threw, so a failure means no banner load.
        return false;
    }

    public boolean shouldLoadApsInterstitial(Context context){
        try {
            return OxApsManager.INSTANCE.shouldLoadApsInterstitial(context);
        }catch (Throwable e){
            AdLog.logError("Internal error in ApsAdManager:"+e);
        }
        return false;
    }

    public boolean shouldLoadApsMrec(Context context){
        try {
            return OxApsManager.INSTANCE.shouldLoadApsMrec(context);
        }catch (Throwable e){
            AdLog.logError("Internal error in ApsAdManager:"+e);
        }
        return false;
    }

    public boolean shouldLoadApsRewarded(Context context){
        try {
            return OxApsManager.INSTANCE.shouldLoadApsRewarded(context);
        }catch (Throwable e){
            AdLog.logError("Internal error in ApsAdManager:"+e);
        }
        return false;
    }
}
