/*
 * AdStrategy with no setup step whose getEcpm returns the segment value stored under the order
 * followed by the target-segment key.
 */
package com.adsdk.core;

public class QuantityUserValueStrategy implements AdStrategy {

    @Override
    public void init() {
        // do nothing
    }

    @Override
    public int getEcpm(String order) {
        int defaultSegment = UserValuePreferences.getInstance().getSegmentValue(order + UserValueConstants.targetSegmentKey);
        AdLog.logDebugWithTag("OxUserValueManager", "getEcpmByQuantity targetSegment == " + defaultSegment);
        return defaultSegment;
    }
}
