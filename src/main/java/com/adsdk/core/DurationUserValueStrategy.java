/*
 * Decides, from the days since the first recorded init, whether today falls on one of the
 * configured duration checkpoints. init reads the first init time and the comma-separated duration
 * string from UserValuePreferences, then applyPeriods sets period and targetPeriod and its result
 * becomes reached. getEcpm does not use these fields; it returns the segment value stored under
 * the order's target-segment key.
 */
package com.adsdk.core;

import com.adsdk.android.ads.events.AdEventUtil;

import java.util.Arrays;
import java.util.regex.Pattern;

public class DurationUserValueStrategy implements AdStrategy {
    /**
     * Interval in days that applies at the current day count; -1 until applyPeriods sets it, 0
     * when the count falls before the first checkpoint.
     */
    public int period = -1;
    /**
     * Checkpoint day the current count maps to, e.g. 14 for day 15 with a single period of 7.
     */
    public int targetPeriod = 0;
    public final String durationKey = "duration";
    public long startTime;

    /**
     * True only when applyPeriods found today exactly on a checkpoint; false for invalid input as
     * well.
     */
    public boolean reached;

    /**
     * 初始化
     */
    @Override
    public void init() {
        startTime = System.currentTimeMillis();
        int daysBetween = CommonUtils.daysBetween(UserValuePreferences.getInstance().getFirstInitTime(), startTime);
        AdLog.logDebugWithTag("OxUserValueManager", "initDuration daysBetween == " + daysBetween);

        String valuePeriods = UserValuePreferences.getInstance().getDuration();
        AdLog.logDebugWithTag("OxUserValueManager", "initDuration Periods == " + valuePeriods);

        reached = applyPeriods(daysBetween, valuePeriods);

        AdLog.logDebugWithTag("OxUserValueManager", "initDuration period == " + period + ", targetDurationPeriod == " + targetPeriod);
    }


    /**
     * Returns false and leaves period and targetPeriod untouched when the string fails validation;
     * otherwise it sets both and returns whether daysBetween is a checkpoint. With several
     * entries, all but the last are checkpoint days and the last is the repeat interval after
     * them.
     */
    public final boolean applyPeriods(int daysBetween, String valuePeriods) {
        // regex expression
        // Must be a positive integer
        // Element must be greater than 0 and must not contain a leading "0"
        // It can be a single element or an element separated by ","
        Pattern pattern = Pattern.compile("^(?!.*,\\b0+\\b)[1-9]\\d*(?:,[1-9]\\d*)*$");
        // Accepts only positive integers without leading zeros, separated by single commas, e.g.
        // 1,3,7,30; 0, 01, empty text or spaces all fail and are reported as a user-value error.
        if (!pattern.matcher(valuePeriods).matches()) {
            AdEventUtil.logAdUserValueError(UserValuePreferences.getInstance().getOrder(), UserValuePreferences.getInstance().getFunction(), "valuePeriods Error : " + valuePeriods);
            AdLog.logWarningWithTag("OxUserValueManager", "initDuration valuePeriods REGEX error");
            return false;
        }
        int[] periods = CommonUtils.parseIntList(valuePeriods);
        if (periods.length == 0 || (periods.length == 1 && periods[0] == 0)) {
            AdEventUtil.logAdUserValueError(UserValuePreferences.getInstance().getOrder(), UserValuePreferences.getInstance().getFunction(), "valuePeriods Error : " + valuePeriods);
            AdLog.logWarningWithTag("OxUserValueManager", "initDuration valuePeriods periods length is zero or period length is one and the value is 0");
            return false;
        }

        // A single entry repeats from day 0, and day 0 always uses the first entry: with 7 and day
        // 15, targetPeriod is 14 and the result false; day 21 gives 21 and true; day 0 gives 0 and
        // true.
        if (periods.length == 1 || daysBetween == 0) {
            period = periods[0];
            targetPeriod = daysBetween / period * period;
            return daysBetween % period == 0;
        } else {
            // mainPeriods drops the last entry, e.g. 1,3,7,30 gives checkpoints 1,3,7 with 30 as
            // the interval after 7.
            int[] mainPeriods = Arrays.copyOfRange(periods, 0, periods.length - 1);
            int index = CommonUtils.indexOf(mainPeriods, daysBetween);
            // A negative index is handled as a day that is not itself a checkpoint.
            if (index < 0) {
                // 非枚举值
                int middle = periods[periods.length - 2];
                int start = periods[0];
                // Past the last checkpoint the last entry repeats from it: with 1,3,7,30 and day
                // 40, diff is 33, targetPeriod 7+30=37 and the result false; day 37 gives diff 30
                // and true.
                if (daysBetween > middle) {
                    int end = periods[periods.length - 1];
                    period = end;
                    int diff = daysBetween - middle;
                    targetPeriod = middle + diff / end * end;
                    return diff % end == 0;
                } else if (daysBetween < start) {
                    period = 0;
                    targetPeriod = 0;
                    return false;
                } else {
                    // Between checkpoints, the entry at the returned index becomes targetPeriod
                    // and its gap to the previous entry the period; reading index-1 requires that
                    // index to be at least 1. If it returns 2 for day 5 with 1,3,7, the result is
                    // period 4 and targetPeriod 7.
                    int adjacentGreaterIndex = CommonUtils.searchSortedIndex(mainPeriods, daysBetween);
                    int adjacentGreater = mainPeriods[adjacentGreaterIndex];
                    period = adjacentGreater - mainPeriods[adjacentGreaterIndex - 1];
                    targetPeriod = adjacentGreater;
                    return false;
                }
            } else if (index < mainPeriods.length - 1) {
                // Here daysBetween is a checkpoint other than the last; period is the entry itself
                // when the index is 0 or there are only two entries, otherwise its gap to the
                // previous entry, and the day counts as a hit.
                int adjacentGreaterIndex = CommonUtils.searchSortedIndex(mainPeriods, daysBetween);
                if (adjacentGreaterIndex == 0 || periods.length == 2) {
                    period = periods[adjacentGreaterIndex];
                } else {
                    period = periods[adjacentGreaterIndex] - periods[adjacentGreaterIndex - 1];
                }
                targetPeriod = mainPeriods[adjacentGreaterIndex];
                return true;
            } else {
                // Exactly on the last checkpoint the repeat interval becomes the period, e.g.
                // 1,3,7,30 at day 7 gives period 30, targetPeriod 7 and true.
                period = periods[periods.length - 1];
                targetPeriod = mainPeriods[mainPeriods.length - 1];
                return true;
            }
        }
    }

    /**
     * Ignores reached and period; the segment value for order plus
     * UserValueConstants.targetSegmentKey is returned as-is.
     */
    @Override
    public int getEcpm(String order) {
        int defaultSegment = UserValuePreferences.getInstance().getSegmentValue(order + UserValueConstants.targetSegmentKey);
        AdLog.logDebugWithTag("OxUserValueManager", "getEcpmByDuration targetSegment == " + defaultSegment);
        return defaultSegment;
    }
}
