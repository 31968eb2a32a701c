/*
 * Counts ads per ad unit and mirrors each new count into Firebase Crashlytics custom keys,
 * together with the values of AppUtils.getAvailableMemory, AppUtils.getDeviceAvailableMemory and
 * the Firebase id. setAdUnitAdsMap is the entry point: it bumps the count for the unit, calls
 * setCustomKeys, then stores the count. The Crashlytics instance is taken once, in the constructor
 * of the synchronized lazy singleton.
 */
package com.adsdk.android.ads.events;

import androidx.annotation.NonNull;

import com.adsdk.core.AdLog;
import com.adsdk.android.ads.util.AppUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class OxFirebaseCrashlyticsManager {

    public final static String CUSTOM_KEY_RAM = "RAM";
    public final static String CUSTOM_KEY_ROM = "ROM";
    public final static String CUSTOM_KEY_FIREBASE_ID = "FirebaseId";

    public FirebaseCrashlytics crashlytics;
    public static OxFirebaseCrashlyticsManager instance;
    /**
     * Maps ad unit id to the number of ads counted so far; only setAdUnitAdsMap writes it.
     */
    public final Map adUnitAdsCounts = new HashMap<String, Integer>();

    public OxFirebaseCrashlyticsManager() {
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    public static synchronized OxFirebaseCrashlyticsManager getInstance() {
        if (instance == null) {
            instance = new OxFirebaseCrashlyticsManager();
        }
        return instance;
    }

    public final void setCustomKeys(String adUnitId, int newAdCount) {
        try {
            AdLog.logDebug("setCrashlyticsCustomKey adUnitId : " + adUnitId + ", count : " + newAdCount);
            // The ad unit id itself is the key, so each unit shows its own count in crash reports.
            crashlytics.setCustomKey(adUnitId, newAdCount);
            crashlytics.setCustomKey(CUSTOM_KEY_RAM, AppUtils.getAvailableMemory());
            crashlytics.setCustomKey(CUSTOM_KEY_ROM, AppUtils.getDeviceAvailableMemory());
            AdLog.logDebug("firebaseId : " + OxFirebaseEventTracker.getInstance().getFirebaseId());
            // The Firebase id is fetched twice, once for the log and once for the key;
            // OxFirebaseEventTracker returns an empty string when its plugin throws an Exception.
            crashlytics.setCustomKey(CUSTOM_KEY_FIREBASE_ID, OxFirebaseEventTracker.getInstance().getFirebaseId());
        } catch (Throwable exception) {
            // Any failure is swallowed, so setAdUnitAdsMap still updates the count map afterwards.
            exception.printStackTrace();
        }
    }

    public void setAdUnitAdsMap(@NonNull String adUnitId) {
        // Example: the first call for "u1" stores 1 and the next stores 2; a key mapped to null is
        // treated as a new unit and reset to 1.
        if (adUnitAdsCounts.containsKey(adUnitId)) {
            Integer oldAdCount = (Integer) adUnitAdsCounts.get(adUnitId);
            if (oldAdCount != null) {
                int newAedCount = oldAdCount + 1;
                setCustomKeys(adUnitId, newAedCount);
                adUnitAdsCounts.put(adUnitId, newAedCount);
                return;
            }
        }
        setCustomKeys(adUnitId, 1);
        adUnitAdsCounts.put(adUnitId, 1);
    }

}
