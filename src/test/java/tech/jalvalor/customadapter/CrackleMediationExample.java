package tech.jalvalor.customadapter;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import crackleserver.CrackleConfigServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * README example "Starting the SDKs" (Crackle as an AdMob custom event): does the host's part, as
 * Google Mobile Ads does for a custom event, and prints what the adapter reported back. The
 * Crackle SDK gets its config from the stand-in config server.
 * Run: mvn -B test -Dtest=CrackleMediationExample
 */
@RunWith(RobolectricTestRunner.class)
public class CrackleMediationExample {

    /** Runs the main looper until the condition holds, at most the given time. */
    static void await(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The stand-in config server, and the system properties that point the Crackle SDK at it. */
    static CrackleConfigServer startConfigServer() throws Exception {
        CrackleConfigServer server = CrackleConfigServer.start("0123456789abcdef");
        System.setProperty("crackle.server", server.baseUrl());
        System.setProperty("crackle.aes.key", "0123456789abcdef");
        return server;
    }

    /** Creates the custom event's adapter by class name and initializes it, as the host does. */
    static Adapter startAdapter(Activity activity) throws Exception {
        Adapter adapter = (Adapter) Class.forName("tech.jalvalor.customadapter.CrackleMediationAdapter")
                .getDeclaredConstructor().newInstance();
        AtomicBoolean ready = new AtomicBoolean();
        adapter.initialize(activity, () -> {
            System.out.println("[host] adapter initialized");
            ready.set(true);
        }, Collections.emptyList());
        await(ready::get, 10000);
        return adapter;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        CrackleConfigServer server = startConfigServer();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Adapter adapter = startAdapter(activity);
            System.out.println("[host] adapter " + adapter.getVersionInfo() + ", Crackle SDK " + adapter.getSDKVersionInfo());

            CrackleMediationHost banner = new CrackleMediationHost("banner");
            adapter.loadBannerAd(new MediationBannerAdConfiguration(activity,
                    CrackleMediationHost.serverParameters("CR_AND_BAN_50_320_1"), AdSize.BANNER), banner.loadCallback());
            CrackleMediationHost mrec = new CrackleMediationHost("mrec");
            adapter.loadBannerAd(new MediationBannerAdConfiguration(activity,
                    CrackleMediationHost.serverParameters("CR_AND_BAN_250_300_1"), AdSize.MEDIUM_RECTANGLE), mrec.loadCallback());
            CrackleMediationHost interstitial = new CrackleMediationHost("interstitial");
            adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity,
                    CrackleMediationHost.serverParameters("CR_AND_INT_0001_1")), interstitial.loadCallback());
            CrackleMediationHost rewarded = new CrackleMediationHost("rewarded");
            adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity,
                    CrackleMediationHost.serverParameters("CR_AND_RWD_0001_1")), rewarded.loadCallback());
            CrackleMediationHost rewardedInterstitial = new CrackleMediationHost("rewarded interstitial");
            adapter.loadRewardedInterstitialAd(new MediationRewardedAdConfiguration(activity,
                    CrackleMediationHost.serverParameters("CR_AND_RWI_0001_1")), rewardedInterstitial.loadCallback());
            CrackleMediationHost appOpen = new CrackleMediationHost("app open");
            adapter.loadAppOpenAd(new MediationAppOpenAdConfiguration(activity,
                    CrackleMediationHost.serverParameters("CR_AND_AO_0001_1")), appOpen.loadCallback());
            CrackleMediationHost nativeAd = new CrackleMediationHost("native");
            adapter.loadNativeAdMapper(new MediationNativeAdConfiguration(activity,
                    CrackleMediationHost.serverParameters("CR_AND_NAT_0001_1")), nativeAd.loadCallback());
            CrackleMediationHost[] hosts = {banner, mrec, interstitial, rewarded, rewardedInterstitial, appOpen, nativeAd};
            await(() -> java.util.Arrays.stream(hosts).allMatch(h -> !h.events.isEmpty()), 20000);

            if (nativeAd.ad != null) {
                NativeAdMapper mapper = (NativeAdMapper) nativeAd.ad;
                System.out.println("[host] native assets: " + mapper.getHeadline() + " / " + mapper.getBody()
                        + " / " + mapper.getCallToAction());
            }
            if (interstitial.ad != null) {
                ((MediationInterstitialAd) interstitial.ad).showAd(activity);
                await(() -> interstitial.events.contains("closed"), 10000);
            }
            if (rewarded.ad != null) {
                ((MediationRewardedAd) rewarded.ad).showAd(activity);
                await(() -> rewarded.events.contains("closed"), 10000);
            }
        } finally {
            server.stop();
        }
    }
}
