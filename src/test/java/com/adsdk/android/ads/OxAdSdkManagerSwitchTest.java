package com.adsdk.android.ads;

import static com.adsdk.android.ads.OxTestSupport.app;
import static com.adsdk.android.ads.OxTestSupport.idle;
import static com.adsdk.android.ads.OxTestSupport.putMeta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adsdk.android.ads.gdpr.GdprConsentManager;
import com.adsdk.core.AdMobSdkManager;
import com.adsdk.core.CommonPreferences;
import com.adsdk.core.MediationPrefs;
import com.adsdk.core.UserValuePreferences;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Switching the mediation platform, directly and from remote config.
 */
@RunWith(RobolectricTestRunner.class)
public class OxAdSdkManagerSwitchTest {

    @Before
    public void setUp() throws Exception {
        OxTestSupport.resetSdk();
        putMeta("max.sdk.key", "test-max-key");
        OxAdSdkManager.getInstance().initialize(app(), 0, null);
        idle();
    }

    private static void remoteConfig(String key, Object value) {
        Map<String, Object> values = new HashMap<>();
        values.put(key, value);
        FirebaseRemoteConfig.getInstance().setDefaults(values);
    }

    @Test
    public void switchesToAdMobAndStartsIt() {
        AtomicInteger completed = new AtomicInteger();
        OxAdSdkManager.getInstance().switchMediationPlatform(app(), 1, completed::incrementAndGet);
        idle();

        assertEquals(1, completed.get());
        assertEquals(1, MediationPrefs.getMediationType(app()));
        assertTrue(MobileAds.getInitializationStatus() != null);
        assertSame(AdMobSdkManager.getInstance().getSdkConfiguration(), OxAdSdkManager.getInstance().getSdkConfiguration());
    }

    @Test
    public void switchesByRemoteConfigAndRunsFirebaseCallbacks() {
        Context context = app();
        AtomicInteger callbacks = new AtomicInteger();
        OxAdSdkManager.getInstance().addFirebaseCallbacks(callbacks::incrementAndGet);

        remoteConfig("ad_md_style", 1);
        assertEquals(1, OxAdSdkManager.getInstance().switchMediationPlatformByRemoteConfig(context, null));
        assertEquals(1, MediationPrefs.getMediationType(context));

        // Any other value, or none, selects MAX.
        remoteConfig("ad_md_style", 3);
        assertEquals(0, OxAdSdkManager.getInstance().switchMediationPlatformByRemoteConfig(context, null));
        assertEquals(0, MediationPrefs.getMediationType(context));
        assertEquals(2, callbacks.get());
    }

    @Test
    public void appliesRemoteConfigAfterFetch() {
        Map<String, Object> values = new HashMap<>();
        values.put("adsdk_gdpr_style", "UMP");
        values.put("Ad_User_Value_Order", "1:quantity");
        values.put("Ox_Restrict", "{\"models\":[]}");
        FirebaseRemoteConfig.getInstance().setDefaults(values);
        GdprConsentManager.initialize(app());

        OxAdSdkManager.getInstance().onRemoteConfigFetchCompleted();

        assertEquals(1, app().getSharedPreferences("PrilaRen_gdpr", Context.MODE_PRIVATE).getInt("gdpr_tool", -1));
        assertEquals("quantity", UserValuePreferences.getInstance().getOrder());
        assertEquals("{\"models\":[]}", CommonPreferences.getInstance().getAdRestrict());
    }
}
