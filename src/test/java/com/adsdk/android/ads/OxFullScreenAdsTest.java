package com.adsdk.android.ads;

import static com.adsdk.android.ads.OxTestSupport.app;
import static com.adsdk.android.ads.OxTestSupport.idle;
import static com.adsdk.android.ads.OxTestSupport.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.adsdk.android.ads.interstitial.InterstitialAdListener;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.adsdk.android.ads.interstitial.max.OxNativeInterstitialActivity;
import com.adsdk.android.ads.openads.OpenAdsListener;
import com.adsdk.android.ads.openads.OxOpenAdsHelper;
import com.adsdk.android.ads.rewarded.AdReward;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.adsdk.android.ads.rewarded.RewardedAdListener;
import com.adsdk.core.AdmobInterstitialAdHelper;
import com.adsdk.core.AdmobRewardedHelper;
import com.adsdk.core.BaseAd;
import com.adsdk.core.ExploredInterstitialAdHelper;
import com.adsdk.core.MaxInterstitialAdapter2;
import com.adsdk.core.MaxRewardedAdHelper;
import com.adsdk.core.NativeInterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prilaren.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Interstitial, rewarded and app-open ads on both platforms, from the SDK's start, with the
 * full-screen helper activity.
 */
@RunWith(RobolectricTestRunner.class)
public class OxFullScreenAdsTest {
    private final List<String> heard = new ArrayList<>();
    private final List<AdReward> rewards = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        OxTestSupport.resetSdk();
    }

    private InterstitialAdListener interstitialListener() {
        return new InterstitialAdListener() {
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
            public void onAdDisplayFailed(String code, String message) {
                heard.add("show failed: " + message);
            }

            @Override
            public void onAdClosed() {
                heard.add("closed");
            }
        };
    }

    private RewardedAdListener rewardedListener() {
        return new RewardedAdListener() {
            @Override
            public void onAdLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onAdDisplayed() {
                heard.add("shown");
            }

            @Override
            public void onAdClosed() {
                heard.add("closed");
            }

            @Override
            public void onUserRewarded(AdReward reward) {
                heard.add("rewarded");
                rewards.add(reward);
            }
        };
    }

    /** The MAX helpers load on TaskQueue's threads: runs the main looper until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The show runs 100 ms after the helper's show call. */
    private static void afterShowDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The activity the SDK started last, as Android would start it from the intent. */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void maxInterstitialLoadsShowsAndCloses() throws Exception {
        Activity activity = startedActivity(0);
        OxInterstitialAdHelper ad = OxInterstitialAdHelper.createAd(activity, "inter-a,inter-b");
        assertTrue(ad instanceof ExploredInterstitialAdHelper);
        ad.setAdListener(interstitialListener());
        ad.loadAd();
        await(() -> heard.contains("loaded"));
        assertTrue(ad.isReady());

        ad.showAd("level_end");
        Intent helperIntent = nextStarted(activity);
        assertEquals(FullScreenAdHelperActivity.class.getName(), helperIntent.getComponent().getClassName());
        FullScreenAdHelperActivity helper = Robolectric.buildActivity(FullScreenAdHelperActivity.class, helperIntent).setup().get();
        afterShowDelay();
        assertEquals(List.of("loaded", "shown", "closed"), heard.subList(0, 3));
        // The impression's ACTION_FINISH broadcast closed the helper activity.
        assertTrue(helper.isFinishing());
    }

    @Test
    public void admobInterstitialLoadsShowsAndCloses() {
        Activity activity = startedActivity(1);
        OxInterstitialAdHelper ad = OxInterstitialAdHelper.createAd(activity, "ca-app-pub-1/inter");
        assertTrue(ad instanceof AdmobInterstitialAdHelper);
        ad.setAdListener(interstitialListener());
        ad.loadAd();
        idle();
        assertTrue(ad.isReady());

        ad.showAd();
        assertEquals(FullScreenAdHelperActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        afterShowDelay();
        assertEquals(List.of("loaded", "shown", "closed"), heard.subList(0, 3));
        // The impression stopped the 10 s blank-screen watchdog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(heard.toString().contains("black screen"));
    }

    @Test
    public void admobAdsStayReadyWhileANewLoadFailsItsFirstId() {
        Activity activity = startedActivity(1);
        OxInterstitialAdHelper inter = OxInterstitialAdHelper.createAd(activity, ",ca-app-pub-1/inter");
        OxRewardedAdHelper rewarded = OxRewardedAdHelper.createAd(activity, ",ca-app-pub-1/rv");
        staysReadyThroughANewLoad(inter::loadAd, inter::isReady);
        staysReadyThroughANewLoad(rewarded::loadAd, rewarded::isReady);
    }

    private static void staysReadyThroughANewLoad(Runnable load, BooleanSupplier ready) {
        load.run();
        idle();
        assertTrue(ready.getAsBoolean());
        load.run();
        for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(ready.getAsBoolean());
        }
    }

    @Test
    public void nativeAdShowsAsInterstitialUntilTheCountdownLetsItClose() throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaults(Map.of("adsdk_native_interstitial_id", "native-inter"));
        Activity activity = startedActivity(0);
        ExploredInterstitialAdHelper ad = (ExploredInterstitialAdHelper) OxInterstitialAdHelper.createAd(activity, "native-inter");
        ad.setAdListener(interstitialListener());
        ad.loadAd();
        await(() -> heard.contains("loaded"));
        assertTrue(ad.cacheAds.get(0) instanceof NativeInterstitialAd);

        ad.showAd();
        afterShowDelay();
        Intent intent = nextStarted(activity);
        assertEquals(OxNativeInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(FullScreenAdHelperActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        ActivityController<OxNativeInterstitialActivity> controller =
                Robolectric.buildActivity(OxNativeInterstitialActivity.class, intent).setup();
        OxNativeInterstitialActivity screen = controller.get();
        assertTrue(screen.rootLayout.findViewById(R.id.tvTitle) != null);
        assertTrue(heard.contains("shown"));

        screen.skipButton.performClick();
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        screen.skipButton.performClick();
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.skipButton.performClick();
        assertTrue(screen.isFinishing());
        controller.destroy();
        assertEquals("closed", heard.get(heard.size() - 1));
    }

    @Test
    public void exploredIdsLoadOnlyAfterTheFloor() throws Exception {
        // The floor is the last id; the explored ids for install day 0 come from remote config.
        FirebaseRemoteConfig.getInstance().setDefaults(Map.of(
                "adsdk_multicall_dynamic_explore-xexplore-floor", "0:{explore-x:0.5}"));
        Activity activity = startedActivity(0);
        ExploredInterstitialAdHelper ad = (ExploredInterstitialAdHelper) OxInterstitialAdHelper.createAd(activity, "explore-x,explore-floor");
        assertTrue(ad.isOpenExplored());
        ad.setAdListener(interstitialListener());
        ad.loadAd();
        await(() -> ad.cacheAds.size() == 2);
        assertEquals(List.of("loaded"), heard);
    }

    @Test
    public void anExploredAdIsFlooredAboveTheFloorAdsRevenueAndCountsAtLeastTheFloor() {
        Activity activity = startedActivity(0);
        List<BaseAd> loaded = new ArrayList<>();
        BaseAd.BaseAdListener listener = new BaseAd.BaseAdListener() {
            @Override
            public void onAdFailed(BaseAd ad, String message) {
            }

            @Override
            public void onAdLoaded(BaseAd ad) {
                loaded.add(ad);
            }
        };
        // Floor ad revenue 0.002 raised by the explored id's ratio 0.5: a floor of 3.00 per thousand.
        MaxInterstitialAdapter2 explored = new MaxInterstitialAdapter2("floored-x", activity, null, 0, new HashMap<>(),
                null, false, 0L, List.of("floored-x"), 0.5f, 0.002, "[floored-x]");
        MaxInterstitialAdapter2 untracked = new MaxInterstitialAdapter2("plain-y", activity, null, 1, new HashMap<>(),
                null, false, 0L, List.of("floored-x"), 0.5f, 0.002, "[plain-y]");
        explored.load(listener);
        untracked.load(listener);
        idle();
        assertEquals(2, loaded.size());
        assertEquals(3.0, explored.floorPrice, 1e-6);
        assertEquals(0.003, explored.getRevenue(), 1e-9);
        assertEquals(0.0, untracked.getRevenue(), 0);
    }

    @Test
    public void maxRewardedRewardsOnceAndCloses() throws Exception {
        Activity activity = startedActivity(0);
        OxRewardedAdHelper ad = OxRewardedAdHelper.createAd(activity, "rv-a,rv-b");
        assertTrue(ad instanceof MaxRewardedAdHelper);
        ad.setAdListener(rewardedListener());
        ad.loadAd();
        await(() -> heard.contains("loaded"));
        assertTrue(ad.isReady());

        ad.showAd("shop");
        assertEquals(FullScreenAdHelperActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        afterShowDelay();
        assertEquals(List.of("loaded", "shown", "rewarded", "closed"), heard.subList(0, 4));
        assertEquals(1, rewards.size());
    }

    @Test
    public void admobRewardedRewardsOnceAndCloses() {
        Activity activity = startedActivity(1);
        OxRewardedAdHelper ad = OxRewardedAdHelper.createAd(activity, "ca-app-pub-1/rv");
        assertTrue(ad instanceof AdmobRewardedHelper);
        ad.setAdListener(rewardedListener());
        ad.loadAd();
        idle();
        ad.showAd();
        afterShowDelay();
        assertEquals(List.of("loaded", "shown", "rewarded", "closed"), heard.subList(0, 4));
        assertEquals(1, rewards.size());
    }

    @Test
    public void appOpenLoadsShowsAndClosesOnBothPlatforms() throws Exception {
        for (int platform = 0; platform <= 1; platform++) {
            OxTestSupport.resetSdk();
            heard.clear();
            Activity activity = startedActivity(platform);
            OxOpenAdsHelper ad = OxOpenAdsHelper.createAd(activity, "open-a");
            ad.setAdListener(new OpenAdsListener() {
                @Override
                public void onAdLoaded() {
                    heard.add("loaded");
                }

                @Override
                public void onAdDisplayed() {
                    heard.add("shown");
                }

                @Override
                public void onAdClosed() {
                    heard.add("closed");
                }
            });
            ad.loadAd();
            idle();
            assertTrue(ad.isReady());
            ad.showAd();
            afterShowDelay();
            assertEquals(List.of("loaded", "shown", "closed"), heard);
            assertFalse(ad.isReady());
        }
    }

    @Test
    public void appOpenMovesOnToTheNextIdWhenOneFailsOnBothPlatforms() throws Exception {
        for (int platform = 0; platform <= 1; platform++) {
            OxTestSupport.resetSdk();
            OxOpenAdsHelper ad = OxOpenAdsHelper.createAd(startedActivity(platform), ",open-b");
            ad.loadAd();
            idle();
            assertTrue(ad.isReady());
        }
    }

    @Test
    public void helperActivityClosesOnTheExtraAndIsLeftOutOfTheActivityRecord() {
        List<String> records = new ArrayList<>();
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
            public void onTrackEvent(String name, Bundle params) {
                if (name.equals("adsdk_activity_record")) {
                    records.add(params.getString("activity_name") + ":" + params.getString("state"));
                }
            }
        });
        Activity activity = startedActivity(1);
        OxInterstitialAdHelper.createAd(activity, "record-a"); // a helper starts the activity record
        Intent intent = new Intent(app(), FullScreenAdHelperActivity.class).putExtra("is_finish", true);
        assertTrue(Robolectric.buildActivity(FullScreenAdHelperActivity.class, intent).setup().get().isFinishing());
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertEquals(List.of("android.app.Activity:Create", "android.app.Activity:Destroy"), records);
    }

    @Test
    public void aShowWithoutAReadyAdFailsAndExpiredAdsLeaveTheCache() throws Exception {
        Activity activity = startedActivity(0);
        ExploredInterstitialAdHelper ad = (ExploredInterstitialAdHelper) OxInterstitialAdHelper.createAd(activity, "expire-a");
        ad.setAdListener(interstitialListener());
        ad.showAd();
        assertTrue(heard.get(0).startsWith("show failed: Ad Not Ready"));

        ad.loadAd();
        await(() -> ad.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertFalse(ad.isReady());
        assertTrue(ad.cacheAds.isEmpty());
    }
}
