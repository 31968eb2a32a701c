/*
 * Reaches an optional adapter class by reflection, so callers need no compile-time dependency on
 * it. The constructor looks the class up once, and each method returns at once when it was not
 * found. Otherwise a method reads the class's static INSTANCE field and invokes the named method
 * on it. Missing fields or methods, access errors and exceptions thrown inside the adapter are
 * logged, not rethrown.
 */
package com.adsdk.core;

import android.content.Context;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * pubMatic bridge
 *
 */
public class PubMaticBridge {
    /**
     * Created lazily by getInstance with double-checked locking.
     */
    public static volatile PubMaticBridge instance;
    /**
     * Null when the class lookup failed; each method checks it before using reflection.
     */
    public Class pubMaticClass;

    public PubMaticBridge() {
        try {
            // A missing class is logged only at debug level, because the adapter is optional.
            pubMaticClass = Class.forName("com.prilaren.pubmatic.adapter.PubMaticManager");
        } catch (ClassNotFoundException e) {
            AdLog.logDebug("PubMaticManager not found");
        }
    }

    public static PubMaticBridge getInstance() {
        if (instance == null) {
            synchronized (PubMaticBridge.class) {
                if (instance == null) {
                    instance = new PubMaticBridge();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (pubMaticClass == null) {
            return;
        }
        try {
            Object ins = pubMaticClass.getField("INSTANCE").get(null);
            // The field and method are looked up again on every call; nothing is cached.
            Method method = pubMaticClass.getDeclaredMethod("init", new Class[]{Context.class});
            method.invoke(ins, new Object[]{context});
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException exception) {
            // InvocationTargetException wraps any exception thrown inside the adapter's method, so
            // those end up logged here too.
            AdLog.logError("Internal error in PubMaticManager:" + exception);
        }
    }

    public void setBannerTest(MaxAdView adView, boolean value) {
        if (pubMaticClass == null) {
            return;
        }
        try {
            Object ins = pubMaticClass.getField("INSTANCE").get(null);
            // Parameter types must match exactly, including the primitive boolean.class for the
            // flag.
            Method method = pubMaticClass.getDeclaredMethod("enableBannerTest", new Class[]{MaxAdView.class, boolean.class});
            method.invoke(ins, new Object[]{adView, value});
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException exception) {
            AdLog.logError("Internal error in PubMaticManager:" + exception);
        }
    }

    public void setInterstitialTest(MaxInterstitialAd interstitialAd, boolean value) {
        if (pubMaticClass == null) {
            return;
        }
        try {
            Object ins = pubMaticClass.getField("INSTANCE").get(null);
            Method method = pubMaticClass.getDeclaredMethod("enableInterstitialTest", new Class[]{MaxInterstitialAd.class, boolean.class});
            method.invoke(ins, new Object[]{interstitialAd, value});
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException exception) {
            AdLog.logError("Internal error in PubMaticManager:" + exception);
        }
    }

    public void setRewardedTest(MaxRewardedAd rewardedAd, boolean value) {
        if (pubMaticClass == null) {
            return;
        }
        try {
            Object ins = pubMaticClass.getField("INSTANCE").get(null);
            Method method = pubMaticClass.getDeclaredMethod("enableRewardedTest", new Class[]{MaxRewardedAd.class, boolean.class});
            method.invoke(ins, new Object[]{rewardedAd, value});
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException exception) {
            AdLog.logError("Internal error in PubMaticManager:" + exception);
        }
    }

    /**
     * Has the same effect as setBannerTest with the same arguments.
     */
    public void toggleBannerTest(MaxAdView adView, boolean value) {
        setBannerTest(adView, value);
    }
}
