package com.adsdk.core;

import android.app.Application;

import com.adsdk.android.ads.util.AppUtils;

/**
 * Process-start set-up, run by OxInitProvider before Application.onCreate: the parts of the SDK
 * that need only the application are ready before the app's first call.
 */
public class SdkInitializer {

    public static void initialize(Application application) {
        // Must run before any WebView of this process is created.
        AppUtils.handleWebView(application);
        DynamicConfigManager.getInstance().init(application);
        CommonPreferences.getInstance().init(application);
        UserValuePreferences.getInstance().initialize(application);
        AdLog.logDebug("SdkInitializer initialized");
    }
}
