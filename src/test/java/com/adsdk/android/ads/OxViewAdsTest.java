package com.adsdk.android.ads;

import static com.adsdk.android.ads.OxTestSupport.idle;
import static com.adsdk.android.ads.OxTestSupport.putMeta;
import static com.adsdk.android.ads.OxTestSupport.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.banner.AdmobBannerAdHelper;
import com.adsdk.android.ads.banner.BannerAdListener;
import com.adsdk.android.ads.banner.MaxBannerAdHelper;
import com.adsdk.android.ads.banner.OxBannerAdHelper;
import com.adsdk.android.ads.mrec.AdMobMrecAdHelper;
import com.adsdk.android.ads.mrec.MaxMrecAdHelper;
import com.adsdk.android.ads.mrec.MrecAdListener;
import com.adsdk.android.ads.mrec.OxMrecAdHelper;
import com.adsdk.android.ads.nativead.NativeAdListener;
import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.nativead.ViewBinder;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prilaren.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Banner, MREC and native ads on both platforms, from the SDK's start.
 */
@RunWith(RobolectricTestRunner.class)
public class OxViewAdsTest {
    private final List<String> heard = new ArrayList<>();
    private final List<String> sdkEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        OxTestSupport.resetSdk();
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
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
                sdkEvents.add(name + (params != null && params.containsKey("result") ? ":" + params.getString("result") : ""));
            }
        });
    }

    private BannerAdListener bannerListener() {
        return new BannerAdListener() {
            @Override
            public void onAdLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onAdLoadFailed(String code, String message) {
                heard.add("failed");
            }

            @Override
            public void onAdDisplayed() {
                heard.add("shown");
            }

            @Override
            public void onAdClicked() {
                heard.add("clicked");
            }
        };
    }

    private static ViewBinder binder() {
        return new ViewBinder.Builder().setLayoutId(R.layout.layout_native_banner_ad).setIconId(R.id.ad_icon)
                .setTitleId(R.id.ad_headline).setBodyId(R.id.ad_body).setActionId(R.id.ad_action).build();
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void maxBannerLoadsShowsHidesAndDestroys() {
        Activity activity = startedActivity(0);
        OxBannerAdHelper banner = OxBannerAdHelper.createAd(activity, "banner1,banner2");
        banner.setAdListener(bannerListener());
        banner.loadAd();
        idle();
        FrameLayout container = new FrameLayout(activity);
        banner.showAd(container);

        MaxAdView view = ((MaxBannerAdHelper) banner).maxAdView;
        assertEquals(List.of("loaded"), heard);
        assertEquals(view, container.getChildAt(0));
        assertTrue(sdkEvents.contains("adsdk_adapter_loaded"));
        view.getChildAt(0).performClick();
        assertEquals(List.of("loaded", "clicked"), heard);
        assertTrue(sdkEvents.contains("adsdk_ad_click"));
        banner.hidAd();
        assertEquals(View.GONE, view.getVisibility());
        banner.destroyAd();
        assertNull(((MaxBannerAdHelper) banner).maxAdView);
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void admobBannerLoadsAndShows() {
        Activity activity = startedActivity(1);
        OxBannerAdHelper banner = OxBannerAdHelper.createAd(activity, "ca-app-pub-1/banner");
        banner.setAdListener(bannerListener());
        banner.loadAd();
        idle();
        FrameLayout container = new FrameLayout(activity);
        banner.showAd(container);

        AdView view = ((AdmobBannerAdHelper) banner).adView;
        assertTrue(heard.contains("loaded"));
        assertEquals(view, container.getChildAt(0));
    }

    @Test
    public void maxBannerWalksItsLayersInOrderAndRefreshes() {
        Activity activity = startedActivity(0);
        // The first unit names no id, so MAX cannot fill it and the helper moves to the next.
        OxBannerAdHelper banner = OxBannerAdHelper.createAd(activity, ",banner2");
        banner.setAdListener(bannerListener());
        banner.loadAd();
        idle();
        assertEquals(List.of("failed", "loaded"), heard);
        assertEquals("banner2", banner.adUnitId);

        banner.showAd(new FrameLayout(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(List.of("failed", "loaded", "loaded"), heard);
        banner.stopAutoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(3, heard.size());
    }

    @Test
    public void maxBannerFallsBackToNativeBanner() {
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("adsdk_native_banner_id", "native1"));
        Activity activity = startedActivity(0);
        OxBannerAdHelper banner = OxBannerAdHelper.createAd(activity, " ");
        banner.loadAd();
        idle();
        FrameLayout container = new FrameLayout(activity);
        banner.showAd(container);

        View nativeView = container.getChildAt(0);
        assertEquals("Title of native1", text(nativeView, R.id.ad_headline));
        assertEquals("Install", text(nativeView, R.id.ad_action));
    }

    @Test
    public void maxBannerGetsAnApsBidFirst() {
        putMeta("aps.appid", "aps-app");
        putMeta("aps.banner.slotid", "aps-banner-slot");
        Activity activity = startedActivity(0);
        OxBannerAdHelper banner = OxBannerAdHelper.createAd(activity, "banner1");
        banner.setAdListener(bannerListener());
        banner.loadAd();
        idle();

        assertTrue(sdkEvents.contains("adsdk_aps_request"));
        assertTrue(sdkEvents.contains("adsdk_aps_finish:Success"));
        assertTrue(heard.contains("loaded"));
    }

    @Test
    public void mrecLoadsAndShowsOnBothPlatforms() throws Exception {
        for (int platform = 0; platform <= 1; platform++) {
            OxTestSupport.resetSdk();
            heard.clear();
            Activity activity = startedActivity(platform);
            OxMrecAdHelper mrec = OxMrecAdHelper.createAd(activity, "mrec1");
            mrec.setAdListener(new MrecAdListener() {
                @Override
                public void onAdLoaded() {
                    heard.add("loaded");
                }
            });
            mrec.loadAd();
            idle();
            FrameLayout container = new FrameLayout(activity);
            mrec.showAd(container, null);

            View expected = platform == 0 ? ((MaxMrecAdHelper) mrec).adView : ((AdMobMrecAdHelper) mrec).adView;
            assertEquals(Collections.singletonList("loaded"), heard);
            assertEquals(expected, container.getChildAt(0));
        }
    }

    @Test
    public void nativeAssetsLandInTheBoundViewsOnBothPlatforms() throws Exception {
        for (int platform = 0; platform <= 1; platform++) {
            OxTestSupport.resetSdk();
            heard.clear();
            Activity activity = startedActivity(platform);
            OxNativeAdHelper nativeAd = OxNativeAdHelper.createAd(activity, "native1");
            nativeAd.setViewBinder(binder());
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded() {
                    heard.add("loaded");
                }
            });
            nativeAd.loadAd();
            idle();
            FrameLayout container = new FrameLayout(activity);
            nativeAd.showAd(container);

            assertEquals(Collections.singletonList("loaded"), heard);
            assertEquals("Title of native1", text(container, R.id.ad_headline));
            assertEquals("Install", text(container, R.id.ad_action));
        }
    }
}
