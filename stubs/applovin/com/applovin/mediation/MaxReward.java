package com.applovin.mediation;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public class MaxReward {
    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
