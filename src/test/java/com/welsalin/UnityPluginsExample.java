package com.welsalin;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreSetup;
import com.unity3d.player.UnityPlayer;
import com.welsalin.iap.GooglePay;
import com.welsalin.pgs.GoogleGameService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import purchaseverifier.PurchaseVerifierServer;

/**
 * Example (README, "Starting the SDKs"): does Unity's part for the purchase and Play Games plug-ins
 * and prints each step with what Unity gets back. Run: {@code mvn -B test -Dtest=UnityPluginsExample}.
 * The billing stand-in is unpaid, so the purchase ends without one.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginsExample {

    private static void step(String what) {
        System.out.println("[unity] " + what);
    }

    private static void printMessages() {
        for (String message : UnityPlayer.messages) System.out.println("  UnitySendMessage " + message);
        UnityPlayer.messages.clear();
    }

    @Test
    public void run() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayStoreSetup.reset();
        PlayStoreSetup.sell("gems_100", BillingClient.ProductType.INAPP, 990000, "USD");
        PurchaseVerifierServer verifier = PurchaseVerifierServer.start();

        step("GooglePay.initialize(currentActivity, \"" + verifier.url() + "\")");
        GooglePay.initialize(UnityPlayer.currentActivity, verifier.url());
        step("GooglePay.setAccountToken(\"player-session\")");
        GooglePay.setAccountToken("player-session");
        step("GooglePay.loadProducts({\"gems_100\":0})");
        GooglePay.loadProducts("{\"gems_100\":0}");
        step("GooglePay.getPrice(\"gems_100\") -> " + GooglePay.getPrice("gems_100")
                + ", getPriceAmountMicros -> " + GooglePay.getPriceAmountMicros("gems_100")
                + ", getCurrencyCode -> " + GooglePay.getCurrencyCode("gems_100"));
        step("GooglePay.pay(\"gems_100\")");
        GooglePay.pay("gems_100");
        printMessages();
        step("GooglePay.restore()");
        GooglePay.restore();
        printMessages();
        verifier.stop();

        step("GoogleGameService.initialize(currentActivity, listener)");
        GoogleGameService.initialize(UnityPlayer.currentActivity, signedIn -> step("  onSignedInResult(" + signedIn + ")"));
        step("GoogleGameService.signIn(listener)");
        GoogleGameService.signIn(signedIn -> step("  onSignedInResult(" + signedIn + ")"));
        step("GoogleGameService.unlockAchievement(\"first_win\"), showAchievementUI()");
        GoogleGameService.unlockAchievement("first_win");
        GoogleGameService.showAchievementUI();
        step("GoogleGameService.saveGameData(3, \"level=3;coins=120\", listener)");
        GoogleGameService.saveGameData(3, "level=3;coins=120".getBytes(StandardCharsets.UTF_8),
                code -> step("  onGameDataSaved(" + code + ")"));
        step("GoogleGameService.loadGameData(listener)");
        GoogleGameService.loadGameData((code, progress, data) -> step("  onGameDataLoaded(" + code + ", " + progress
                + ", \"" + (data == null ? null : new String(data, StandardCharsets.UTF_8)) + "\")"));
    }
}
