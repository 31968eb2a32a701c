/*
 * Keeps one process-wide map of extra string parameters in a static field. Writers add entries
 * through addExtraParameterMap, and readers get that same live map back, not a copy.
 */
package com.adsdk.android.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adsdk.core.AdLog;

import java.util.HashMap;
import java.util.Map;

public class OxExtraParameters {

    private static Map<String, String> oxExtraParameterMap = new HashMap<>();
    public static final String PRILAREN_DDL = "prilaren_ddl";

    private OxExtraParameters() {
        oxExtraParameterMap = new HashMap<>();
    }

    public static void addExtraParameterMap(String key, String value) {
        // An empty or null key or value only logs a warning; the entry is still stored, and a
        // repeated key overwrites its earlier value.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            AdLog.logWarning("Extra Parameter key or value is empty key: " + key + ", value : " + value);
        }
        oxExtraParameterMap.put(key, value);
    }

    @NonNull
    public static Map<String, String> getExtraParameterMap() {
        return oxExtraParameterMap;
    }
}
