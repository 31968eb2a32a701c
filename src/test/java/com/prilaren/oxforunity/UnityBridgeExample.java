package com.prilaren.oxforunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;

import com.adsdk.android.ads.OxTestSupport;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.unity3d.player.UnityPlayer;
import com.welsalin.utils.AdCallBridge;
import com.welsalin.utils.CallBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Example (README, "Starting the SDKs"): does Unity's part for the Unity bridges and prints each
 * call with what Unity gets back. Run: {@code mvn -B test -Dtest=UnityBridgeExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeExample {

    private static void step(String what) {
        System.out.println("[unity] " + what);
    }

    /** Prints what Unity got; the Ox bridge answers from its pool threads, so this waits a moment. */
    private static void printMessages() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) System.out.println("  UnitySendMessage " + message);
            UnityPlayer.messages.clear();
        }
    }

    @Test
    public void run() throws Exception {
        // The game's own value, which its manifest would give.
        OxTestSupport.putMeta("max.sdk.key", "example-max-key");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        OxUnityAdManager ox = OxUnityAdManager.getInstance();

        step("OxUnityAdManager.initializeSdkWithId(0)  (AppLovin MAX)");
        ox.initializeSdkWithId(0);
        printMessages();
        step("initializeConsent(GDPRTool.MAX, \"com.example.game\"), showConsentDialog2(false)");
        ox.initializeConsent(GDPRTool.MAX, "com.example.game");
        step("  showConsentDialog2 -> " + ox.showConsentDialog2(false));
        printMessages();
        step("setMute2(true), setGameLevel2(3), setUserId2(\"player-1\"); getSdkVersion2() -> " + ox.getSdkVersion2());
        ox.setMute2(true);
        ox.setGameLevel2(3);
        ox.setUserId2("player-1");
        step("loadBanner(\"banner-main\", BOTTOM, null), showBannerAsync(\"banner-main\", \"home\")");
        ox.loadBanner("banner-main", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, null);
        printMessages();
        ox.showBannerAsync("banner-main", "home");
        step("  isBannerReady -> " + ox.isBannerReady("banner-main") + "; hideBannerAsync, destroyBannerAsync");
        ox.hideBannerAsync("banner-main");
        ox.destroyBannerAsync("banner-main");
        step("loadBanner(\" \", ...): an id that names no ad unit");
        ox.loadBanner(" ", Gravity.BOTTOM, null);
        printMessages();
        step("loadMrec(\"mrec-main\"), loadInterstitial(\"inter-main\"), loadRewardedAd(\"rv-main\"), loadOpenAd(\"open-main\")");
        ox.loadMrec("mrec-main", Gravity.CENTER, null);
        ox.loadInterstitial("inter-main", null);
        ox.loadRewardedAd("rv-main", null);
        ox.loadOpenAd("open-main", null);
        printMessages();
        step("  ready: interstitial " + ox.isInterstitialReady("inter-main") + ", rewarded " + ox.isRewardedReady("rv-main")
                + ", open ad " + ox.isOpenAdReady("open-main"));
        step("showInterstitialAd(\"inter-main\", \"level_end\"), showRewardedAd(\"rv-main\", \"shop\"), showOpenAd(\"open-main\", \"start\")");
        ox.showInterstitialAd("inter-main", "level_end");
        printMessages();
        ox.showRewardedAd("rv-main", "shop");
        printMessages();
        ox.showOpenAd("open-main", "start");
        printMessages();
        step("switchMediationPlatform2(1)  (AdMob)");
        ox.switchMediationPlatform2(1);
        printMessages();

        // The device has a browser, not the Facebook app.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/acme.fans")), browser);

        step("CallBridge.getDeviceName() -> " + CallBridge.getDeviceName());
        step("CallBridge.getTimeZone() -> " + CallBridge.getTimeZone());
        step("CallBridge.openFbGroup(\"acme.fans\")");
        CallBridge.openFbGroup("acme.fans");
        Intent started = shadowOf(activity).getNextStartedActivity();
        step("  started " + (started == null ? "nothing" : started.getData()));
        step("CallBridge.SendGoogleSignInRsp(\"signed_in\")");
        CallBridge.SendGoogleSignInRsp("signed_in");
        step("AdCallBridge.CallIntMethod(\"OnCoins\", \"120\", null)");
        AdCallBridge.CallIntMethod("OnCoins", "120", null);
        step("AdCallBridge.SendInhouseAdEvent(\"{\\\"event\\\":\\\"show\\\"}\"), SendOpenAdClosed()");
        AdCallBridge.SendInhouseAdEvent("{\"event\":\"show\"}");
        AdCallBridge.SendOpenAdClosed();
        printMessages();
    }
}
