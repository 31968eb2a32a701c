/*
 * Connects a Unity game to Google Play Billing through one shared instance, which the static entry
 * points use after initialize creates it. Any work that needs a live billing connection goes
 * through runOnReady. It posts the task to the activity's UI thread, then runs it at once or
 * queues it and starts a connection; queued tasks run after setup finishes. A JSON config maps
 * each product ID to 0 (consumable), 1 (non-consumable) or 2 (subscription). That type picks the
 * product-details query type and whether a purchase is consumed or acknowledged. Purchased items
 * are consumed or acknowledged, reported to Unity's "Managers" object, and handed to
 * PurchaseVerifier.
 */
package com.welsalin.iap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {

    /**
     * Held weakly so this object does not keep the activity alive. Once it is cleared, UI-thread
     * posts and billing launches do nothing and getContext returns null.
     */
    private final WeakReference<Activity> activityRef;
    private final BillingClient billingClient;
    /**
     * Set once by initialize; every static entry point reads it and logs and returns early while
     * it is null.
     */
    private static GooglePay instance;
    private final PurchaseVerifier verifier;

    /**
     * Tasks waiting for billing setup. They run in order on the UI thread once
     * onBillingSetupFinished fires, then the list is cleared.
     */
    private final ArrayList<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Stops overlapping startConnection calls. Both the setup-finished and the disconnected
     * callbacks reset it.
     */
    private boolean connecting = false;
    /**
     * Becomes true when onBillingSetupFinished fires, whatever response code it carries, and false
     * on disconnect.
     */
    private boolean ready = false;
    /**
     * The whole list from the last product-details query. Each load replaces it, and it can be
     * null.
     */
    private List<ProductDetails> productDetails;
    /**
     * Product ID to type code, set by loadProducts. The type checks and queryProductDetails read
     * it.
     */
    private JSONObject skuConfig;
    /**
     * Number of outstanding purchase queries. queryAllPurchases starts a pair only when this is
     * zero and sets it to 2; each callback subtracts one.
     */
    private int queryPending = 0;
    /**
     * loadProducts sets this to 1, so the first onLoadDone brings it to zero and queues a purchase
     * query.
     */
    private int loadCounter = 0;
    /**
     * Tokens of acknowledged non-consumables, mirrored as a string in the "pay" preferences under
     * "tokens".
     */
    private ArrayList<String> tokens = new ArrayList<>();
    /**
     * Product of the billing flow just launched, so a failed onPurchasesUpdated can report against
     * it. It is cleared after any update that uses it.
     */
    private String pendingProductId;

    static void logEvent(String format) {
        log(format);
    }

    /**
     * activityRef is assigned first because the PurchaseVerifier constructor reads preferences
     * through getContext. The client accepts pending one-time purchases and routes every purchase
     * update to onPurchasesUpdated.
     */
    private GooglePay(Activity activity, String verifyUrl) {
        activityRef = new WeakReference<>(activity);
        verifier = new PurchaseVerifier(this, verifyUrl);
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this::onPurchasesUpdated)
                .build();

        loadTokens();
        connect();
    }

    /**
     * Returns null when not initialized, when details are not loaded, or when the product has no
     * one-time offer, as with subscriptions.
     */
    public static String getCurrencyCode(String productId) {
        if (instance == null) {
            log("not initialized");
            return null;
        }
        ProductDetails details = instance.findProductDetails(productId);
        if (details == null) return null;
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        return offer != null ? offer.getPriceCurrencyCode() : null;
    }

    public static String getPrice(String productId) {
        if (instance == null) {
            log("not initialized");
            return null;
        }
        ProductDetails details = instance.findProductDetails(productId);
        if (details == null) return null;
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        return offer != null ? offer.getFormattedPrice() : null;
    }

    /**
     * Returns 0 in the same cases where the other getters return null. Amounts are in micros, so
     * 0.99 is 990000.
     */
    public static long getPriceAmountMicros(String productId) {
        if (instance == null) {
            log("not initialized");
            return 0;
        }
        ProductDetails details = instance.findProductDetails(productId);
        if (details == null) return 0;
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        return offer != null ? offer.getPriceAmountMicros() : 0;
    }

    /**
     * Converts micros to whole units, multiplies by rate, and formats the result in the default
     * locale with the product's currency. For example, 990000 micros with rate 2.0 gives 0.99 × 2
     * = 1.98.
     */
    public static String getPriceWithRate(String productId, float rate) {
        if (instance == null) {
            log("not initialized");
            return null;
        }
        ProductDetails details = instance.findProductDetails(productId);
        if (details == null) return null;
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        if (offer == null) return null;
        String code = offer.getPriceCurrencyCode();
        double price = offer.getPriceAmountMicros() / 1000000.0;
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(code));
        return format.format(price * rate);
    }

    private ProductDetails.OneTimePurchaseOfferDetails getOneTimeOffer(String sku) {
        ProductDetails details = findProductDetails(sku);
        return details == null ? null : details.getOneTimePurchaseOfferDetails();
    }

    /**
     * Builds the OnPurchaseSuccess payload with keys pId, revenue, currency and iapEnv.
     */
    private String buildSuccessJson(String skuId, double price, String currency, String env) {
        JSONObject json = new JSONObject();
        try {
            json.put("pId", skuId);
            json.put("revenue", price);
            json.put("currency", currency);
            json.put("iapEnv", env);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * Purchases not in state 1 are skipped. The rest are consumed or acknowledged with an empty
     * env string and then queued for server verification.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != 1) return;
        consumeOrAcknowledge(purchase, "");
        verifier.addPurchase(purchase);
    }

    /**
     * The -1 default means an ID missing from the config matches none of the three types.
     */
    private boolean isConsumable(String sku) {
        return skuConfig.optInt(sku, -1) == 0;
    }

    private boolean isNonConsumable(String sku) {
        return skuConfig.optInt(sku, -1) == 1;
    }

    private boolean isSubscription(String sku) {
        return skuConfig.optInt(sku, -1) == 2;
    }

    /**
     * token carries the verifiedStore string from consumeOrAcknowledge and is sent to Unity as
     * iapEnv.
     */
    private void onConsumeResult(String skuId, String token, BillingResult result, String s) {
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            sendPurchaseSuccess(skuId, token);
        } else {
            sendPurchaseFail(skuId, responseCodeName(code));
        }
    }

    /**
     * Only non-consumables have their token saved; subscriptions are acknowledged but not stored.
     * userToken is forwarded as iapEnv.
     */
    private void onAcknowledgeResult(String skuId, String iapToken, String userToken, BillingResult result) {
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            if (isNonConsumable(skuId)) saveToken(iapToken);
            sendPurchaseSuccess(skuId, userToken);
        } else {
            sendPurchaseFail(skuId, responseCodeName(code));
        }
    }

    /**
     * A null here means the product was still not found after a reload, and that is reported as
     * "network".
     */
    private void onDetailsForPurchase(String skuId, ProductDetails details) {
        if (details != null) {
            launchBilling(details);
        } else {
            sendPurchaseFail(skuId, "network");
        }
    }

    /**
     * Uses cached details when present; otherwise it reloads every configured product first.
     */
    private void startPurchaseFlow(String skuId) {
        fetchDetails(skuId, details -> onDetailsForPurchase(skuId, details));
    }

    /**
     * Restore path: each returned in-app purchase goes through handlePurchase, and Unity is told
     * restore finished whether the query succeeded or not.
     */
    private void onRestoreResult(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        notifyRestoreFinished();
    }

    private void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, this::onRestoreResult);
    }

    /**
     * The list is stored whatever the response code is, and onDone runs afterwards either way.
     */
    private void onProductDetailsLoaded(Runnable onDone, BillingResult result, List<ProductDetails> detailsList) {
        log("loadInAppSkuDetails => " + result.getResponseCode());
        log("" + detailsList);
        productDetails = detailsList;
        if (onDone != null) onDone.run();
    }

    /**
     * Static callback passed through loadProducts. With the counter starting at 1, the first
     * completion reaches zero and queues a purchase query.
     */
    private static void onLoadDone() {
        GooglePay self = instance;
        if (--self.loadCounter == 0) {
            self.queueQueryPurchases();
        }
    }

    private static void runLoadTask(Runnable onDone) {
        instance.queryProductDetails(onDone);
    }

    /**
     * Looks up again after a reload and may hand null to the consumer.
     */
    private void deliverDetails(Consumer<ProductDetails> consumer, String skuId) {
        ProductDetails details = findProductDetails(skuId);
        consumer.accept(details);
    }

    /**
     * One listener serves both the INAPP and SUBS queries. Each callback subtracts one, so after
     * both return the counter is back to zero and another pair may start.
     */
    private void onSubsPurchasesResult(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        queryPending--;
    }

    /**
     * Ignores the call while an earlier pair of queries is still outstanding.
     */
    private void queryAllPurchases() {
        if (queryPending != 0) return;
        queryPending = 2;
        PurchasesResponseListener listener = this::onSubsPurchasesResult;
        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, listener);
        billingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS, listener);
    }

    /**
     * Callers reach this through runOnReady, so the ready check and pendingTasks are touched on
     * the UI thread.
     */
    private void runWhenReady(Runnable task) {
        if (ready) {
            task.run();
        } else {
            pendingTasks.add(task);
            connect();
        }
    }

    /**
     * Does nothing if the activity is gone. The product ID is recorded before launching so a
     * failed result can name it.
     */
    private void launchBilling(ProductDetails details) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        pendingProductId = details.getProductId();
        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .build();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams))
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * Requests every configured ID, typed SUBS for code 2 and INAPP otherwise. With no config it
     * returns without ever calling onDone.
     */
    private void queryProductDetails(Runnable onDone) {
        if (skuConfig == null) {
            log("No InApp sku IDs");
            return;
        }
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        Iterator<String> keys = skuConfig.keys();
        while (keys.hasNext()) {
            String sku = keys.next();
            String type = isSubscription(sku) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, (result, list) -> onProductDetailsLoaded(onDone, result, list));
    }

    /**
     * The consumer gets details either at once from the cache or after a full reload, where it may
     * receive null.
     */
    private void fetchDetails(String skuId, Consumer<ProductDetails> consumer) {
        ProductDetails details = findProductDetails(skuId);
        if (details != null) {
            consumer.accept(details);
        } else {
            queryProductDetails(() -> deliverDetails(consumer, skuId));
        }
    }

    // Logging is disabled.
    private static void log(String message) {
    }

    /**
     * Clears the list, then parses the stored string as a JSON array. Any exception, including one
     * from a null context, is swallowed and keeps whatever was read so far.
     */
    private void loadTokens() {
        try {
            tokens.clear();
            Context context = getContext();
            SharedPreferences prefs = context.getSharedPreferences("pay", Context.MODE_PRIVATE);
            String json = prefs.getString("tokens", null);
            if (!TextUtils.isEmpty(json)) {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    tokens.add(jsonArray.getString(i));
                }
            }
        } catch (Exception e) {
            log("get token error:" + e.getMessage());
        }
    }

    private void notifyRestoreFinished() {
        UnityPlayer.UnitySendMessage("Managers", "OnNotifyRestoreFinished", "");
    }

    /**
     * A non-OK result reports failure once against the launched product and returns. An OK result
     * with no list triggers a full purchase query. Otherwise each purchased item is consumed or
     * acknowledged and queued for verification.
     */
    private void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        log("onPurchasesUpdated:" + result.getDebugMessage());
        int code = result.getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK) {
            if (pendingProductId != null) {
                sendPurchaseFail(pendingProductId, responseCodeName(code));
                pendingProductId = null;
            }
            return;
        }
        if (purchases == null) {
            queueQueryPurchases();
            return;
        }
        for (Purchase p : purchases) {
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                consumeOrAcknowledge(p, "");
                verifier.addPurchase(p);
            }
        }
        pendingProductId = null;
    }

    private void queueQueryPurchases() {
        runOnReady(this::queryAllPurchases);
    }

    /**
     * Posts to the UI thread first, so runWhenReady and the pending-task queue only run there.
     */
    private void runOnReady(Runnable task) {
        runOnUiThread(() -> runWhenReady(task));
    }

    /**
     * Drops the task silently if the activity has been collected.
     */
    private void runOnUiThread(Runnable task) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        activity.runOnUiThread(task);
    }

    /**
     * Skips duplicates. The list is saved with ArrayList.toString, so two tokens are stored as
     * "[t1, t2]".
     */
    private void saveToken(String token) {
        try {
            for (int i = 0; i < tokens.size(); i++) {
                if (tokens.get(i).equals(token)) return;
            }
            Context context = getContext();
            SharedPreferences prefs = context.getSharedPreferences("pay", Context.MODE_PRIVATE);
            tokens.add(token);
            String stringTokens = tokens.toString();
            prefs.edit().putString("tokens", stringTokens).apply();
        } catch (Exception e) {
            log("save token error:" + e.getMessage());
        }
    }

    /**
     * Allows only one connection attempt at a time. A disconnect clears ready, so the next
     * runOnReady call queues its task and reconnects.
     */
    private void connect() {
        if (connecting) {
            log("Still in connecting, ignore");
            return;
        }
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            // Runs queued tasks in insertion order, then empties the queue.
            private void runPendingTasks() {
                for (Runnable task : pendingTasks) {
                    task.run();
                }
                pendingTasks.clear();
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                GooglePay.logEvent("onBillingSetupFinished:" + result.getResponseCode());
                ready = true;
                connecting = false;
                runOnUiThread(this::runPendingTasks);
            }

            @Override
            public void onBillingServiceDisconnected() {
                ready = false;
                connecting = false;
                GooglePay.logEvent("onBillingServiceDisconnected");
            }
        });
    }

    /**
     * The first call wins; later calls with another activity or URL are ignored.
     */
    public static void initialize(Activity activity, String verifyUrl) {
        if (instance == null) {
            instance = new GooglePay(activity, verifyUrl);
        }
    }

    /**
     * The counter is set before the load is posted, so its completion queues exactly one purchase
     * query. Invalid JSON leaves the previous config in place and posts nothing.
     */
    public static void loadProducts(String configJson) {
        GooglePay self = instance;
        if (self == null) {
            log("not initialized");
            return;
        }
        try {
            self.loadCounter = 1;
            Runnable onLoadDone = GooglePay::onLoadDone;
            instance.skuConfig = new JSONObject(configJson);
            instance.runOnReady(() -> runLoadTask(onLoadDone));
        } catch (JSONException e) {
            log("invalid params:" + e);
        }
    }

    /**
     * The purchase starts only after the connection is ready and product details are available;
     * failures reach Unity as OnPurchaseFail.
     */
    public static void pay(String productId) {
        GooglePay self = instance;
        if (self == null) {
            log("not initialized");
            return;
        }
        self.queuePurchase(productId);
    }

    private void queuePurchase(String productId) {
        runOnReady(() -> startPurchaseFlow(productId));
    }

    /**
     * Queries in-app purchases only. Subscriptions are covered by queryAllPurchases.
     */
    public static void restore() {
        GooglePay self = instance;
        if (self == null) {
            log("not initialized");
            return;
        }
        self.queueRestore();
    }

    private void queueRestore() {
        runOnReady(this::queryPurchases);
    }

    /**
     * Setting the token also makes the verifier try its queued purchases.
     */
    public static void setAccountToken(String accountId) {
        GooglePay self = instance;
        if (self == null) {
            log("not initialized");
            return;
        }
        self.verifier.setAccountToken(accountId);
    }

    /**
     * Linear search by product ID. Returns null when nothing is loaded or nothing matches; skuId
     * must be non-null.
     */
    private ProductDetails findProductDetails(String skuId) {
        if (productDetails == null || productDetails.isEmpty()) return null;
        for (ProductDetails details : productDetails) {
            if (skuId.equals(details.getProductId())) return details;
        }
        return null;
    }

    /**
     * Turns billing response codes into the lower-case names sent in OnPurchaseFail, with
     * "unknown" for anything unlisted.
     */
    private String responseCodeName(int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
                return "ok";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "billing_unavailable";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "developer_error";
            case BillingClient.BillingResponseCode.ERROR:
                return "error";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "feature_not_supported";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "item_already_owned";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "item_not_owned";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "item_unavailable";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "service_disconnected";
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "service_timeout";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "service_unavailable";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "user_canceled";
            default:
                return "unknown";
        }
    }

    /**
     * Sends "productId,errorCode", for example "coins_100,user_canceled".
     */
    void sendPurchaseFail(String productId, String errorCode) {
        UnityPlayer.UnitySendMessage("Managers", "OnPurchaseFail", String.format("%s,%s", productId, errorCode));
    }

    /**
     * Revenue is 0 and currency is "" when no one-time offer is cached, as with subscriptions. For
     * example, 1990000 micros is sent as 1.99.
     */
    void sendPurchaseSuccess(String skuId, String env) {
        double price = 0;
        String currencyCode = "";
        ProductDetails.OneTimePurchaseOfferDetails offer = getOneTimeOffer(skuId);
        if (offer != null) {
            price = offer.getPriceAmountMicros() / 1000000.0;
            currencyCode = offer.getPriceCurrencyCode();
        }
        String payload = buildSuccessJson(skuId, price, currencyCode, env);
        UnityPlayer.UnitySendMessage("Managers", "OnPurchaseSuccess", payload);
    }

    /**
     * Only the first product on the purchase is used. Types 1 and 2 are acknowledged and type 0 is
     * consumed; unknown IDs get neither and no Unity message. verifiedStore is passed on as
     * iapEnv.
     */
    void consumeOrAcknowledge(Purchase purchase, String verifiedStore) {
        String productId = purchase.getProducts().get(0);
        String purchaseToken = purchase.getPurchaseToken();
        if (isNonConsumable(productId) || isSubscription(productId)) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
            billingClient.acknowledgePurchase(params, billingResult -> onAcknowledgeResult(productId, purchaseToken, verifiedStore, billingResult));
        } else if (isConsumable(productId)) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            billingClient.consumeAsync(params, (billingResult, s) -> onConsumeResult(productId, verifiedStore, billingResult, s));
        } else {
            log("unknown type of product: " + productId);
        }
    }

    /**
     * Returns null once the activity has been collected.
     */
    Context getContext() {
        return activityRef.get();
    }
}
