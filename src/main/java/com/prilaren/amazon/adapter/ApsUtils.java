package com.prilaren.amazon.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads APS settings from the app's manifest meta-data.
 */
public class ApsUtils {

    /**
     * The meta-data value under the key, as declared (String, Integer, ...), or null when absent.
     */
    public static Object loadDefaultsFromMetadata(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
