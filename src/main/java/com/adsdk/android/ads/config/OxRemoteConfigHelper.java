/*
 * Static accessors over the shared AdConfigReader: each typed getter passes a key and a fallback
 * to the reader, and the named getters fix those keys and defaults for reload, keyword, LTV,
 * cache, timeout, consent and event settings. A few add logic of their own. Keywords are parsed
 * from a JSON array, and the GDPR style string is mapped to a GDPRTool and handed to
 * GdprConsentManager. The event level is chosen from debug mode, manifest meta-data or config in
 * that order, and event banning and memory limits compare config values with a flag mask or with
 * free memory.
 */
package com.adsdk.android.ads.config;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdConfigReader;
import com.adsdk.core.AdLog;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.GdprConsentManager;
import com.adsdk.android.ads.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OxRemoteConfigHelper {
    /**
     * Manifest meta-data name read by getEventLevel; a value of 0–3 there overrides the remote
     * "adsdk_log_level".
     */
    private static final String META_OX_SDK_EVENT_LEVEL = "ox.sdk.event.level";

    public static int getInt(@NonNull String key, int defValue) {
        return AdConfigReader.getInstance().getInt(key, defValue);
    }

    public static boolean getBool(@NonNull String key, boolean defValue) {
        return AdConfigReader.getInstance().getBoolean(key, defValue);
    }

    public static double getDouble(@NonNull String key, double defValue) {
        return AdConfigReader.getInstance().getDouble(key, defValue);
    }


    @Nullable
    public static String getRemoteString(@NonNull String key, @Nullable String defaultValue) {
        return AdConfigReader.getInstance().getString(key, defaultValue);
    }

    @Nullable
    public static String getString(@NonNull String key, String defaultValue) {
        return AdConfigReader.getInstance().getString(key, defaultValue);
    }

    public static int getReloadTime() {
        return getInt("adsdk_reload_time", 6);
    }

    @IntRange
    public static int getAllowedKeywordType() {
        return getInt("adsdk_keyword_type", 0);
    }

    /**
     * 获取 key word 数组。
     */
    @NonNull
    public static List<String> getKeywords() {
        List<String> tempList = new ArrayList<>();
        // A null default lets TextUtils.isEmpty below treat a missing key and an empty value
        // alike, both giving an empty list.
        String tempJson = getString("adsdk_keywords", null);

        if (TextUtils.isEmpty(tempJson)) {
            return tempList;
        }
        try {
            // Expects a JSON array of strings, e.g. ["game","puzzle"] gives a two-item list; a
            // value that is not an array throws and is caught below.
            JSONArray jsonArray = new JSONArray(tempJson);
            for (int i = 0; i < jsonArray.length(); i++) {

                String string = jsonArray.getString(i);

                // Empty entries are dropped, so ["a","","b"] yields [a, b].
                if (!TextUtils.isEmpty(string))
                    tempList.add(string);
            }
        } catch (Exception e) {
            // An exception ends parsing but keeps the entries already added, so the list holds
            // whatever was read before the failure.
            e.printStackTrace();
        }

        return tempList;
    }


    public static String getDisableRVIds() {
        return getString("ad_disable_rv_Ids", "");
    }

    public static String getAddRVIds() {
        return getString("ad_add_rv_Ids", "");
    }

    public static String getDisableInterIds() {
        return getString("ad_disable_inter_Ids", "");
    }

    public static String getAddInterIds() {
        return getString("ad_add_inter_Ids", "");
    }

    public static String getNative2BannerId() {
        return getString("adsdk_native_banner_id", "");
    }

    public static String getNative2InterIds() {
        return getString("adsdk_native_interstitial_id", "");
    }

    public static double getAdLtvHigh() {
        return getDouble("adsdk_ltv_high", 2.0);
    }

    public static double getAdLtvMedium() {
        return getDouble("adsdk_ltv_medium", 0.5);
    }

    public static int getCacheAdSize() {
        return getInt("adsdk_cache_ad_size", 3);
    }

    public static int getDaysOfNewUser() {
        return getInt("adsdk_days_of_new_user", 1);
    }


    public static void saveGdprTool() {
        // Matching is exact and case-sensitive: "Max" maps to MAX, "UMP" to GOOGLE_UMP, and
        // anything else, including the empty default, leaves gdpr null.
        String gdpr_style = getRemoteString("adsdk_gdpr_style", "");
        GDPRTool gdpr = null;
        if ("Max".equals(gdpr_style)) {
            gdpr = GDPRTool.MAX;
        } else if ("UMP".equals(gdpr_style)) {
            gdpr = GDPRTool.GOOGLE_UMP;
        }

        AdLog.logDebug("Save gdpr tool:" + (gdpr == null ? "null" : gdpr.name()));

        // A null tool is passed on as well, so an unset or unknown style is still saved.
        GdprConsentManager.INSTANCE.saveGdprTool(gdpr);
    }

    public static int getEventLevel(){
        // Debug mode reports the highest level, 3, without reading meta-data or config.
        if (OxAdSdkManager.getInstance().isDebugEnabled()){
            return 3;
        }
        try {
            // If reading the meta-data throws, the catch below lets control fall through to the
            // remote value.
            int eventLevel=AppUtils.getIntMeta(OxAdSdkManager.getInstance().getContext(), META_OX_SDK_EVENT_LEVEL);
            AdLog.logDebug("ox.sdk.event.level : "+eventLevel);
            // Only 0–3 are accepted from the manifest; e.g. 5 is ignored and the config decides.
            if (eventLevel==0||eventLevel==1||eventLevel==2||eventLevel==3){
                AdLog.logDebug("return : "+eventLevel);
                return eventLevel;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        // Fallback when debug is off and meta-data gives no usable level; defaults to 0.
        return getInt("adsdk_log_level", 0);
    }

    /**
     * 被拦截事件的广告格式位掩码。0：不拦截，所有的事件都上报。
     */
    private static int getEventsBannedAdFormats() {
        return getInt("adsdk_events_banned_ad_formats", 0);
    }

    /**
     * 是否禁用事件上报。
     *
     * @param flag 广告格式标志位
     */
    public static boolean isEventsBanned(int flag) {
        // The config is a bit mask of ad formats; a value of 0 or below bans nothing.
        int bannerConfig = getEventsBannedAdFormats();
        boolean result = false;
        if (bannerConfig > 0) {
            int tempFlag = bannerConfig & flag;
            // Every bit of flag must be set in the config: with config 6, flag 2 gives 6&2=2 and
            // is banned, flag 3 gives 2 and is not; flag 0 counts as banned whenever the config is
            // positive.
            result = tempFlag == flag;
        }
        return result;
    }

    public static int getIsExploredIsDeleteCache() {
        return getInt("adsdk_max_dynamic_is_delete_cache", 0);
    }

    /**
     * 获取各广告格式的内存限制
     */
    private static int getMemoryLimit(String admobAdType) {
        // Any other format name keeps this key, which none of the four cases use, so its limit
        // comes from that key or -1.
        String configKey = "meaningless_place_holder";
        switch (admobAdType) {
            case "rewarded":
                configKey = "adsdk_memory_limit_rewarded";
                break;
            case "interstitial":
                configKey = "adsdk_memory_limit_inter";
                break;
            case "banner":
                configKey = "adsdk_memory_limit_banner";
                break;
            case "mrec":
                configKey = "adsdk_memory_limit_mrec";
                break;
        }
        // -1 when the key is unset, which isMemoryLimitReached reads as no limit.
        return getInt(configKey, -1);
    }


    /**
     * 是否到达剩余内存
     */
    public static boolean isMemoryLimitReached(String admobAdType) {
        int limit = getMemoryLimit(admobAdType);
        //min = -1 means always allow operation.
        if (limit < 0) {
            return false;
        }

        int freeSpace = AppUtils.getAvailableMemory();
        // The limit is compared with AppUtils.getAvailableMemory in whatever unit that returns, so
        // config values must use the same unit; e.g. limit 200 with 150 free gives true.
        boolean result = freeSpace < limit;
        return result;
    }


    public static String getDisableReload() {
        return getString("adsdk_disable_failed_reload", "");
    }

    /**
     * Unlike the other getters, the caller supplies the fallback.
     */
    public static int getParallelTasks(int default_value) {
        return getInt("config_prilaren_parallel", default_value);
    }

    public static int getTimeoutMill() {
        // The config holds seconds; the default 60 becomes 60000 ms, and 5 becomes 5000.
        return getInt("adsdk_timeout_seconds", 60) * 1000;
    }
    public static int getDepthUserLevel(){
        return getInt("DepthUserLevel",400);
    }
    /**
     * 地域设置
     */
    public static int getGeoConsent() {
        return getInt("adsdk_geo_consent", 0);
    }

    public static String getIsExploredCacheModel() {
        return getString("adsdk_max_dynamic_cache_model", "High");
    }

    /**
     * 获取探索广告的配置
     */
    public static String getExploredConfig(String eventName) {
        // Method calls bind before +, so only eventName is stripped of brackets, commas and
        // spaces: "[a, b]" gives key "adsdk_multicall_dynamic_ab"; trim then only drops other
        // leading or trailing whitespace such as tabs.
        String originalName = "adsdk_multicall_dynamic_" + eventName
                .replace("[", "")
                .replace("]", "")
                .replace(",", "")
                .replace(" ", "").trim();
        // Empty string when the key is not configured.
        String value = getString(originalName, "");
        return value;
    }

    public static String getDisableCloseReload() {
        return getString("adsdk_disable_close_reload", "");
    }
    /**
     * uac 设置
     */
    public static String getUacCampaign() {
        return getString("adsdk_uac_campaign", "default_campaign");
    }
}
