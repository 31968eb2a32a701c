package com.android.billingclient.api;

import java.util.List;

/* Stand-in for Google Play Billing (not served by any registry here): only the members the project calls. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails);
}
