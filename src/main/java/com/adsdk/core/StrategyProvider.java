/*
 * Lazily creates one shared provider, which picks an ad strategy from the stored order preference
 * on first use and then keeps returning that strategy.
 */
package com.adsdk.core;

public class StrategyProvider {
    public AdStrategy strategy = null;

    public static StrategyProvider instance;

    public static synchronized StrategyProvider getInstance() {
        if (instance == null) {
            instance = new StrategyProvider();
        }
        return instance;
    }

    /**
     * Only a recognized order value is cached; for any other value this returns null and the
     * preference is read again on the next call.
     */
    public AdStrategy getStrategy() {
        if (strategy != null) {
            return strategy;
        }
        String strategyType = UserValuePreferences.getInstance().getOrder();
        switch (strategyType) {
            case "summary":
                strategy = new SegmentEcpmProvider();
                break;
            case "quantity":
                strategy = new QuantityUserValueStrategy();
                break;
            case "duration":
                strategy = new DurationUserValueStrategy();
                break;
        }
        return strategy;
    }
}
