package com.welsalin.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreSetup;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import purchaseverifier.PurchaseVerifierServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    private static final String GEMS_BOUGHT = "Managers.OnPurchaseSuccess({\"pId\":\"gems\",\"revenue\":0.99,\"currency\":\"USD\",\"iapEnv\":\"\"})";

    private Activity activity;
    private PurchaseVerifierServer server;

    @Before
    public void setUp() throws Exception {
        resetGooglePay();
        PlayStoreSetup.reset();
        PlayStoreSetup.sell("gems", BillingClient.ProductType.INAPP, 990000, "USD");
        PlayStoreSetup.sell("no_ads", BillingClient.ProductType.INAPP, 2990000, "USD");
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = PurchaseVerifierServer.start();
        GooglePay.initialize(activity, server.url());
        GooglePay.loadProducts("{\"gems\":0,\"no_ads\":1}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void resetGooglePay() throws Exception {
        Field instance = GooglePay.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private String pendingPurchases() {
        return activity.getSharedPreferences("purchases", Context.MODE_PRIVATE).getString("tokens", null);
    }

    private void awaitVerified(int count) throws InterruptedException {
        for (int i = 0; i < 250 && (server.verified().size() < count || !"[]".equals(pendingPurchases())); i++) {
            Thread.sleep(20);
        }
        assertEquals(count, server.verified().size());
        assertEquals("[]", pendingPurchases());
    }

    @Test
    public void loadedProductsGivePrices() {
        assertEquals("$0.99", GooglePay.getPrice("gems"));
        assertEquals(990000, GooglePay.getPriceAmountMicros("gems"));
        assertEquals("USD", GooglePay.getCurrencyCode("gems"));
        assertEquals("$1.98", GooglePay.getPriceWithRate("gems", 2f));
        assertEquals(null, GooglePay.getPrice("unknown"));
    }

    @Test
    public void unpaidPurchaseFailsWithoutPurchase() {
        GooglePay.setAccountToken("session-1");
        GooglePay.pay("gems");
        assertEquals(Collections.singletonList("Managers.OnPurchaseFail(gems,user_canceled)"), UnityPlayer.messages);
        assertEquals(0, PlayStoreSetup.ownedCount());
        assertEquals(Collections.emptyList(), server.verified());
    }

    @Test
    public void paidConsumableIsConsumedAndVerified() throws Exception {
        PlayStoreSetup.setPaid(true);
        GooglePay.setAccountToken("session-1");
        GooglePay.pay("gems");
        assertEquals(Collections.singletonList(GEMS_BOUGHT), UnityPlayer.messages);
        assertEquals(0, PlayStoreSetup.ownedCount());
        awaitVerified(1);
        assertTrue(server.verified().get(0).startsWith("gems:"));
    }

    @Test
    public void paidNonConsumableIsAcknowledgedOwnedAndRestored() {
        PlayStoreSetup.setPaid(true);
        GooglePay.pay("no_ads");
        assertTrue(PlayStoreSetup.isAcknowledged("no_ads"));
        GooglePay.pay("no_ads");
        GooglePay.restore();
        String bought = "Managers.OnPurchaseSuccess({\"pId\":\"no_ads\",\"revenue\":2.99,\"currency\":\"USD\",\"iapEnv\":\"\"})";
        assertEquals(Arrays.asList(bought, "Managers.OnPurchaseFail(no_ads,item_already_owned)", bought,
                "Managers.OnNotifyRestoreFinished()"), UnityPlayer.messages);
    }

    @Test
    public void pendingPurchaseIsKeptUntilVerifiedAfterRestart() throws Exception {
        PlayStoreSetup.setPaid(true);
        GooglePay.pay("gems");
        assertTrue(pendingPurchases().contains("gems"));

        resetGooglePay();
        GooglePay.initialize(activity, server.url());
        GooglePay.setAccountToken("session-1");
        awaitVerified(1);
        List<String> messages = UnityPlayer.messages;
        assertEquals(Collections.singletonList(GEMS_BOUGHT), messages);
    }
}
