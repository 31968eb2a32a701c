package com.prilaren.oxforunity;

import static com.adsdk.android.ads.OxTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxTestSupport;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.core.CommonPreferences;
import com.prilaren.core.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * OxUnityAdManager as Unity calls it: every result reaches UnitySendMessage("PrilaRenCallbacks",
 * "OnOxCallback", json).
 */
@RunWith(RobolectricTestRunner.class)
public class OxUnityAdManagerTest {

    private final OxUnityAdManager unity = OxUnityAdManager.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        OxTestSupport.resetSdk();
        OxTestSupport.putMeta("max.sdk.key", "test-max-key");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        UnityPlayer.currentActivity = null;
    }

    /** The OnOxCallback messages Unity got since the last call, once {@code count} have come (from pool threads). */
    static List<JSONObject> callbacks(int count) throws Exception {
        for (int i = 0; i < 100 && UnityPlayer.messages.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        Thread.sleep(100);
        List<JSONObject> result = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                String prefix = "PrilaRenCallbacks.OnOxCallback(";
                assertTrue(message, message.startsWith(prefix));
                result.add(new JSONObject(message.substring(prefix.length(), message.length() - 1)));
            }
            UnityPlayer.messages.clear();
        }
        return result;
    }

    /** The "type" of each message, with its "ad_id" when it has one, sorted: the pool threads may swap close messages. */
    static List<String> types(List<JSONObject> callbacks) {
        List<String> types = new ArrayList<>();
        for (JSONObject callback : callbacks) {
            types.add(callback.optString("type") + (callback.has("ad_id") ? " " + callback.optString("ad_id") : ""));
        }
        Collections.sort(types);
        return types;
    }

    /** The callback of the given type among {@code callbacks}. */
    static JSONObject ofType(List<JSONObject> callbacks, String type) {
        for (JSONObject callback : callbacks) {
            if (type.equals(callback.optString("type"))) return callback;
        }
        throw new AssertionError(type + " not in " + callbacks);
    }

    private void start() throws Exception {
        unity.initializeSdkWithId(0);
        assertTrue(types(callbacks(1)).contains("OnSdkInitializedCallback"));
    }

    @Test
    public void initializeAndSwitchTellUnity() throws Exception {
        start();
        assertTrue(unity.isSdkInitialized());
        assertEquals(0, OxUnityAdManager.getMediationPlatform2());
        unity.switchMediationPlatform2(1);
        assertEquals(List.of("OnSdkInitializedCallback"), types(callbacks(1)));
        assertEquals(1, OxUnityAdManager.getMediationPlatform2());
    }

    @Test
    public void settersReachTheSdkAndCallsWithoutAnActivityDoNothing() throws Exception {
        start();
        unity.setMute2(true);
        unity.setGameLevel2(4);
        unity.setDefaultMediationPlatform2(1);
        assertTrue(OxAdSdkManager.getInstance().getMute());
        assertEquals(4, CommonPreferences.getInstance().getGameLevel());
        assertEquals(1, OxAdSdkManager.getInstance().getDefaultMediationPlatform());

        UnityPlayer.currentActivity = null;
        unity.setGameLevel2(5);
        unity.initializeSdk();
        unity.loadInterstitial("inter-1", null);
        assertEquals(4, CommonPreferences.getInstance().getGameLevel());
        assertEquals(List.of(), callbacks(0));
        assertFalse(unity.isInterstitialReady("inter-1"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentResultAndDialogDismissReachUnity() throws Exception {
        start();
        unity.initializeConsent(GDPRTool.MAX, "https://example.com/privacy");
        assertEquals("{\"type\":\"OnConsentCheckResult\",\"isSubjectToGDPR\":true}", callbacks(1).get(0).toString());
        assertTrue(unity.showConsentDialog2(false));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.prilaren_consent_privacy_accept).performClick();
        assertEquals(List.of("OnConsentDialogDismiss"), types(callbacks(1)));
    }

    @Test
    public void bannerAndMrecLoadShowHideAndDestroy() throws Exception {
        start();
        unity.loadBanner("banner-1", Gravity.TOP, null);
        unity.loadMrec("mrec-1", Gravity.CENTER, null);
        assertEquals(List.of("OnBannerLoadedCallback banner-1", "OnMRecLoadedCallback mrec-1"), types(callbacks(2)));
        assertTrue(unity.isBannerReady("banner-1"));
        assertTrue(unity.isMrecReady("mrec-1"));

        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int before = root.getChildCount();
        unity.showBannerAsync("banner-1", "home");
        View container = root.getChildAt(before);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        unity.hideBannerAsync("banner-1");
        assertEquals(View.GONE, container.getVisibility());

        unity.destroyBannerAsync("banner-1");
        unity.destroyMrecAsync("mrec-1");
        assertNull(container.getParent());
        assertFalse(unity.isBannerReady("banner-1"));
        assertFalse(unity.isMrecReady("mrec-1"));
    }

    @Test
    public void fullScreenAdsLoadShowAndDestroy() throws Exception {
        start();
        unity.loadInterstitial("inter-1", null);
        unity.loadRewardedAd("rv-1", null);
        unity.loadOpenAd("open-1", null);
        List<String> got = types(callbacks(3));
        assertEquals(List.of("OnInterstitialLoadedCallback inter-1", "OnOpenAdLoadedCallback open-1",
                "OnRvLoadedCallback rv-1"), got);
        assertTrue(unity.isInterstitialReady("inter-1") && unity.isRewardedReady("rv-1") && unity.isOpenAdReady("open-1"));

        unity.showInterstitialAd("inter-1", "level_end");
        assertTrue(types(callbacks(2)).containsAll(List.of("OnInterstitialClosedCallback inter-1",
                "OnInterstitialDisplayedCallback inter-1")));
        unity.showRewardedAd("rv-1", "shop");
        List<JSONObject> rewarded = callbacks(3);
        assertTrue(types(rewarded).containsAll(List.of("OnRvClosedCallback rv-1", "OnRvDisplayedCallback rv-1",
                "OnRvRewardedCallback rv-1")));
        assertTrue(ofType(rewarded, "OnRvRewardedCallback").get("reward_amount") instanceof Integer);
        unity.showOpenAd("open-1", "start");
        assertTrue(types(callbacks(2)).containsAll(List.of("OnOpenAdClosedCallback open-1",
                "OnOpenAdDisplayedCallback open-1")));

        unity.destroyInterstitialAsync("inter-1");
        unity.destroyRewardedAsync("rv-1");
        unity.destroyOpenAdAsync("open-1");
        assertFalse(unity.isInterstitialReady("inter-1") || unity.isRewardedReady("rv-1") || unity.isOpenAdReady("open-1"));
    }

    @Test
    public void failedLoadSendsTheIdTheErrorAndTheType() throws Exception {
        start();
        // The id names no ad unit, so MAX has no fill for it.
        unity.loadBanner(" ", Gravity.BOTTOM, null);
        List<JSONObject> got = callbacks(1);
        assertEquals(1, got.size());
        assertEquals("{\"ad_id\":\" \",\"error\":\"No fill\",\"type\":\"OnBannerLoadFailedCallback\"}", got.get(0).toString());
    }

    @Test
    public void hideBeforeShowKeepsTheBannerHiddenUntilShown() throws Exception {
        start();
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int before = root.getChildCount();
        unity.hideBannerAsync("banner-2");
        unity.loadBanner("banner-2", Gravity.BOTTOM, null);
        callbacks(1);
        unity.hideBannerAsync("banner-2");
        assertEquals(before, root.getChildCount());
        unity.showBannerAsync("banner-2", null);
        assertEquals(View.VISIBLE, root.getChildAt(before).getVisibility());
    }
}
