package com.prilaren.oxforunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.welsalin.utils.AdCallBridge;
import com.welsalin.utils.CallBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example (README, "Starting the SDKs"): does Unity's part for the Unity bridges and prints each
 * call with what Unity gets back. Run: {@code mvn -B test -Dtest=UnityBridgeExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeExample {

    private static void step(String what) {
        System.out.println("[unity] " + what);
    }

    private static void printMessages() {
        for (String message : UnityPlayer.messages) System.out.println("  UnitySendMessage " + message);
        UnityPlayer.messages.clear();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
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
