package com.adsdk.core;

/**
 * A user-value strategy (summary, quantity or duration, see StrategyProvider): maps the stored
 * user-value order to the segment used when loading ads. Each strategy overrides what it keeps.
 */
public interface AdStrategy {

    default void init() {
    }

    default void clearState() {
    }

    /**
     * Drops any state and starts over, after the remote user-value settings change.
     */
    default void refresh() {
        clearState();
        init();
    }

    default int getEcpm(String order) {
        return 0;
    }

    default int getEcpmBySummary(String summary) {
        return 0;
    }

    /**
     * The segment for an ad unit: the strategy's value for the stored order; 0 means none.
     */
    default int getSegment(String adUnitId) {
        String order = UserValuePreferences.getInstance().getOrder();
        int ecpm = getEcpm(order);
        return ecpm != 0 ? ecpm : getEcpmBySummary(order);
    }
}
