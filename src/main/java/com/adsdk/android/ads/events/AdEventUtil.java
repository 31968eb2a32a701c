package com.adsdk.android.ads.events;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.core.LtvTracker;
import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdValue;

/**
 * Where the SDK's events go: each tracked event reaches Firebase and the app's AdEventCallback.
 */
public class AdEventUtil {

    /**
     * How often event {@code eventIndex} is to be reported, from remote config
     * ("adsdk_event_frequency_" + index); 0 when unset.
     */
    public static int getFrequencyOfEvent(int eventIndex) {
        return OxRemoteConfigHelper.getInt("adsdk_event_frequency_" + eventIndex, 0);
    }

    /**
     * An SDK event: sent to Firebase, to ThinkingData (when the app turned it on) and to the app's
     * callback.
     */
    public static void trackAdEvent(@NonNull String eventName, @Nullable Bundle params) {
        OxFirebaseEventTracker.getInstance().trackEvent(eventName, params);
        OxTAEventTracker.getInstance().trackEvent(eventName, params);
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback != null) {
            callback.onTrackEvent(eventName, params);
        }
    }

    /**
     * The app's own event: sent to Firebase with the user properties, to Adjust (as its
     * "event_type" says), to Facebook, to ThinkingData (when the app turned it on) and to the app's
     * callback.
     */
    public static void trackClientEvent(@NonNull String eventName, @Nullable Bundle params) {
        OxFirebaseEventTracker.getInstance().logEventWithUserProperties(eventName, params);
        OxAdjustEventTracker.getInstance().trackEvent(eventName, params);
        OxFBEventTracker.getInstance().trackEvent(eventName, params);
        OxTAEventTracker.getInstance().trackEvent(eventName, params);
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback != null) {
            callback.onTrackEvent(eventName, params);
        }
    }

    /**
     * The platform finished starting after {@code duration} ms.
     */
    public static void trackInitSdkEvent(Context context, long duration, boolean isWebViewInstalled) {
        Bundle params = new Bundle();
        params.putLong("duration", duration);
        params.putBoolean("webview_installed", isWebViewInstalled);
        params.putInt("mediation", OxAdSdkManager.getInstance().getMediationPlatform(context));
        trackAdEvent("adsdk_init", params);
    }

    public static void logAdUserValueError(String order, String function, String message) {
        Bundle params = new Bundle();
        params.putString("order", order);
        params.putString("function", function);
        params.putString("error_msg", message);
        trackAdEvent("adsdk_user_value_error", params);
    }

    public static void trackGetInstallDaysErrorLog(String message) {
        Bundle params = new Bundle();
        params.putString("error_msg", message);
        trackAdEvent("adsdk_install_days_error", params);
    }

    /**
     * A MAX impression's revenue: logged as in logImpressionRevenue, then handed to the discovery
     * plugin.
     */
    public static void logMaxImpressionRevenue(MaxAd ad, String placement, long loadTag, long showTag) {
        OxDiscoveryEventTracker.getInstance().logMaxImpressionRevenue(logImpressionRevenue("Max", "AppLovin", ad.getAdUnitId(),
                ad.getFormat() == null ? null : ad.getFormat().toString(), ad.getNetworkName(), ad.getRevenue(), "USD", placement));
    }

    /**
     * An AdMob paid event: the value in micros of its currency, handled as in logMaxImpressionRevenue.
     */
    public static void logAdmobImpressionRevenue(String adUnitId, String adFormat, String adapterName, AdValue adValue,
                                                 String placement, long loadTag, long showTag) {
        OxDiscoveryEventTracker.getInstance().logAdmobImpressionRevenue(logImpressionRevenue("Admob", "AdMob", adUnitId, adFormat,
                adapterName, adValue.getValueMicros() / 1_000_000.0, adValue.getCurrencyCode(), placement));
    }

    /**
     * Adds the revenue to the LTV, counts the ad unit's impressions in Crashlytics and sends
     * "Ad_Impression_Revenue" as an SDK event (Firebase, which also logs ad_impression, ThinkingData,
     * the app's callback), to Facebook, and to Adjust as its token's event and as ad revenue.
     * Returns the event's parameters for the discovery plugin.
     */
    private static Bundle logImpressionRevenue(String mediation, String platform, String adUnitId, String adFormat,
                                               String networkName, double revenue, String currency, String placement) {
        LtvTracker.addLtv(revenue);
        OxFirebaseCrashlyticsManager.getInstance().setAdUnitAdsMap(adUnitId);
        Bundle params = new Bundle();
        params.putString("ad_platform", platform);
        params.putString("adUnitIdentifier", adUnitId);
        params.putString("adformat", adFormat);
        params.putString("networkName", networkName);
        params.putString("placement", placement);
        params.putDouble("revenue", revenue);
        params.putString("currency", currency);
        params.putString("mediation", mediation);
        // 3: Adjust tracks the event with the app's token, then the ad revenue (OxAdjustPlugin).
        params.putInt("event_type", 3);
        trackAdEvent("Ad_Impression_Revenue", params);
        OxFBEventTracker.getInstance().trackEvent("Ad_Impression_Revenue", params);
        OxAdjustEventTracker.getInstance().trackEvent("Ad_Impression_Revenue", params);
        return params;
    }

    /**
     * Sends an SDK event whose parameters are given as key, value pairs; null values are left out.
     */
    private static void track(String eventName, Object... keyValues) {
        Bundle params = new Bundle();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Integer) {
                params.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                params.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                params.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                params.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                params.putString(key, value.toString());
            }
        }
        trackAdEvent(eventName, params);
    }

    public static void trackAdAdapterRequestEvent(String adFormat, String adUnitId, String placement, int layer, long tag) {
        track("adsdk_adapter_request", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "layer", layer, "tag", tag);
    }

    public static void trackAdAdapterRequestEvent(String adFormat, String adUnitId, String placement, int layer, long tag, String floorPrice, double ratio) {
        track("adsdk_adapter_request", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "layer", layer, "tag", tag, "floor_price", floorPrice, "ratio", ratio);
    }

    public static void trackAdAdapterLoadedEvent(String adFormat, String adUnitId, String placement, long duration, String size, String networkName, String waterfallName, int waterfallRank, long latencyMillis, String creativeId, double revenue, long tag) {
        track("adsdk_adapter_loaded", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "duration", duration, "size", size, "network_name", networkName, "waterfall_name", waterfallName, "waterfall_rank", waterfallRank, "latency_millis", latencyMillis, "creative_id", creativeId, "revenue", revenue, "tag", tag);
    }

    public static void trackAdAdapterLoadedEvent(String adFormat, String adUnitId, String placement, long duration, String size, String networkName, String waterfallName, int waterfallRank, long latencyMillis, String creativeId, double revenue, long tag, String floorPrice) {
        track("adsdk_adapter_loaded", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "duration", duration, "size", size, "network_name", networkName, "waterfall_name", waterfallName, "waterfall_rank", waterfallRank, "latency_millis", latencyMillis, "creative_id", creativeId, "revenue", revenue, "tag", tag, "floor_price", floorPrice);
    }

    public static void trackAdAdapterLoadFailedEvent(String adFormat, String adUnitId, String placement, String message, long duration, long tag) {
        track("adsdk_adapter_load_failed", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "message", message, "duration", duration, "tag", tag);
    }

    public static void trackAdAdapterImpressionEvent(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int waterfallRank, long latencyMillis, String creativeId, double revenue, long loadTag, long showTag) {
        track("adsdk_adapter_impression", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "size", size, "network_name", networkName, "waterfall_name", waterfallName, "waterfall_rank", waterfallRank, "latency_millis", latencyMillis, "creative_id", creativeId, "revenue", revenue, "load_tag", loadTag, "show_tag", showTag);
    }

    public static void trackAdAdapterShowFailedEvent(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int waterfallRank, String creativeId, String message, long duration, long loadTag, long showTag) {
        track("adsdk_adapter_show_failed", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "size", size, "network_name", networkName, "waterfall_name", waterfallName, "waterfall_rank", waterfallRank, "creative_id", creativeId, "message", message, "duration", duration, "load_tag", loadTag, "show_tag", showTag);
    }

    public static void trackAdAdapterCloseEvent(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int waterfallRank, long latencyMillis, String creativeId, double revenue, long showDuration, long loadTag, long showTag) {
        track("adsdk_adapter_close", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "size", size, "network_name", networkName, "waterfall_name", waterfallName, "waterfall_rank", waterfallRank, "latency_millis", latencyMillis, "creative_id", creativeId, "revenue", revenue, "show_duration", showDuration, "load_tag", loadTag, "show_tag", showTag);
    }

    public static void trackAdAdapterClickEvent(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int waterfallRank, String creativeId, double revenue, long loadTag, long showTag) {
        track("adsdk_adapter_click", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "size", size, "network_name", networkName, "waterfall_name", waterfallName, "waterfall_rank", waterfallRank, "creative_id", creativeId, "revenue", revenue, "load_tag", loadTag, "show_tag", showTag);
    }

    public static void trackAdAdapterGottenCredit(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int waterfallRank, String creativeId, double revenue, long loadTag, long showTag) {
        track("adsdk_adapter_gotten_credit", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "size", size, "network_name", networkName, "waterfall_name", waterfallName, "waterfall_rank", waterfallRank, "creative_id", creativeId, "revenue", revenue, "load_tag", loadTag, "show_tag", showTag);
    }

    public static void trackAdRequestEvent(String adFormat, String adUnitName, String placement, long tag) {
        track("adsdk_ad_request", "ad_format", adFormat, "ad_unit_name", adUnitName, "placement", placement, "tag", tag);
    }

    public static void trackAdRequestEvent(String adFormat, String adUnitName, String placement, int layers, long tag, String adStatus, boolean isReload) {
        track("adsdk_ad_request", "ad_format", adFormat, "ad_unit_name", adUnitName, "placement", placement, "layers", layers, "tag", tag, "ad_status", adStatus, "is_reload", isReload);
    }

    public static void trackAdLoadedEvent(String adFormat, String adUnitName, String adUnitId, long duration, String placement, String networkName, String waterfallName, int waterfallRank, long latencyMillis, String creativeId, double revenue, long tag) {
        track("adsdk_ad_loaded", "ad_format", adFormat, "ad_unit_name", adUnitName, "ad_unit_id", adUnitId, "duration", duration, "placement", placement, "network_name", networkName, "waterfall_name", waterfallName, "waterfall_rank", waterfallRank, "latency_millis", latencyMillis, "creative_id", creativeId, "revenue", revenue, "tag", tag);
    }

    public static void trackAdLoadFailedEvent(String adFormat, String adUnitName, String adUnitId, String message, long duration, long tag) {
        track("adsdk_ad_load_failed", "ad_format", adFormat, "ad_unit_name", adUnitName, "ad_unit_id", adUnitId, "message", message, "duration", duration, "tag", tag);
    }

    public static void trackAdImpressionEvent(String adFormat, String adUnitName, String adUnitId, String placement, String networkName, String waterfallName, int waterfallRank, long latencyMillis, String creativeId, double revenue, long tag) {
        track("adsdk_ad_impression", "ad_format", adFormat, "ad_unit_name", adUnitName, "ad_unit_id", adUnitId, "placement", placement, "network_name", networkName, "waterfall_name", waterfallName, "waterfall_rank", waterfallRank, "latency_millis", latencyMillis, "creative_id", creativeId, "revenue", revenue, "tag", tag);
    }

    public static void trackAdCloseEvent(String adFormat, String adUnitName, String adUnitId, String placement, String networkName, String waterfallName, int waterfallRank, long latencyMillis, String creativeId, double revenue, long showDuration, long tag) {
        track("adsdk_ad_close", "ad_format", adFormat, "ad_unit_name", adUnitName, "ad_unit_id", adUnitId, "placement", placement, "network_name", networkName, "waterfall_name", waterfallName, "waterfall_rank", waterfallRank, "latency_millis", latencyMillis, "creative_id", creativeId, "revenue", revenue, "show_duration", showDuration, "tag", tag);
    }

    public static void trackAdClickEvent(String adFormat, String adUnitName, String adUnitId, String placement, String networkName, String waterfallName, int waterfallRank, String creativeId, double revenue, long tag) {
        track("adsdk_ad_click", "ad_format", adFormat, "ad_unit_name", adUnitName, "ad_unit_id", adUnitId, "placement", placement, "network_name", networkName, "waterfall_name", waterfallName, "waterfall_rank", waterfallRank, "creative_id", creativeId, "revenue", revenue, "tag", tag);
    }

    public static void trackAdShowFailedEvent(String adFormat, String adUnitName, String adUnitId, String placement, String networkName, String waterfallName, int waterfallRank, String creativeId, String message, long duration, long tag) {
        track("adsdk_ad_show_failed", "ad_format", adFormat, "ad_unit_name", adUnitName, "ad_unit_id", adUnitId, "placement", placement, "network_name", networkName, "waterfall_name", waterfallName, "waterfall_rank", waterfallRank, "creative_id", creativeId, "message", message, "duration", duration, "tag", tag);
    }

    public static void trackAdGottenCredit(String adFormat, String adUnitName, String placement, String size, String networkName, String adUnitId, int waterfallRank, String creativeId, double revenue, long tag) {
        track("adsdk_ad_gotten_credit", "ad_format", adFormat, "ad_unit_name", adUnitName, "placement", placement, "size", size, "network_name", networkName, "ad_unit_id", adUnitId, "waterfall_rank", waterfallRank, "creative_id", creativeId, "revenue", revenue, "tag", tag);
    }

    public static void trackAdShowEvent(String adFormat, String adUnitName, String placement, String message, long sinceLastFailure, boolean isReady, long tag, String errorCode) {
        track("adsdk_ad_show", "ad_format", adFormat, "ad_unit_name", adUnitName, "placement", placement, "message", message, "since_last_failure", sinceLastFailure, "is_ready", isReady, "tag", tag, "error_code", errorCode);
    }

    public static void trackAdShowEvent(String adFormat, String adUnitName, String placement, String scene, String adStatus, String errorCode, boolean isRetry, long sinceLastFailure, boolean isReady, long tag, String lastErrorCode) {
        track("adsdk_ad_show", "ad_format", adFormat, "ad_unit_name", adUnitName, "placement", placement, "scene", scene, "ad_status", adStatus, "error_code", errorCode, "is_retry", isRetry, "since_last_failure", sinceLastFailure, "is_ready", isReady, "tag", tag, "last_error_code", lastErrorCode);
    }

    public static void trackAdShowingEvent(String adFormat, String adUnitName, String placement, String networkName, String creativeId, long tag, String adUnitId) {
        track("adsdk_ad_showing", "ad_format", adFormat, "ad_unit_name", adUnitName, "placement", placement, "network_name", networkName, "creative_id", creativeId, "tag", tag, "ad_unit_id", adUnitId);
    }

    public static void trackAdMemoryLimitedEvent(String adFormat, String adUnitId, String placement, long tag) {
        track("adsdk_ad_memory_limited", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "tag", tag);
    }

    public static void trackAdCloseEventTest(String adFormat, String networkName, String platform, String adUnitId, String adSource) {
        track("adsdk_ad_close_test", "ad_format", adFormat, "network_name", networkName, "platform", platform, "ad_unit_id", adUnitId, "ad_source", adSource);
    }

    public static void trackListenerInterruptEvent(String adFormat, String adUnitName, String networkName, String event, String reason, long tag) {
        track("adsdk_listener_interrupt", "ad_format", adFormat, "ad_unit_name", adUnitName, "network_name", networkName, "event", event, "reason", reason, "tag", tag);
    }

    public static void trackApsLoadRequestEvent(String adFormat, String adUnitId, String placement, long tag) {
        track("adsdk_aps_request", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "tag", tag);
    }

    public static void trackApsLoadFinishEvent(String adFormat, String adUnitId, String placement, String error, long duration, String result, long tag) {
        track("adsdk_aps_finish", "ad_format", adFormat, "ad_unit_id", adUnitId, "placement", placement, "error", error, "duration", duration, "result", result, "tag", tag);
    }

    public static void trackDeleteExpireAdEvent(String creativeId, String ad, String placement, long tag, int cacheSize, int reason) {
        track("adsdk_delete_ad", "creative_id", creativeId, "ad", ad, "placement", placement, "tag", tag, "cache_size", cacheSize, "reason", reason);
    }

    public static void trackReplaceAdEvent(String creativeId, String oldAdUnitId, String newAdUnitId, double oldRevenue, double newRevenue, long tag, String cacheModel, int cacheSize) {
        track("adsdk_replace_ad", "creative_id", creativeId, "old_ad_unit_id", oldAdUnitId, "new_ad_unit_id", newAdUnitId, "old_revenue", oldRevenue, "new_revenue", newRevenue, "tag", tag, "cache_model", cacheModel, "cache_size", cacheSize);
    }

    public static void trackFirebaseConfigChangeLog(String exploredConfig, String addIds, String native2InterIds, String disableIds, String error) {
        track("adsdk_config_change", "explored_config", exploredConfig, "add_ids", addIds, "native2_inter_ids", native2InterIds, "disable_ids", disableIds, "error", error);
    }

    public static void trackActivityRecordTest(String activityName, String state) {
        track("adsdk_activity_record", "activity_name", activityName, "state", state);
    }
}
