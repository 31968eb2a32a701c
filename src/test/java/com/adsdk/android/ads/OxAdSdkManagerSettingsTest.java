package com.adsdk.android.ads;

import static com.adsdk.android.ads.OxTestSupport.app;
import static com.adsdk.android.ads.OxTestSupport.idle;
import static com.adsdk.android.ads.OxTestSupport.putMeta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;
import com.adsdk.core.AdLog;
import com.adsdk.core.CommonPreferences;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Global settings and reads, on a started SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class OxAdSdkManagerSettingsTest {
    private final OxAdSdkManager manager = OxAdSdkManager.getInstance();

    @Before
    public void setUp() throws Exception {
        OxTestSupport.resetSdk();
        putMeta("max.sdk.key", "test-max-key");
    }

    private OxAdSdkManager started(int platform) {
        OxAdSdkManager sdk = OxAdSdkManager.getInstance();
        sdk.initialize(app(), platform, null);
        idle();
        return sdk;
    }

    @Test
    public void settingsReachTheSdk() {
        OxAdSdkManager sdk = started(0);
        sdk.enableDebug(true);
        sdk.setMute(app(), true);
        sdk.setExtraParameter(app(), "k", "v");
        sdk.setOxExtraParameter("ox_k", "ox_v");
        sdk.setUserId(app(), "user-1");
        sdk.setHasUserConsent(true, app());
        sdk.setGameLevel(app(), 450);

        assertTrue(sdk.isDebugEnabled() && AdLog.logEnabled);
        assertTrue(sdk.getMute());
        assertEquals("v", AppLovinSdk.getInstance(app()).getSettings().getExtraParameters().get("k"));
        assertEquals("ox_v", sdk.getOxExtraParameter().get("ox_k"));
        assertEquals(450, CommonPreferences.getInstance().getGameLevel());
        // Level 450 is past the default depth-user level of 400.
        assertTrue(KeywordsAndUserPropertiesManager.getInstance().deepUser);
    }

    @Test
    public void eventsReachTheAppCallbackAndLtvIsRead() {
        assertEquals(-1, manager.getLtAdValue(), 0);
        OxAdSdkManager sdk = started(1);
        List<String> heard = new ArrayList<>();
        sdk.setAdEventCallback(new AdEventCallback() {
            @Override
            public OxAdjustTokens getAdjustTokens() {
                return null;
            }

            @Override
            public int getDayCountSinceInstall() {
                return 0;
            }

            @Override
            public void onTrackEvent(@NonNull String name, @Nullable Bundle params) {
                heard.add(name);
            }
        });
        sdk.trackEvent("level_up", new Bundle());

        assertTrue(heard.contains("level_up"));
        assertEquals(0, sdk.getLtAdValue(), 0);
    }

    @Test
    public void eventFrequencyComesFromRemoteConfig() {
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("adsdk_event_frequency_2", 5));
        assertEquals(5, manager.getFrequencyOfEvent(2));
        assertEquals(0, manager.getFrequencyOfEvent(3));
    }

    @Test
    public void debuggerOpensForThePlatformInUse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.showMediationDebugger(activity);
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").isEmpty());

        started(0).showMediationDebugger(activity);
        assertFalse(ShadowLog.getLogsForTag("AppLovinSdk").stream().noneMatch(l -> l.msg.equals("showMediationDebugger")));
        started(1).showMediationDebugger(activity);
        assertFalse(ShadowLog.getLogsForTag("MobileAds").stream().noneMatch(l -> l.msg.equals("openAdInspector")));
    }
}
