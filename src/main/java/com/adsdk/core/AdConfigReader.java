/*
 * Wraps the OxAdConfig singleton's typed lookups behind a lazily created singleton so callers
 * never see its exceptions: each getter delegates by key and, if anything is thrown, logs it and
 * hands back the caller's default.
 */
package com.adsdk.core;

import com.prilaren.ad.config.OxAdConfig;

public class AdConfigReader {

    public volatile static AdConfigReader instance;

    public static AdConfigReader getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check inside the lock stops two threads from both
        // constructing one.
        if (instance == null) {
            synchronized (AdConfigReader.class) {
                if (instance == null) {
                    instance = new AdConfigReader();
                }
            }
        }
        return instance;
    }

    public double getDouble(String key, double defaultValue) {
        try {
            return OxAdConfig.INSTANCE.getDouble(key, defaultValue);
        } catch (Throwable e) {
            // Catching Throwable also covers Errors, not just Exceptions, so a config failure of
            // any kind never reaches ad code.
            AdLog.logError("Internal error in OxAdConfig:" + e);
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            return OxAdConfig.INSTANCE.getInt(key, defaultValue);
        } catch (Throwable e) {
            AdLog.logError("Internal error in OxAdConfig:" + e);
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        try {
            return OxAdConfig.INSTANCE.getString(key, defaultValue);
        } catch (Throwable e) {
            AdLog.logError("Internal error in OxAdConfig:" + e);
            return defaultValue;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return OxAdConfig.INSTANCE.getBool(key, defaultValue);
        } catch (Throwable e) {
            AdLog.logError("Internal error in OxAdConfig:" + e);
            return defaultValue;
        }
    }
}
