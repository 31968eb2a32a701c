package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.impl.sdk.j_2;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public class AppLovinSdk {
    /** The SDK's version; network adapters report it. */
    public static final String VERSION = "13.0.0";
    public static final int VERSION_CODE = 13000000;

    private static AppLovinSdk instance;

    /** The core object; the SDK's own code reaches it by reflection. */
    private final j_2 coreSdk = new j_2();
    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkConfiguration configuration;

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The application context of the SDK, for the ad objects built without one; null before getInstance. */
    public static synchronized Context applicationContext() {
        return instance == null ? null : instance.context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** Null until initialisation completes. */
    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    /**
     * Completes on the main thread, as the real SDK does; a second call after completion answers
     * at once with the same configuration.
     */
    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initialize sdkKey=" + config.getSdkKey() + " mediation=" + config.getMediationProvider());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (configuration == null) {
                configuration = new AppLovinSdkConfiguration(context);
            }
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }

    /** The real SDK opens its debugger screen; this one only logs. */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "showMediationDebugger");
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
