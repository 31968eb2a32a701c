package com.prilaren.firebase.plugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Firebase app instance id once Firebase has reported it.
 */
public class OxFirebasePreferenceManager {
    private static volatile OxFirebasePreferenceManager instance;
    private final SharedPreferences prefs;

    private OxFirebasePreferenceManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("PrilaRen_firebase", Context.MODE_PRIVATE);
    }

    public static OxFirebasePreferenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OxFirebasePreferenceManager.class) {
                if (instance == null) {
                    instance = new OxFirebasePreferenceManager(context);
                }
            }
        }
        return instance;
    }

    public String getFirebaseId() {
        return prefs.getString("firebase_id", null);
    }

    public void setFirebaseId(String firebaseId) {
        prefs.edit().putString("firebase_id", firebaseId).apply();
    }
}
