package com.welsalin.iap;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * A purchase waiting for the verifier: stored as JSON while it waits, and posted as that JSON.
 * Two pending purchases are equal when they name the same product and purchase token.
 */
public class PendingPurchase {

    private final String productId;
    private final String purchaseToken;

    public PendingPurchase(JSONObject json) throws JSONException {
        productId = json.getString("productId");
        purchaseToken = json.getString("purchaseToken");
    }

    public PendingPurchase(Purchase purchase) {
        productId = purchase.getProducts().get(0);
        purchaseToken = purchase.getPurchaseToken();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("purchaseToken", purchaseToken);
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PendingPurchase)) return false;
        PendingPurchase other = (PendingPurchase) o;
        return productId.equals(other.productId) && purchaseToken.equals(other.purchaseToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productId, purchaseToken);
    }
}
