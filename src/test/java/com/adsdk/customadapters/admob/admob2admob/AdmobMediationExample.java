package com.adsdk.customadapters.admob.admob2admob;

import static com.adsdk.android.ads.OxTestSupport.idle;

import android.app.Activity;

import com.adsdk.android.ads.OxTestSupport;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * README example "Starting the SDKs" (AdMob custom event): does the host's part, as Google Mobile
 * Ads does for a custom event, and prints what the adapter reported back.
 * Run: mvn -B test -Dtest=AdmobMediationExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobMediationExample {

    @Test
    public void run() throws Exception {
        OxTestSupport.resetSdk();
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("== host: Google Mobile Ads starts");
        MobileAds.initialize(activity, status -> System.out.println("== host: Google Mobile Ads ready"));
        idle();

        System.out.println("== host: creates the custom event's adapter by class name and initializes it");
        Adapter adapter = (Adapter) Class.forName(AdmobMediationAdapter.class.getName())
                .getDeclaredConstructor().newInstance();
        adapter.initialize(activity, () -> System.out.println("== adapter: initialization succeeded"),
                Collections.emptyList());
        System.out.println("== adapter: version " + adapter.getVersionInfo() + ", SDK " + adapter.getSDKVersionInfo());

        System.out.println("== host: loads a banner, an interstitial, a rewarded and a native ad");
        MediationHost banner = new MediationHost("banner");
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity,
                MediationHost.serverParameters("banner-unit"), AdSize.BANNER), banner.loadCallback());
        MediationHost interstitial = new MediationHost("interstitial");
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity,
                MediationHost.serverParameters("interstitial-unit")), interstitial.loadCallback());
        MediationHost rewarded = new MediationHost("rewarded");
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity,
                MediationHost.serverParameters("rewarded-unit")), rewarded.loadCallback());
        MediationHost nativeAd = new MediationHost("native");
        adapter.loadNativeAd(new MediationNativeAdConfiguration(activity,
                MediationHost.serverParameters("native-unit")), nativeAd.loadCallback());
        idle();

        System.out.println("== host: shows the interstitial, then the rewarded ad");
        ((MediationInterstitialAd) interstitial.ad).showAd(activity);
        idle();
        ((MediationRewardedAd) rewarded.ad).showAd(activity);
        idle();

        UnifiedNativeAdMapper mapper = (UnifiedNativeAdMapper) nativeAd.ad;
        System.out.println("== host: native assets: " + mapper.getHeadline() + " / " + mapper.getBody()
                + " / " + mapper.getCallToAction() + " / icon " + mapper.getIcon().getUri()
                + " / media " + mapper.getMediaView() + " / AdChoices " + mapper.getAdChoicesContent());
    }
}
