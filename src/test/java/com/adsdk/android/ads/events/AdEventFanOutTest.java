package com.adsdk.android.ads.events;

import static com.adsdk.android.ads.OxTestSupport.app;
import static com.adsdk.android.ads.OxTestSupport.idle;
import static com.adsdk.android.ads.OxTestSupport.putMeta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.android.ads.OxTestSupport;
import com.adsdk.core.LtvTracker;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Events from the SDK's entry points to the trackers and, through the plugins, to the analytics
 * stand-ins (which log what they would send).
 */
@RunWith(RobolectricTestRunner.class)
public class AdEventFanOutTest {
    private final List<String> appHeard = new ArrayList<>();
    private OxAdSdkManager sdk;

    @Before
    public void setUp() throws Exception {
        OxTestSupport.resetSdk();
        ShadowLog.clear();
        putMeta("max.sdk.key", "test-max-key");
        sdk = OxAdSdkManager.getInstance();
        sdk.initialize(app(), 0, null);
        idle();
        sdk.setAdEventCallback(new AdEventCallback() {
            @Override
            public OxAdjustTokens getAdjustTokens() {
                return new OxAdjustTokens.Builder().tokenOfTotalAdsRevenue001("tok001")
                        .tokenOfAdImpressionRevenue("tokimp").build();
            }

            @Override
            public int getDayCountSinceInstall() {
                return 3;
            }

            @Override
            public void onTrackEvent(@NonNull String name, @Nullable Bundle params) {
                appHeard.add(name);
            }
        });
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    private static Bundle adjustEvent(int type) {
        Bundle params = new Bundle();
        params.putInt("event_type", type);
        params.putString("level", "7");
        return params;
    }

    @Test
    public void appEventReachesEveryTracker() {
        sdk.setIsLogTaEvent(true);
        sdk.trackEvent("Total_Ads_Revenue_001", adjustEvent(1));

        assertTrue(logged("FirebaseAnalytics", "logEvent Total_Ads_Revenue_001"));
        assertTrue(logged("Adjust", "trackEvent tok001"));
        assertTrue(logged("FacebookAppEvents", "logEvent Total_Ads_Revenue_001"));
        assertTrue(logged("ThinkingData", "track Total_Ads_Revenue_001"));
        assertEquals(List.of("Total_Ads_Revenue_001"), appHeard);
    }

    @Test
    public void sdkEventGoesToFirebaseAndTheAppOnly() {
        AdEventUtil.trackAdEvent("show_sdk_consent_option", null);

        assertTrue(logged("FirebaseAnalytics", "logEvent show_sdk_consent_option"));
        assertFalse(logged("FacebookAppEvents", "show_sdk_consent_option"));
        assertEquals(List.of("show_sdk_consent_option"), appHeard);
    }

    @Test
    public void thinkingDataOnlyWhenTheAppTurnsItOn() {
        sdk.trackEvent("level_up", null);
        assertFalse(logged("ThinkingData", "level_up"));

        sdk.setIsLogTaEvent(true);
        sdk.trackEvent("level_up", null);
        assertTrue(logged("ThinkingData", "track level_up"));
    }

    @Test
    public void adjustTracksOnlyTypedEventsThatHaveAToken() {
        sdk.trackEvent("Total_Ads_Revenue_001", new Bundle());
        sdk.trackEvent("level_up", adjustEvent(1));
        assertTrue(ShadowLog.getLogsForTag("Adjust").isEmpty());

        sdk.trackEvent("Total_Ads_Revenue_001", adjustEvent(3));
        assertTrue(logged("Adjust", "trackEvent tok001"));
        assertTrue(logged("Adjust", "level=7"));
        assertTrue(logged("Adjust", "trackAdRevenue"));
    }

    private static MaxAd paidAd(double revenue) {
        return new MaxAd("unit-1", MaxAdFormat.BANNER) {
            @Override
            public double getRevenue() {
                return revenue;
            }
        };
    }

    @Test
    public void impressionRevenueReachesEveryTrackerAndAddsUp() {
        AdEventUtil.logMaxImpressionRevenue(paidAd(0.004), "home", 1L, 1L);

        assertTrue(logged("FirebaseAnalytics", "logEvent Ad_Impression_Revenue"));
        assertTrue(logged("FirebaseAnalytics", "logEvent ad_impression"));
        assertTrue(logged("FirebaseAnalytics", "value=0.004"));
        assertTrue(logged("Adjust", "trackEvent tokimp"));
        assertTrue(logged("Adjust", "trackAdRevenue applovin_max_sdk 0.004 USD unit=unit-1"));
        assertTrue(logged("FacebookAppEvents", "logEvent Ad_Impression_Revenue"));
        assertTrue(logged("FirebaseCrashlytics", "setCustomKey unit-1=1"));
        assertEquals(List.of("Ad_Impression_Revenue"), appHeard);
        assertEquals(0.004, LtvTracker.getLtv(), 1e-6);
        // Below 0.01 in all: no Total_Ads_Revenue_001 yet.
        assertFalse(logged("Adjust", "trackEvent tok001"));

        AdEventUtil.logMaxImpressionRevenue(paidAd(0.007), "home", 1L, 1L);
        assertTrue(logged("FirebaseCrashlytics", "setCustomKey unit-1=2"));
        assertTrue(logged("Adjust", "trackEvent tok001"));
        assertTrue(logged("FirebaseAnalytics", "logEvent Total_Ads_Revenue_001"));
        assertTrue(appHeard.contains("Total_Ads_Revenue_001"));
    }

    @Test
    public void firebaseAdImpressionOnlyWhileTheSettingIsOn() {
        sdk.setIsLogFirebaseAdImpressionEvent(false);
        AdEventUtil.logMaxImpressionRevenue(paidAd(0.004), "home", 1L, 1L);

        assertTrue(logged("FirebaseAnalytics", "logEvent Ad_Impression_Revenue"));
        assertFalse(logged("FirebaseAnalytics", "logEvent ad_impression"));
    }

    @Test
    public void attributionIsStoredAndReadBack() {
        OxAdjustEventTracker tracker = OxAdjustEventTracker.getInstance();
        // A read without a stored value asks Adjust and stores its answer for the next read.
        tracker.getNetworkByAttribution();
        tracker.getAdidByAttribution();
        attribution.AttributionStore store = attribution.AttributionStore.getInstance(app());

        assertEquals("Organic", store.getNetwork());
        assertEquals("Organic", tracker.getNetworkByAttribution());
        assertFalse(store.getAdid().isEmpty());
        assertEquals(store.getAdid(), tracker.getAdidByAttribution());
        // An organic install has no campaign: nothing is stored.
        assertEquals("", tracker.getCampaignByAttribution());
        assertEquals(null, store.getCampaign());
    }
}
