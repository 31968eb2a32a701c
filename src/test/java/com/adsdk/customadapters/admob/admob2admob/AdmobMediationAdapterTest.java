package com.adsdk.customadapters.admob.admob2admob;

import static com.adsdk.android.ads.OxTestSupport.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsdk.android.ads.OxTestSupport;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * The AdMob-to-AdMob custom event as Google Mobile Ads hosts it: init, each format's load and
 * show, and the rules (bad server parameter, the network's load failure, the reward).
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobMediationAdapterTest {
    private final AdmobMediationAdapter adapter = new AdmobMediationAdapter();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        OxTestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobileAds.initialize(activity, null);
        idle();
    }

    /** Loads the format for the server parameters and runs the SDK's callbacks. */
    private MediationHost load(String format, Bundle parameters) {
        MediationHost host = new MediationHost(format);
        switch (format) {
            case "banner":
                adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, parameters, AdSize.BANNER),
                        host.loadCallback());
                break;
            case "interstitial":
                adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameters),
                        host.loadCallback());
                break;
            case "rewarded":
                adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, parameters),
                        host.loadCallback());
                break;
            default:
                adapter.loadNativeAd(new MediationNativeAdConfiguration(activity, parameters), host.loadCallback());
        }
        idle();
        return host;
    }

    @Test
    public void initializeSucceedsAndVersionsFollowTheSdk() {
        boolean[] succeeded = {false};
        adapter.initialize(activity, () -> succeeded[0] = true, Collections.emptyList());
        assertTrue(succeeded[0]);
        assertEquals(MobileAds.getVersion().toString(), adapter.getSDKVersionInfo().toString());
        // "23.6.0" + ".0": the third and fourth parts make the micro version (6 -> 6, 0*100+0 -> 0)
        assertEquals("23.6.0", adapter.getVersionInfo().toString());
    }

    @Test
    public void bannerLoadHandsTheHostTheAdViewAndItsImpression() throws Exception {
        MediationHost host = load("banner", MediationHost.serverParameters("banner-unit"));
        assertEquals(asList("loaded", "impression"), host.events);
        AdView view = (AdView) ((MediationBannerAd) host.ad).getView();
        assertEquals("banner-unit", view.getAdUnitId());
        assertEquals(AdSize.BANNER, view.getAdSize());
    }

    @Test
    public void interstitialShowIsForwardedToTheHost() throws Exception {
        MediationHost host = load("interstitial", MediationHost.serverParameters("interstitial-unit"));
        ((MediationInterstitialAd) host.ad).showAd(activity);
        idle();
        assertEquals(asList("loaded", "opened", "impression", "closed"), host.events);
    }

    @Test
    public void rewardedShowForwardsTheRewardBeforeTheClose() throws Exception {
        MediationHost host = load("rewarded", MediationHost.serverParameters("rewarded-unit"));
        ((MediationRewardedAd) host.ad).showAd(activity);
        idle();
        assertEquals(asList("loaded", "opened", "impression", "reward 0 ", "closed"), host.events);
    }

    @Test
    public void nativeLoadHandsTheHostTheMappedAssets() throws Exception {
        MediationHost host = load("native", MediationHost.serverParameters("native-unit"));
        assertEquals(asList("loaded"), host.events);
        UnifiedNativeAdMapper mapper = (UnifiedNativeAdMapper) host.ad;
        assertEquals("Title of native-unit", mapper.getHeadline());
        assertEquals("Body of native-unit", mapper.getBody());
        assertEquals("Install", mapper.getCallToAction());
        assertEquals("Advertiser of native-unit", mapper.getAdvertiser());
        assertEquals("house-ad:/native-unit/icon", mapper.getIcon().getUri().toString());
        assertTrue(mapper.getMediaView() instanceof ImageView);
        assertEquals(1200f / 628, mapper.getMediaContentAspectRatio(), 0.001f);
        assertEquals("AdChoices", ((TextView) mapper.getAdChoicesContent()).getText().toString());
        assertFalse(mapper.getOverrideClickHandling());
        assertFalse(mapper.getOverrideImpressionRecording());
    }

    @Test
    public void badServerParameterFailsEveryFormatWithCode101() throws Exception {
        Bundle noParameter = new Bundle();
        Bundle notJson = new Bundle();
        notJson.putString("parameter", "banner-unit");
        Bundle noPlacement = new Bundle();
        noPlacement.putString("parameter", "{\"adUnitId\":\"x\"}");
        List<MediationHost> hosts = asList(load("banner", notJson), load("interstitial", noPlacement),
                load("rewarded", noParameter), load("native", MediationHost.serverParameters("")));
        for (MediationHost host : hosts) {
            assertEquals(host.format, 101, host.error.getCode());
            assertEquals("com.adsdk.customadapters.admob.admob2admob", host.error.getDomain());
            assertEquals(1, host.events.size());
        }
    }

    @Test
    public void theNetworksLoadFailureReachesTheHostUnchanged() throws Exception {
        OxTestSupport.resetSdk(); // Google Mobile Ads not started: the network refuses every request
        for (String format : asList("banner", "interstitial", "rewarded", "native")) {
            MediationHost host = load(format, MediationHost.serverParameters(format + "-unit"));
            assertEquals(format, asList("failed 0 MobileAds not initialized"), host.events);
            assertEquals("com.google.android.gms.ads", host.error.getDomain());
        }
    }
}
