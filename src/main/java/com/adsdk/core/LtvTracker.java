/*
 * Keeps a running ad lifetime value in shared preferences and adds each positive amount to it. A
 * formatted copy goes to the user properties manager only when the formatted text changes.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;

import java.util.Locale;

public abstract class LtvTracker {

    public static double getLtv() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            // -1 means no context is available, which keeps it apart from the stored default of 0.
            return -1;
        }
        // Get ad ltv from sp
        SharedPreferences adLtvPreferences = context.getSharedPreferences("PrilaRen_ad_ltv", Context.MODE_PRIVATE);
        return adLtvPreferences.getFloat("pref_key_ad_ltv", 0F);
    }
public static void addLtv(double ltv) {
    if (ltv <= 0) {
        return;
    }
    OxAdSdkManager instance = OxAdSdkManager.getInstance();
    Context context = instance.getContext();
    if (context == null) {
        return;
    }

    // Read ad ltv
    SharedPreferences adLtvPreferences = context.getSharedPreferences(
            "PrilaRen_ad_ltv",
            Context.MODE_PRIVATE
    );
    // The total is stored as a float, so each save rounds the sum to float precision.
    double adLtv = adLtvPreferences.getFloat("pref_key_ad_ltv", 0F);
    double oldAdLtv = adLtv;

    adLtv += ltv;

    //Save ad ltv
    adLtvPreferences.edit().putFloat("pref_key_ad_ltv", (float) adLtv).apply();
    AdLog.logInfo("LTV => " + adLtv);

    // Set ltv user property
     String newLtv = formatLtv(adLtv);
     String oldLtv = formatLtv(oldAdLtv);
     // Small gains often leave the text unchanged: 1.23 and 1.27 both format as "1.2", so no
     // property update is sent.
     if (!oldLtv.equals(newLtv)) {
        KeywordsAndUserPropertiesManager.getInstance().setPropLtAdValue(newLtv);
     }

}

    public static String formatLtv(double ltv) {


        String ltvUp;

        // Digits are truncated, not rounded: 3.78 gives "3.7", 19.99 gives "19.9" and 25.9 gives
        // "25".
        if (ltv < 20) {
            // 小于20：保留一位小数
            int ltvDown = (int) (ltv * 10) % 10;
            ltvUp = String.format(Locale.US,"%d.%d", (int) ltv, ltvDown);
        } else {
            // 大于等于20：取整
            ltvUp = String.valueOf((int) ltv);
        }

        return ltvUp;
    }
}
