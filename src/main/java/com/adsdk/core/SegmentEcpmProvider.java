package com.adsdk.core;

/**
 * 用户分群 通过分群来 获取 ecpm
 *
 */
public class SegmentEcpmProvider implements AdStrategy {


    @Override
    public void clearState() {

    }

    /**
     * 根据ad summary key 获取对应的 targetSegment
     * @param summary ad summary key
     */

    @Override
    public int getEcpmBySummary(String summary) {
        UserValuePreferences prefs = UserValuePreferences.getInstance();
        // The lookup key is the summary with the target segment suffix appended.
        String targetSegmentKey = summary+UserValueConstants.targetSegmentKey;
        int targetSegment = prefs.getSegmentValue(targetSegmentKey);
        AdLog.logDebugWithTag("OxUserValueManager", "getEcpmBySummary targetSegment == "+ targetSegment);
        // The stored segment value is returned as the eCPM for this summary.
        return targetSegment;
    }
}
