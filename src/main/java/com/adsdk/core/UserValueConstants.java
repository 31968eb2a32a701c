/*
 * Non-final static keys and a default number; targetSegmentKey is appended to an order name for
 * segment lookups.
 */
package com.adsdk.core;

public abstract class UserValueConstants {

    public static String targetSegmentKey = "uv_target_segment";

    public static String useDefaultSegmentKey = "is_use_def_seg";

    public static int defaultValue = 120;
}
