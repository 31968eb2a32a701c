/*
 * Reads and writes one mediation platform number in its own private SharedPreferences file under
 * mediationTypeKey. When nothing is stored, getMediationType returns the SDK manager's default
 * platform, which is fetched on every read.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;

public abstract class MediationPrefs {

    public static int getMediationType(Context context) {
        return getPreferenceInt(context, "mediationTypeKey", OxAdSdkManager.getInstance().getDefaultMediationPlatform());
    }

    public static void setMediationType(Context context, int platform) {
        putPreferenceInt(context, "mediationTypeKey", platform);
    }

    public static void putPreferenceInt(Context context, String key, int value) {
        final SharedPreferences preferences = context.getSharedPreferences("PrilaRen_switchMediation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply makes the value visible to the next read at once while writing to disk in the
        // background.
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getPreferenceInt(Context context, String key, int defValue) {
        final SharedPreferences preferences = context.getSharedPreferences("PrilaRen_switchMediation", Context.MODE_PRIVATE);
        return  preferences.getInt(key, defValue);
    }

}
