package com.android.billingclient.api;

/**
 * Test-only access to the Play Billing stand-in: lists the products the store sells and, for
 * tests alone, makes purchase flows paid.
 */
public final class PlayStoreSetup {

    /** Empties the store: no products, no purchases, unpaid. */
    public static void reset() {
        BillingClient.catalog.clear();
        BillingClient.owned.clear();
        BillingClient.paid = false;
    }

    public static void sell(String productId, String productType, long priceAmountMicros, String currencyCode) {
        BillingClient.catalog.put(productId, new ProductDetails(productId, productType, priceAmountMicros, currencyCode));
    }

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    /** Number of purchases the user owns and has not consumed. */
    public static int ownedCount() {
        return BillingClient.owned.size();
    }

    public static boolean isAcknowledged(String productId) {
        for (Purchase purchase : BillingClient.owned) {
            if (purchase.productId.equals(productId)) return purchase.acknowledged;
        }
        return false;
    }
}
