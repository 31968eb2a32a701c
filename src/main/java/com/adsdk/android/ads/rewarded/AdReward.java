package com.adsdk.android.ads.rewarded;

/**
 * The reward a user earned from a rewarded ad.
 */
public class AdReward {
    private String label;
    private int amount;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
