package com.android.billingclient.api;

/* Stand-in for Google Play Billing (not served by any registry here): only the members the project calls. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
