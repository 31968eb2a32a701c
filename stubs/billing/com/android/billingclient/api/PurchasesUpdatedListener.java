package com.android.billingclient.api;

import java.util.List;

/* Stand-in for Google Play Billing (not served by any registry here): only the members the project calls. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
