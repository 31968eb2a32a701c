package com.applovin.impl.mediation;

import com.applovin.mediation.MaxReward;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public class MaxRewardImpl extends MaxReward {
    private MaxRewardImpl(int amount, String label) {
        super(label, amount);
    }

    public static MaxReward create(int amount, String label) {
        return new MaxRewardImpl(amount, label);
    }
}
