package com.applovin.sdk;

import android.util.Log;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent) {
        hasUserConsent = consent;
        Log.i("AppLovinSdk", "setHasUserConsent " + consent);
    }
}
