/*
 * Keeps the user-value settings (order, order version, function, factor, first-init time, and the
 * duration, quantity and summary period strings) in memory and in the "ox_user_value_key_values"
 * SharedPreferences file. initialize loads the saved values once and records the first-init time,
 * and the setters write to both copies. Segment lookups check an in-memory map, then a cache of
 * preference reads, then the preferences themselves, with 0 as the missing value.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UserValuePreferences {
    private static final String TAG = "OxUserValueManager";
    private static final String KEY_ORDER = "uv_order";
    private static final String KEY_ORDER_VERSION = "uv_order_version";
    private static final String KEY_FUNCTION = "uv_function";
    private static final String KEY_FACTOR = "uv_factor";
    private static final String KEY_FIRST_INIT_TIME = "first_init";
    private static final String KEY_DURATION = "uv_duration";
    private static final String KEY_QUANTITY = "uv_quantity";
    private static final String KEY_SUMMARY = "uv_summary";
    /**
     * Segment returned when nothing is stored for a key.
     */
    private static final int SEGMENT_ORIGIN = 0;

    public volatile static UserValuePreferences instance;

    public boolean initialized;
    public SharedPreferences preferences;
    public long firstInitTime = 0;
    /**
     * Checked first by getSegmentValue; nothing in this class writes to it.
     */
    public final Map memorySegments = new HashMap();
    public String order;
    public String orderVersion;
    public String function;
    /**
     * Factor defaults to 1 both before loading and when nothing was saved.
     */
    public float factor = 1;
    public String duration;
    public String quantity;
    public String summary;
    public final Map adUnitSegments = new HashMap();
    public final Map prefSegments = new HashMap();

    public static UserValuePreferences getInstance() {
        if (instance == null) {
            synchronized (UserValuePreferences.class) {
                if (instance == null) {
                    instance = new UserValuePreferences();
                }
            }
        }
        return instance;
    }

    public final void loadFromPreferences() {
        this.order = preferences.getString(KEY_ORDER, "");
        this.orderVersion = preferences.getString(KEY_ORDER_VERSION, "");
        this.function = preferences.getString(KEY_FUNCTION, "");
        this.factor = preferences.getFloat(KEY_FACTOR, 1);
        this.firstInitTime = preferences.getLong(KEY_FIRST_INIT_TIME, 0);
        this.duration = preferences.getString(KEY_DURATION, "");
        this.quantity = preferences.getString(KEY_QUANTITY, "");
        this.summary = preferences.getString(KEY_SUMMARY, "");
    }

    /**
     * Synchronized so concurrent callers load only once; later calls just log and return.
     */
    public synchronized void initialize(Context context) {
        AdLog.logDebugWithTag(TAG, "OxUserValuePreferenceManager initialize");
        if (initialized) {
            return;
        }
        this.preferences = context.getSharedPreferences("ox_user_value_key_values", 0);
        // Loading must come before setFirstInitTime so a saved time is seen and not overwritten;
        // only the very first launch records one.
        loadFromPreferences();
        setFirstInitTime(System.currentTimeMillis());
        initialized = true;
    }

    /**
     * Reads an ad unit's segment from preferences once and caches it, including the 0 default, so
     * later changes to the file are not seen through this cache. It needs preferences to be set by
     * initialize.
     */
    public int getPrefSegment(String adUnitId) {
        int value;
        if (prefSegments.containsKey(adUnitId)) {
            Integer integer = (Integer) prefSegments.get(adUnitId);
            value = integer != null ? integer : SEGMENT_ORIGIN;
        } else {
            value = preferences.getInt(adUnitId, SEGMENT_ORIGIN);
            prefSegments.put(adUnitId, value);
        }
        return value;
    }

    public boolean getBoolean(String str, boolean bool) {
        return preferences.getBoolean(str, bool);
    }

    public int getSegmentValue(String sdkKey) {
        // Looks in memorySegments first and then the preference cache; a null value in memory
        // gives 0.
        if (memorySegments.containsKey(sdkKey)) {
            Integer integer = (Integer) memorySegments.get(sdkKey);
            return integer == null ? SEGMENT_ORIGIN : integer;
        }
        return getPrefSegment(sdkKey);
    }

    public String getOrder() {
        return order;
    }

    public String getDuration() {
        return duration;
    }

    public String getFunction() {
        return function;
    }

    public long getFirstInitTime() {
        return firstInitTime;
    }

    public String getOrderVersion() {
        return orderVersion;
    }

    public void setFirstInitTime(long time) {
        // Writes only when no time is stored yet (0) and preferences exist; for example, a saved
        // 1000 stays 1000 even when called with 2000.
        if (firstInitTime == time) {
            return;
        }
        if (preferences != null && firstInitTime == 0) {
            firstInitTime = time;
            preferences.edit().putLong(KEY_FIRST_INIT_TIME, time).apply();
        }
    }

    public void setDuration(String str) {
        // The first non-empty value wins: once duration is set, later calls change nothing.
        if (preferences != null && TextUtils.isEmpty(duration) && !TextUtils.isEmpty(str)) {
            this.duration = str;
            preferences.edit().putString(KEY_DURATION, str).apply();
        }
    }

    public void setFactor(float factor) {
        // Zero is ignored, so the 0.0 default from remote config keeps the old factor, while any
        // other value overwrites it.
        if (preferences != null && factor != 0) {
            this.factor = factor;
            preferences.edit().putFloat(KEY_FACTOR, this.factor).apply();
        }
    }

    public void setFunction(String str) {
        if (preferences != null && TextUtils.isEmpty(function) && !TextUtils.isEmpty(str)) {
            this.function = str;
            preferences.edit().putString(KEY_FUNCTION, str).apply();
        }
    }

    public void setOrder(String str) {
        if (preferences != null && TextUtils.isEmpty(order) && !TextUtils.isEmpty(str)) {
            // Expects "version:order": for "2:abc" the version is "2" and the order "abc", while a
            // value with no colon, or more than one, is ignored. Like the other string setters, it
            // writes only while no order is stored.
            String[] split = str.split(":");
            if (split.length != 2) {
                return;
            }
            this.orderVersion = split[0];
            this.order = split[1];
            preferences.edit().putString(KEY_ORDER_VERSION, split[0]).apply();
            preferences.edit().putString(KEY_ORDER, split[1]).apply();
        }
    }

    public void setQuantity(String str) {
        if (preferences != null && TextUtils.isEmpty(quantity) && !TextUtils.isEmpty(str)) {
            this.quantity = str;
            preferences.edit().putString(KEY_QUANTITY, str).apply();
        }
    }

    public void setSummary(String str) {
        if (preferences != null && TextUtils.isEmpty(summary) && !TextUtils.isEmpty(str)) {
            this.summary = str;
            preferences.edit().putString(KEY_SUMMARY, str).apply();
        }
    }
}
