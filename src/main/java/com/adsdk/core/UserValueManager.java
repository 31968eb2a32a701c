/*
 * Works out the user-value segment for each ad unit and feeds the SDK's MAX segment list. Default
 * segments come from the "ox.sdk.user.value.default.segment" manifest meta-data, which
 * initFromContext loads. getSegmentByAdUnitId prefers a non-zero segment from the current
 * AdStrategy and falls back to that default. initPeriodsByFirebase copies the Ad_User_Value_*
 * remote config values into UserValuePreferences and then asks the strategy to refresh.
 */
package com.adsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.util.AppUtils;
import com.prilaren.ad.config.OxRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserValueManager {

    private static final String TAG = "OxUserValueManager";

    public volatile static UserValueManager instance;

    public static UserValueManager getInstance() {
        if (instance == null) {
            synchronized (UserValueManager.class) {
                if (instance == null) {
                    instance = new UserValueManager();
                }
            }
        }
        return instance;
    }

    public boolean initialized = false;

    public final Map segmentOverrides = new HashMap();
    /**
     * Maps each ad unit ID to its default segment; it is filled only from manifest meta-data by
     * loadDefaultSegments.
     */
    public final Map defaultSegments = new HashMap();

    /**
     * Returns 0 when the unit has no default or when its stored useDefaultSegmentKey flag is true,
     * and otherwise the mapped value, where a null entry also gives 0. It reads
     * UserValuePreferences, so that class's initialize must have run first.
     */
    public final int getDefaultSegment(String adUnitID) {
        boolean useDefault = UserValuePreferences.getInstance().getBoolean(UserValueConstants.useDefaultSegmentKey + adUnitID, false);
        if (!defaultSegments.containsKey(adUnitID) || useDefault) {
            return 0;
        }
        Integer value = (Integer) defaultSegments.get(adUnitID);
        return value != null ? value : 0;
    }

    public final void loadDefaultSegments(Context context) {
        String segment = AppUtils.getStringMeta(context, "ox.sdk.user.value.default.segment");
        if (!TextUtils.isEmpty(segment)) {
            // Single quotes become double quotes so the meta-data can be written as {'unit':'3'},
            // and each value must parse as an int. A JSON error is logged and reported, and any
            // pairs already read stay in the map.
            String jsonString = segment.replace('\'', '\"');
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = jsonObject.getString(key);
                    AdLog.logDebugWithTag(TAG, key + " -> " + value);
                    defaultSegments.put(key, Integer.parseInt(value));
                }
            } catch (JSONException e) {
                AdLog.logDebugWithTag(TAG, e.getMessage());
                AdEventUtil.logAdUserValueError(UserValuePreferences.getInstance().getOrder(), UserValuePreferences.getInstance().getFunction(), "Default Segment Error");
            }
        }
    }

    public int getSegmentByAdUnitId(String adUnitID) {
        int defaultSegment = getDefaultSegment(adUnitID);
        try {
            AdStrategy adStrategy = StrategyProvider.getInstance().getStrategy();
            if (adStrategy != null) {
                int segment = adStrategy.getSegment(adUnitID);
                AdLog.logDebugWithTag(TAG, "getSegmentByAdUnitID segment == " + segment);
                // A strategy segment of 0 means none, so the default is used: strategy 0 with
                // default 4 gives 4, while strategy 7 gives 7.
                return segment == 0 ? defaultSegment : segment;
            }
            return defaultSegment;
        } catch (Exception e) {
            // Any exception from the strategy is logged and reported as a user-value error, and
            // the default is returned.
            AdLog.logDebugWithTag(TAG, "getSegmentByAdUnitID : " + e.getMessage());
            AdEventUtil.logAdUserValueError(UserValuePreferences.getInstance().getOrder(), UserValuePreferences.getInstance().getFunction(), "Get Waterfall By Ecpm Error : " + e.getMessage());
            return defaultSegment;
        }
    }

    // For InitAppLovinSDK
    public List getSegmentsForInitSdk() {
        // Only segments above 0 are kept, one per default ad unit, so duplicates appear when units
        // share a segment; an empty default map yields an empty list.
        List segmentsList = new ArrayList();
        if (!defaultSegments.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) defaultSegments.entrySet()) {
                int segmentByAdUnitID = getSegmentByAdUnitId((String) entry.getKey());
                AdLog.logDebugWithTag(TAG, "getSegmentForInitSdk segmentByAdUnitID : " + segmentByAdUnitID);
                if (segmentByAdUnitID > 0) {
                    segmentsList.add(segmentByAdUnitID);
                }
            }
        }
        return segmentsList;
    }

    public void initPeriodsByFirebase(Context context) {
        try {
            AdLog.logDebugWithTag(TAG, "initPeriodsByFirebase context : " + context);
            if (initialized) {
                return;
            }
            // A null context skips preference setup, so the setters below write nothing unless
            // preferences were initialized earlier.
            if (context != null) {
                UserValuePreferences.getInstance().initialize(context);
            }
            String order = OxRemoteConfig.getInstance().defaultRemoteConfig().getString("Ad_User_Value_Order", "");
            String function = OxRemoteConfig.getInstance().defaultRemoteConfig().getString("Ad_User_Value_Function", "");
            double factor = OxRemoteConfig.getInstance().defaultRemoteConfig().getDouble("Ad_User_Value_Factor", 0.0);
            String durationPeriods = OxRemoteConfig.getInstance().defaultRemoteConfig().getString("Ad_User_Value_Duration", "");
            String quantityPeriods = OxRemoteConfig.getInstance().defaultRemoteConfig().getString("Ad_User_Value_Quantity", "");
            String summaryPeriods = OxRemoteConfig.getInstance().defaultRemoteConfig().getString("Ad_User_Value_Summary", "");

            AdLog.logDebugWithTag(TAG, "initPeriodsByFirebase " +
                    "Firebase Config " +
                    "[order : " + order +
                    ", function : " + function +
                    ", factor : " + factor +
                    ", durationPeriods : " + durationPeriods +
                    ", quantityPeriods : " + quantityPeriods +
                    ", summaryPeriods : " + summaryPeriods + "]");

            // String values are written only if none is stored yet, while factor is written
            // whenever it is non-zero.
            UserValuePreferences.getInstance().setOrder(order);
            UserValuePreferences.getInstance().setFunction(function);
            UserValuePreferences.getInstance().setFactor((float) factor);
            UserValuePreferences.getInstance().setDuration(durationPeriods);
            UserValuePreferences.getInstance().setQuantity(quantityPeriods);
            UserValuePreferences.getInstance().setSummary(summaryPeriods);

            // Runs only after every value is stored; an exception above skips it and is reported
            // instead.
            refreshWaterfall();
        } catch (Exception e) {
            AdLog.logDebugWithTag(TAG, "initPeriodsByFirebase : " + e.getMessage());
            AdEventUtil.logAdUserValueError(UserValuePreferences.getInstance().getOrder(), UserValuePreferences.getInstance().getFunction(), "UserValue Firebase Error : " + e.getMessage());
        }
    }

    /**
     * Needs the SDK manager's context; when that is null, neither preferences nor default segments
     * are loaded.
     */
    public void initFromContext() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context != null) {
            UserValuePreferences.getInstance().initialize(context);
            loadDefaultSegments(context);
        }
    }

    public final void refreshWaterfall() {
        AdStrategy adStrategy = StrategyProvider.getInstance().getStrategy();
        if (adStrategy != null) {
            adStrategy.refresh();
        }
    }
}
