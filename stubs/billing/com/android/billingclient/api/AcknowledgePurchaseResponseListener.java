package com.android.billingclient.api;

/* Stand-in for Google Play Billing (not served by any registry here): only the members the project calls. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
