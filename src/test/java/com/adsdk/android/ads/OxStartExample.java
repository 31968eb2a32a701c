package com.adsdk.android.ads;

import static com.adsdk.android.ads.OxTestSupport.app;
import static com.adsdk.android.ads.OxTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsdk.android.ads.banner.OxBannerAdHelper;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.OxConsentManager;
import com.adsdk.android.ads.interstitial.InterstitialAdListener;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.adsdk.android.ads.rewarded.AdReward;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.adsdk.android.ads.rewarded.RewardedAdListener;
import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.nativead.ViewBinder;
import com.prilaren.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * README example "Starting the SDKs" (Ox SDK): does the app's part under Robolectric and prints
 * what the SDK did. Run: mvn -B test -Dtest=OxStartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE") // a device in Germany: the user falls under GDPR
public class OxStartExample {

    @Test
    public void run() throws Exception {
        OxTestSupport.resetSdk();
        ShadowLog.stream = System.out;
        // The app's own value, which its manifest would give.
        OxTestSupport.putMeta("max.sdk.key", "example-max-key");
        OxAdSdkManager sdk = OxAdSdkManager.getInstance();
        sdk.enableDebug(true);

        System.out.println("== Android creates the Ox provider at process start");
        OxTestSupport.startProvider();

        System.out.println("== app: initialize on AppLovin MAX (0)");
        sdk.initialize(app(), 0, () -> System.out.println("== app: MAX start complete, platform "
                + sdk.getMediationPlatform(app())));
        idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("== app: is the user subject to GDPR? (from the app's activity)");
        OxConsentManager.getInstance().initialize(activity, GDPRTool.MAX, "https://example.com/privacy",
                subject -> System.out.println("== app: consent decision: subject to GDPR = " + subject));
        idle();
        System.out.println("== app: consent dialog shown = " + OxConsentManager.getInstance()
                .showConsentDialog(activity, false, () -> System.out.println("== app: consent dialog closed")));
        idle();
        System.out.println("== user: taps Accept");
        ShadowDialog.getLatestDialog().findViewById(R.id.prilaren_consent_privacy_accept).performClick();
        idle();

        System.out.println("== app: a banner and a native ad on MAX");
        FrameLayout bannerContainer = new FrameLayout(activity);
        OxBannerAdHelper banner = OxBannerAdHelper.createAd(activity, "example-banner");
        banner.loadAd();
        OxNativeAdHelper nativeAd = OxNativeAdHelper.createAd(activity, "example-native");
        nativeAd.setViewBinder(new ViewBinder.Builder()
                .setLayoutId(R.layout.layout_native_banner_ad)
                .setTitleId(R.id.ad_headline).setBodyId(R.id.ad_body)
                .setActionId(R.id.ad_action).build());
        nativeAd.loadAd();
        idle();
        banner.showAd(bannerContainer);
        FrameLayout nativeContainer = new FrameLayout(activity);
        nativeAd.showAd(nativeContainer);
        System.out.println("== app: banner view shown: " + bannerContainer.getChildAt(0).getClass().getSimpleName()
                + ", native title: " + ((TextView) nativeContainer.findViewById(R.id.ad_headline)).getText());

        System.out.println("== app: an interstitial and a rewarded ad on MAX");
        OxInterstitialAdHelper interstitial = OxInterstitialAdHelper.createAd(activity, "example-inter");
        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                System.out.println("== app: interstitial closed");
            }
        });
        interstitial.loadAd();
        OxRewardedAdHelper rewarded = OxRewardedAdHelper.createAd(activity, "example-rewarded");
        rewarded.setAdListener(new RewardedAdListener() {
            @Override
            public void onUserRewarded(AdReward reward) {
                System.out.println("== app: user rewarded: " + reward.getAmount() + " '" + reward.getLabel() + "'");
            }
        });
        rewarded.loadAd();
        // MAX full-screen ads load on the SDK's task threads and answer on the main thread.
        for (int i = 0; i < 300 && !(interstitial.isReady() && rewarded.isReady()); i++) {
            Thread.sleep(10);
            idle();
        }
        System.out.println("== app: interstitial ready " + interstitial.isReady() + ", rewarded ready " + rewarded.isReady());
        interstitial.showAd("level_end");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        rewarded.showAd("extra_life");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        System.out.println("== app: switch to AdMob (1)");
        sdk.switchMediationPlatform(app(), 1, () -> System.out.println("== app: AdMob start complete, platform "
                + sdk.getMediationPlatform(app())));
        idle();
        ShadowLog.stream = null;
    }
}
