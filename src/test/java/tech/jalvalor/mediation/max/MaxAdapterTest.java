package tech.jalvalor.mediation.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import app.ads.AdCache;
import app.ads.AdEventReporter;
import tech.jalvalor.core_sdk.core.AdFormat;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tech.jalvalor.core_sdk.CrackleSettings;

@RunWith(RobolectricTestRunner.class)
public class MaxAdapterTest {
    MaxHost host;

    @Before
    public void start() throws Exception {
        host = new MaxHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void consentAndMuteComeFromTheAdapterParameters() {
        assertEquals(Boolean.TRUE, CrackleSettings.INSTANCE.getGdprConsent());
        assertEquals(Boolean.FALSE, CrackleSettings.INSTANCE.getDoNotTrackStatus());
        assertEquals(Boolean.TRUE, CrackleSettings.INSTANCE.isVideoMuted());
    }

    @Test
    public void failuresReachMaxAsItsErrors() throws Exception {
        Object listener = host.listener();
        MaxHost.Parameters unknown = new MaxHost.Parameters("CR_AND_INT_UNKNOWN_1");
        // The placement falls back to the config's interstitial unit; its cap (2 shows a minute)
        // is reached, so the load fails.
        String unit = AdCache.INSTANCE.findAdUnitInfo(AdFormat.I.INSTANCE, "CR_AND_INT_UNKNOWN_1").getAdUnitId();
        AdEventReporter.INSTANCE.recordAdShown(2, unit);
        AdEventReporter.INSTANCE.recordAdShown(2, unit);
        AdCache.INSTANCE.getCachedAds().clear();
        host.adapter.loadInterstitialAd(unknown, host.activity, (MaxInterstitialAdapterListener) listener);
        host.await("onInterstitialAdLoadFailed", 1);
        AdEventReporter.INSTANCE.setCache(new tech.jalvalor.core_sdk.core.FreqCap());
        host.adapter.showInterstitialAd(unknown, host.activity, (MaxInterstitialAdapterListener) listener);
        host.await("onInterstitialAdDisplayFailed", 1);
        host.adapter.loadAdViewAd(unknown, MaxAdFormat.NATIVE, host.activity, (MaxAdViewAdapterListener) listener);
        host.adapter.loadAppOpenAd(unknown, null, (MaxAppOpenAdapterListener) listener);
        host.adapter.showAppOpenAd(unknown, null, (MaxAppOpenAdapterListener) listener);
        host.adapter.initialize(unknown, null, (status, message) -> host.report("initialized " + status));
        assertTrue(host.reports.toString(), host.reports.containsAll(java.util.Arrays.asList(
                "onInterstitialAdLoadFailed No Fill", "onInterstitialAdDisplayFailed Ad Display Failed",
                "onAdViewAdLoadFailed Invalid Configuration", "onAppOpenAdLoadFailed Missing Activity",
                "onAppOpenAdDisplayFailed Missing Activity", "initialized INITIALIZED_FAILURE")));
    }

    @Test
    public void aBannerThroughTheAdapterHandsMaxTheViewThatShowsTheAd() throws Exception {
        app.ads.FrequencyCap.Companion.getQueues().clear();
        AdEventReporter.INSTANCE.setCache(new tech.jalvalor.core_sdk.core.FreqCap());
        Object listener = host.listener();
        // Ads of other formats wait in the cache (a rewarded load and the SDK's refill): the banner is not handed one.
        host.adapter.loadRewardedAd(new MaxHost.Parameters("CR_AND_RWD_0001_1"), host.activity, (MaxRewardedAdapterListener) listener);
        host.await("onRewardedAdLoad", 1);
        host.adapter.loadAdViewAd(new MaxHost.Parameters("CR_AND_BAN_50_320_1"), MaxAdFormat.BANNER, host.activity,
                (MaxAdViewAdapterListener) listener);
        host.await("onAdViewAdLoad", 1);
        // The GMA stand-in's banner shows "Ad <size>".
        assertEquals(host.reports.toString(), "onAdViewAdLoaded AdManagerAdView showing \"Ad 320x50\"",
                host.reports.get(host.reports.size() - 1));
    }

    @Test
    public void aRewardedAdShownThroughTheAdapterReportsTheRewardToMax() throws Exception {
        // Earlier tests' shows and ads in this process count for nothing here.
        app.ads.FrequencyCap.Companion.getQueues().clear();
        AdEventReporter.INSTANCE.setCache(new tech.jalvalor.core_sdk.core.FreqCap());
        AdCache.INSTANCE.getCachedAds().clear();
        MaxRewardedAdapterListener listener = (MaxRewardedAdapterListener) host.listener();
        MaxHost.Parameters rewarded = new MaxHost.Parameters("CR_AND_RWD_0001_1");
        host.adapter.loadRewardedAd(rewarded, host.activity, listener);
        host.await("onRewardedAdLoad", 1);
        host.adapter.showRewardedAd(rewarded, host.activity, listener);
        host.await("onRewardedAd(Hidden|DisplayFailed)", 1);
        // The GMA stand-in's reward amount is 0.
        assertEquals(java.util.Arrays.asList("initialized INITIALIZED_SUCCESS", "onRewardedAdLoaded",
                "onUserRewarded 0", "onRewardedAdDisplayed", "onRewardedAdHidden"), host.reports);
    }
}
