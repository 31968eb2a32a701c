package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

/* Stand-in for the Amazon APS SDK (its AAR is not used here): only the members the project calls. */
public class AdRegistration {
    private static String appId;
    private static boolean logging;
    private static boolean testing;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;

    /** True once an app id has been registered. */
    public static boolean isInitialized() {
        return appId != null;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void getInstance(String id, Context context) {
        appId = id;
        Log.i("APS", "registered app id " + id);
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }
}
