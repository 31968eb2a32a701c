package com.adsdk.android.ads.events;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;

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
     * An SDK event: sent to Firebase and to the app's callback.
     */
    public static void trackAdEvent(@NonNull String eventName, @Nullable Bundle params) {
        OxFirebaseEventTracker.getInstance().trackEvent(eventName, params);
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback != null) {
            callback.onTrackEvent(eventName, params);
        }
    }

    /**
     * The app's own event: sent to Firebase with the user properties, to Adjust, and to the app's
     * callback.
     */
    public static void trackClientEvent(@NonNull String eventName, @Nullable Bundle params) {
        OxFirebaseEventTracker.getInstance().logEventWithUserProperties(eventName, params);
        OxAdjustEventTracker.getInstance().trackEvent(eventName, params);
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
}
