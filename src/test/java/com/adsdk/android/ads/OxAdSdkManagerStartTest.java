package com.adsdk.android.ads;

import static com.adsdk.android.ads.OxTestSupport.app;
import static com.adsdk.android.ads.OxTestSupport.idle;
import static com.adsdk.android.ads.OxTestSupport.putMeta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adsdk.android.ads.gdpr.GdprConsentManager;
import com.adsdk.core.DynamicConfigManager;
import com.adsdk.core.MediationPrefs;
import com.adsdk.core.UserValuePreferences;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Start-up: the provider at process start, then the app's initialize on MAX (0) or AdMob (1).
 */
@RunWith(RobolectricTestRunner.class)
public class OxAdSdkManagerStartTest {

    @Before
    public void setUp() throws Exception {
        OxTestSupport.resetSdk();
        putMeta("max.sdk.key", "test-max-key");
    }

    @Test
    public void providerPreparesSdkAtProcessStart() throws Exception {
        OxTestSupport.startProvider();

        assertNotNull(GdprConsentManager.INSTANCE.getAppContext());
        assertNotNull(DynamicConfigManager.getInstance().appContext);
        assertTrue(UserValuePreferences.getInstance().getFirstInitTime() > 0);
    }

    @Test
    public void startsOnMax() {
        AtomicInteger completed = new AtomicInteger();
        OxAdSdkManager.getInstance().initialize(app(), 0, completed::incrementAndGet);
        assertFalse(OxAdSdkManager.getInstance().isSdkInitialed());
        idle();

        assertEquals(1, completed.get());
        assertTrue(OxAdSdkManager.getInstance().isSdkInitialed());
        assertTrue(AppLovinSdk.getInstance(app()).isInitialized());
        assertEquals(0, MediationPrefs.getMediationType(app()));
    }

    @Test
    public void startsOnAdMob() {
        AtomicInteger completed = new AtomicInteger();
        OxAdSdkManager.getInstance().initialize(app(), 1, completed::incrementAndGet);
        idle();

        assertEquals(1, completed.get());
        assertNotNull(MobileAds.getInitializationStatus());
        assertEquals(1, MediationPrefs.getMediationType(app()));
        assertNull(AppLovinSdk.getInstance(app()).getConfiguration());
    }

    @Test
    public void secondInitializeDoesNotStartAgain() {
        ShadowLog.clear();
        OxAdSdkManager.getInstance().initialize(app(), 0, null);
        idle();
        AtomicInteger completed = new AtomicInteger();
        OxAdSdkManager.getInstance().initialize(app(), 0, completed::incrementAndGet);
        idle();

        // The second call hears completion at once, without a second platform start.
        assertEquals(1, completed.get());
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinSdk").size());
    }

    @Test
    public void savedPlatformIsUsedWhenNoneIsGiven() {
        MediationPrefs.setMediationType(app(), 1);
        OxAdSdkManager.getInstance().initialize(app(), null);
        idle();

        assertEquals(1, OxAdSdkManager.getInstance().getMediationPlatform(app()));
        assertNotNull(MobileAds.getInitializationStatus());
    }

    @Test
    public void startErrors() {
        Context context = app();
        assertThrows(IllegalArgumentException.class, () -> OxAdSdkManager.getInstance().initialize(context, 2, null));
        putMeta("max.sdk.key", "");
        assertThrows(IllegalStateException.class, () -> OxAdSdkManager.getInstance().initialize(context, 0, null));
    }
}
