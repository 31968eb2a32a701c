package com.google.firebase.crashlytics;

import android.util.Log;

/* Stand-in for Firebase (not served by any registry here): only the members the project calls. */
/* The real SDK attaches the custom keys to crash reports; this one logs them. */
public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCustomKey(String key, int value) {
        Log.i("FirebaseCrashlytics", "setCustomKey " + key + "=" + value);
    }

    public void setCustomKey(String key, String value) {
        Log.i("FirebaseCrashlytics", "setCustomKey " + key + "=" + value);
    }
}
