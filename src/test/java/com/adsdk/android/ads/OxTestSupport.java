package com.adsdk.android.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.adsdk.android.ads.config.OxInitProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test helpers: fresh SDK singletons for each test, the app's manifest values, the main looper.
 */
public final class OxTestSupport {
    /** Classes whose static state (singletons, flags) the SDK and the stand-ins keep. */
    private static final String[] STATEFUL = {
            "com.adsdk.android.ads.OxAdSdkManager", "com.adsdk.core.ApplovinSdkAdapter",
            "com.adsdk.core.AdMobSdkManager", "com.adsdk.core.CommonPreferences",
            "com.adsdk.core.UserValuePreferences", "com.adsdk.core.UserValueManager",
            "com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager",
            "com.adsdk.core.DynamicConfigManager", "com.adsdk.core.AdRestrictManager",
            "com.adsdk.core.StrategyProvider", "com.adsdk.core.AdConfigSerializerRef", "com.adsdk.core.AdLog",
            "com.adsdk.core.ReliableAdCloser", "com.adsdk.core.MaxRewardedAdHelper", "com.prilaren.amazon.adapter.OxApsManager", "com.amazon.device.ads.AdRegistration",
            "com.adsdk.android.ads.gdpr.GdprConsentManager", "attribution.AttributionStore",
            "com.prilaren.firebase.plugin.OxFirebasePreferenceManager",
            "com.applovin.sdk.AppLovinSdk", "com.google.android.gms.ads.MobileAds",
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig", "com.adsdk.core.ConsentManager",
            "com.adsdk.core.ConsentManager2", "com.google.android.ump.UserMessagingPlatform",
            "com.adsdk.android.ads.events.OxFirebaseCrashlyticsManager"};

    private OxTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Every static, non-final field of the stateful classes back to its default. */
    public static void resetSdk() throws Exception {
        for (String name : STATEFUL) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, type == boolean.class ? (Object) false
                        : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null);
            }
        }
    }

    /** Creates the manifest's provider as Android does at process start: with the Application. */
    public static void startProvider() throws Exception {
        new OxInitProvider().attachInfo(app(), app().getPackageManager()
                .getProviderInfo(new ComponentName(app(), OxInitProvider.class), 0));
    }

    /** A manifest meta-data value, as the app would declare it. */
    public static void putMeta(String key, String value) {
        Bundle metaData = shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
        metaData.putString(key, value);
    }

    /** The app's activity, with the SDK started on the platform from it (MAX 0, AdMob 1). */
    static android.app.Activity startedActivity(int platform) {
        putMeta("max.sdk.key", "test-max-key");
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        OxAdSdkManager.getInstance().initialize(activity, platform, null);
        idle();
        return activity;
    }

    /** Runs what the SDKs posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
