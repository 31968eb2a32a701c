package tech.jalvalor.customadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import app.ads.AdCache;
import app.ads.AdEventReporter;
import tech.jalvalor.core_sdk.core.AdFormat;
import tech.jalvalor.core_sdk.core.AdMediationManager;
import tech.jalvalor.core_sdk.core.AdUnitInfo;
import tech.jalvalor.core_sdk.core.FreqCap;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import crackleserver.CrackleConfigServer;

/** The Crackle custom-event adapter as Google Mobile Ads hosts it: its load rules and what the host hears. */
@RunWith(RobolectricTestRunner.class)
public class CrackleMediationAdapterTest {
    private CrackleConfigServer server;
    private Activity activity;
    private Adapter adapter;

    @Before
    public void start() throws Exception {
        server = CrackleMediationExample.startConfigServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = CrackleMediationExample.startAdapter(activity);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aFailedLoadReachesTheHostAsACrackleErrorWithItsCodeAndMessage() throws Exception {
        CrackleMediationHost host = new CrackleMediationHost("interstitial");
        capInterstitials();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity,
                CrackleMediationHost.serverParameters("CR_AND_INT_0001_1")), host.loadCallback());
        CrackleMediationExample.await(() -> host.error != null, 20000);
        AdEventReporter.INSTANCE.setCache(new FreqCap());
        assertEquals("crackle", host.error.getDomain());
        assertTrue(host.events.get(0).startsWith("failed " + host.error.getCode() + " " + host.error.getMessage()));
    }

    @Test
    public void aServerParameterThatIsNoJsonLoadsWithNoAdUnitAndFails() throws Exception {
        CrackleMediationHost host = new CrackleMediationHost("interstitial");
        Bundle parameters = new Bundle();
        parameters.putString("parameter", "CR_AND_INT_0001_1");
        capInterstitials();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameters), host.loadCallback());
        CrackleMediationExample.await(() -> host.error != null, 20000);
        AdEventReporter.INSTANCE.setCache(new FreqCap());
        assertNull(host.ad);
        assertEquals("crackle", host.error.getDomain());
    }

    @Test
    public void aRewardedAdShownThroughTheAdapterForwardsTheRewardToTheHost() throws Exception {
        // Earlier tests' shows and ads in this process count for nothing here.
        app.ads.FrequencyCap.Companion.getQueues().clear();
        AdEventReporter.INSTANCE.setCache(new tech.jalvalor.core_sdk.core.FreqCap());
        AdCache.INSTANCE.getCachedAds().clear();
        // The host's country switches the SDK to that country's units; done first, so this load runs
        // on the SDK's current country (another country: aLoadNamingAnotherCountryThanTheSdksLoadsAndShows).
        AdMediationManager.INSTANCE.setCountryCode(activity, "us");
        CrackleMediationExample.await(() -> AdCache.INSTANCE.findAdUnitInfo(AdFormat.R.INSTANCE, "CR_AND_RWD_0001_1").getAdUnitId().contains("/us/"), 10000);
        CrackleMediationHost host = new CrackleMediationHost("rewarded");
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity,
                CrackleMediationHost.serverParameters("CR_AND_RWD_0001_1")), host.loadCallback());
        CrackleMediationExample.await(() -> !host.events.isEmpty(), 20000);
        ((MediationRewardedAd) host.ad).showAd(activity);
        CrackleMediationExample.await(() -> host.events.contains("closed"), 10000);
        // The GMA stand-in's reward: amount 0, type "".
        assertEquals(java.util.Arrays.asList("loaded", "video complete", "reward 0 ", "opened", "impression", "closed"),
                host.events);
    }

    @Test
    public void aLoadNamingAnotherCountryThanTheSdksLoadsAndShows() throws Exception {
        // Earlier tests' shows and ads count for nothing here.
        app.ads.FrequencyCap.Companion.getQueues().clear();
        AdEventReporter.INSTANCE.setCache(new FreqCap());
        AdCache.INSTANCE.getCachedAds().clear();
        // No other test names "gb": the SDK fetches that country's config (other unit ids) while the
        // load is in flight.
        CrackleMediationHost host = new CrackleMediationHost("interstitial");
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity,
                CrackleMediationHost.serverParameters("CR_AND_INT_0001_1", "gb")), host.loadCallback());
        CrackleMediationExample.await(() -> !host.events.isEmpty(), 20000);
        assertEquals(java.util.Collections.singletonList("loaded"), host.events);
        assertTrue(AdCache.INSTANCE.findAdUnitInfo(AdFormat.I.INSTANCE, "CR_AND_INT_0001_1").getAdUnitId().contains("/gb/"));
        ((MediationInterstitialAd) host.ad).showAd(activity);
        CrackleMediationExample.await(() -> host.events.contains("closed"), 10000);
        assertEquals(java.util.Arrays.asList("loaded", "opened", "impression", "closed"), host.events);
    }

    @Test
    public void aBannerThroughTheAdapterHandsTheHostTheViewThatShowsTheAd() throws Exception {
        app.ads.FrequencyCap.Companion.getQueues().clear();
        AdEventReporter.INSTANCE.setCache(new FreqCap());
        // The host's country first, as in the rewarded test.
        AdMediationManager.INSTANCE.setCountryCode(activity, "us");
        CrackleMediationExample.await(() -> AdCache.INSTANCE.findAdUnitInfo(AdFormat.R.INSTANCE, "CR_AND_RWD_0001_1").getAdUnitId().contains("/us/"), 10000);
        // Ads of other formats wait in the cache (a rewarded load and the SDK's refill): the banner is not handed one.
        CrackleMediationHost rewarded = new CrackleMediationHost("rewarded");
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity,
                CrackleMediationHost.serverParameters("CR_AND_RWD_0001_1")), rewarded.loadCallback());
        CrackleMediationExample.await(() -> !AdCache.INSTANCE.getCachedAds().isEmpty(), 20000);
        CrackleMediationHost host = new CrackleMediationHost("banner");
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity,
                CrackleMediationHost.serverParameters("CR_AND_BAN_50_320_1"), AdSize.BANNER), host.loadCallback());
        CrackleMediationExample.await(() -> !host.events.isEmpty(), 20000);
        // The GMA stand-in's banner shows "Ad <size>".
        assertEquals(java.util.Arrays.asList("loaded AdManagerAdView showing \"Ad 320x50\""), host.events);
    }

    @Test
    public void aBannerSizeWithNoPixelsFailsBeforeAnyRequest() throws Exception {
        CrackleMediationHost host = new CrackleMediationHost("banner");
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity,
                CrackleMediationHost.serverParameters("CR_AND_BAN_50_320_1"), new AdSize(0, 0)), host.loadCallback());
        assertEquals(3, host.error.getCode());
        assertEquals("AdSize not supported", host.error.getMessage());
    }

    /** The interstitial units reach their cap (two shows a minute), so a load fails for a real reason. */
    private static void capInterstitials() {
        for (AdUnitInfo unit : AdCache.INSTANCE.getConfig().getAdUnits()) {
            AdEventReporter.INSTANCE.recordAdShown(2, unit.getAdUnitId());
            AdEventReporter.INSTANCE.recordAdShown(2, unit.getAdUnitId());
        }
        AdCache.INSTANCE.getCachedAds().clear();
    }
}
