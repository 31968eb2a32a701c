/*
 * Adapts the AppLovin MAX SDK to the AdSdkApi interface through one lazily created instance.
 * initialize stores the application context, queues the caller's listener, builds a segment
 * collection from the app version, configured keywords and user-value segments, and starts MAX.
 * The completion callback applies disabled ad unit IDs from manifest meta-data, records the
 * consent geography, runs and clears the queued listeners, and logs an init event with the elapsed
 * time. Several methods read the stored context field, so they rely on initialize having set it
 * first.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.config.PrilaRenConfiguration;
import com.adsdk.android.ads.config.PrilaRenConfigurationImpl;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.util.AppUtils;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;
import com.adsdk.android.ads.util.OxApsAdManager;
import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.MaxSegmentCollection;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ApplovinSdkAdapter implements AdSdkApi {
    private static final String TAG = "OxAdSdk";

    public Context context;
    /**
     * Written in the completion callback and read through isSdkInitialed; volatile makes that
     * write visible to other threads.
     */
    public volatile boolean sdkInitialized;
    public boolean debugEnabled = false;
    public long initStartTime = 0;
    public final PrilaRenConfigurationImpl sdkConfiguration = new PrilaRenConfigurationImpl();
    /**
     * Listeners waiting for MAX to finish: initialize fills the list, and onSdkInitialized clears
     * it after calling each one.
     */
    public final ArrayList initListeners = new ArrayList();

    public volatile static ApplovinSdkAdapter instance;

    public static ApplovinSdkAdapter getInstance() {
        if (instance == null) {
            synchronized (ApplovinSdkAdapter.class) {
                if (instance == null) {
                    instance = new ApplovinSdkAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the MAX segment collection; any exception is caught and logged, and the builder is
     * returned with whatever segments were already added.
     */
    public final MaxSegmentCollection.Builder buildSegmentCollection(Context context) {
        List configApplovinKeywords = KeywordsAndUserPropertiesManager.getInstance().configApplovinKeywords();
        MaxSegmentCollection.Builder builder2 = MaxSegmentCollection.builder();

        try {
            int versionName = AppUtils.getVersionName(context);
            // Segment key 100 carries the app version: the getVersionName value when it is not -1,
            // else the version code when it is not -1 and at most 32000, else 1. For example,
            // version name -1 with code 40000 gives segment 100 -> [1].
            if (versionName == -1) {
                int versionCode = AppUtils.getVersionCode(context);
                if (versionCode != -1 && versionCode <= 32000) {
                    builder2.addSegment(new MaxSegment(100, Collections.singletonList(versionCode)));
                } else {
                    builder2.addSegment(new MaxSegment(100, Collections.singletonList(1)));
                }
            } else {
                builder2.addSegment(new MaxSegment(100, Collections.singletonList(versionName)));
            }
            if (configApplovinKeywords != null && !configApplovinKeywords.isEmpty()) {
                Iterator it = configApplovinKeywords.iterator();
                while (it.hasNext()) {
                    // Each keyword is "key:value". A pair where either side is not numeric ends
                    // the loop, so all later keywords are skipped, while entries that do not split
                    // into exactly two parts are just ignored. For example, "5:7" adds segment 5
                    // -> [7], but "5:x" stops the scan.
                    String[] split = ((String) it.next()).split(":");
                    if (split.length == 2 && (!AppUtils.isNumeric(split[0]) || !AppUtils.isNumeric(split[1]))) {
                        break;
                    }
                    if (split.length == 2) {
                        builder2.addSegment(new MaxSegment(Integer.parseInt(split[0]), Collections.singletonList(Integer.parseInt(split[1]))));
                    }
                }
            }
            // The user-value segment is added last, listing the positive segments UserValueManager
            // finds for each configured default ad unit.
            builder2.addSegment(new MaxSegment(UserValueConstants.defaultValue, UserValueManager.getInstance().getSegmentsForInitSdk()));
        } catch (Throwable e) {
            AdLog.logDebug(e.getMessage());
        }
        return builder2;
    }

    @Override
    public void initialize(Context context, final OnSdkInitializationListener sdkInitListener) {
        // The application context is kept so the stored reference does not hold an Activity; the
        // Activity check further down still uses the original argument.
        this.context = context.getApplicationContext();
        // When already initialized, any listener is called at once and nothing else runs.
        if (isSdkInitialed()) {
            if (sdkInitListener != null) {
                sdkInitListener.onInitializationComplete();
            }
            return;
        }

        initStartTime = System.currentTimeMillis();
        AdLog.logInfoWithTag(TAG, getSdkVersion() + " (MAX) is initializing...");

        sdkInitialized = false;
        if (sdkInitListener != null) {
            initListeners.add(sdkInitListener);
        }

        // The key comes from the "max.sdk.key" manifest meta-data, read through the stored
        // context. An empty key throws IllegalStateException after the listener has already been
        // queued.
        String appKey = getMaxSdkKey();
        if (TextUtils.isEmpty(getMaxSdkKey())) {
            throw new IllegalStateException("Max's Appkey is empty, please configure it in the AndroidManifest.xml");
        }
        AppLovinSdkInitializationConfiguration build = AppLovinSdkInitializationConfiguration
                .builder(appKey, context)
                .setMediationProvider("max")
                .setSegmentCollection(buildSegmentCollection(context).build())
                .build();
        // Completion is delivered to onSdkInitialized with the label "MAX" and the caller's
        // original context.
        AppLovinSdk.getInstance(context).initialize(build, sdkConfig -> onSdkInitialized("MAX", context, sdkConfig));

        if (context instanceof Activity) {
            initApsSdk2((Activity) context);
        }
    }

    public final void initApsSdk2(Activity activity) {
        OxApsAdManager.getInstance().initApsSdk(activity);
    }

    @Override
    public void enableDebug(boolean isDebug) {
        this.debugEnabled = isDebug;
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(isDebug);
    }

    /**
     * Adds one ad unit ID to the comma-separated "disable_b2b_ad_unit_ids" extra parameter,
     * skipping empty IDs and IDs already present. Errors while reading or writing the parameter
     * are logged, not thrown.
     */
    public void disableAdCache(String id) {
        if (TextUtils.isEmpty(id)) {
            AdLog.logWarningWithTag(TAG, "disableAdCache: id is null or empty");
            return;
        }
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        if (sdk == null) {
            AdLog.logErrorWithTag(TAG, "disableAdCache: AppLovinSdk instance is null");
            return;
        }
        AppLovinSdkSettings settings = sdk.getSettings();
        if (settings == null) {
            AdLog.logErrorWithTag(TAG, "disableAdCache: AppLovinSdkSettings is null");
            return;
        }
        try {
            String existingIds = (String) settings.getExtraParameters().get("disable_b2b_ad_unit_ids");
            if (containsId(existingIds, id)) {
                AdLog.logDebugWithTag(TAG, "disableAdCache: id " + id + " is already disabled");
                return;
            }
            String newIds = joinIds(existingIds, id);
            settings.setExtraParameter("disable_b2b_ad_unit_ids", newIds);
            AdLog.logDebugWithTag(TAG, "disableAdCache: successfully disabled cache for id: " + id);
        } catch (Exception e) {
            AdLog.logErrorWithTag(TAG, "disableAdCache: error disabling cache for id: " + id + ", Error: " + e);
        }
    }

    /**
     * Appends with a comma, or returns newId alone when nothing exists yet: ("a,b", "c") gives
     * "a,b,c", and ("", "c") gives "c".
     */
    public final String joinIds(String existingIds, String newId) {
        if (TextUtils.isEmpty(existingIds)) {
            return newId;
        }
        return existingIds + "," + newId;
    }

    public final boolean containsId(String existingIds, String id) {
        if (TextUtils.isEmpty(existingIds) || TextUtils.isEmpty(id)) {
            return false;
        }

        // Entries are trimmed before comparison but id is not, so "a, b" contains "b", while " b"
        // never matches.
        String[] idArray = existingIds.split(",");
        for (String existingId : idArray) {
            if (id.equals(existingId.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the core object and calls into it only when it is of the expected implementation
     * type. A missing field or refused access is rethrown as RuntimeException, unlike the logging
     * used elsewhere in this class.
     */
    public static void disableCoreAdCache(Context context) {
        try {
            AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(context);

            // the core SDK object is only reachable through its private field
            Field coreSdkField = appLovinSdk.getClass().getDeclaredField("coreSdk");
            coreSdkField.setAccessible(true);
            Object coreSdk = coreSdkField.get(appLovinSdk);

            if (coreSdk instanceof com.applovin.impl.sdk.j_2) {
                com.applovin.impl.sdk.j_2 realCoreSdk = (com.applovin.impl.sdk.j_2) coreSdk;
                realCoreSdk.D().a(false);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public PrilaRenConfigurationImpl getSdkConfiguration() {
        return sdkConfiguration;
    }

    @Override
    public boolean isSdkInitialed() {
        return sdkInitialized;
    }

    @Override
    public boolean shouldShowConsentDialog() {
        // True only for the APPLIES state, which onSdkInitialized sets for GDPR geography; before
        // that callback runs, the state is whatever the configuration object starts with.
        return getSdkConfiguration().getConsentDialogState() == PrilaRenConfiguration.ConsentDialogState.APPLIES;
    }

    private void onSdkInitialized(String str, Context context, AppLovinSdkConfiguration appLovinSdkConfiguration) {
        // Manifest-listed disabled IDs are applied before sdkInitialized is set, so anything that
        // checks the flag finds them already in place.
        applyDisabledAdUnitIds();
        sdkInitialized = true;
        AdLog.logInfoWithTag(TAG, getSdkVersion() + " (" + str + ") initialization completed.");
        AppLovinSdkConfiguration.ConsentFlowUserGeography consentFlowUserGeography = appLovinSdkConfiguration.getConsentFlowUserGeography();
        AdLog.logInfoWithTag(TAG, "state: (" + str + ")" + consentFlowUserGeography);
        // GDPR maps to APPLIES and OTHER to DOES_NOT_APPLY; any other geography, including UNKNOWN
        // or null, maps to UNKNOWN.
        if (consentFlowUserGeography == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) {
            sdkConfiguration.setConsentDialogState(PrilaRenConfiguration.ConsentDialogState.APPLIES);
        } else if (consentFlowUserGeography == AppLovinSdkConfiguration.ConsentFlowUserGeography.OTHER) {
            sdkConfiguration.setConsentDialogState(PrilaRenConfiguration.ConsentDialogState.DOES_NOT_APPLY);
        } else {
            sdkConfiguration.setConsentDialogState(PrilaRenConfiguration.ConsentDialogState.UNKNOWN);
        }
        // Each queued listener runs once, then the list is cleared so a later initialize cannot
        // call it again.
        Iterator it = initListeners.iterator();
        while (it.hasNext()) {
            OnSdkInitializationListener onSdkInitializationListener = (OnSdkInitializationListener) it.next();
            if (onSdkInitializationListener != null) {
                onSdkInitializationListener.onInitializationComplete();
            }
        }
        initListeners.clear();
        ConsentManager.INSTANCE.releaseContext(context);
        // Elapsed time is measured from initStartTime, which initialize sets.
        AdEventUtil.trackInitSdkEvent(context, System.currentTimeMillis() - initStartTime, AppUtils.isWebViewInstalled(context));
    }

    /**
     * Replaces, rather than appends to, the "disable_b2b_ad_unit_ids" parameter with the
     * "ox.cache.disabled.ids" meta-data value, so IDs added earlier through disableAdCache are
     * overwritten.
     */
    public final void applyDisabledAdUnitIds() {
        String ids = AppUtils.getStringMeta(context, "ox.cache.disabled.ids");
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
        if (settings == null) {
            return;
        }
        settings.setExtraParameter("disable_b2b_ad_unit_ids", ids);
    }

    @Override
    public void setHasUserConsent(boolean has, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(has);

    }

    @Override
    public void setExtraParameter(Context context, String str, String str2) {
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
        if (settings != null) {
            settings.setExtraParameter(str, str2);
        }
    }

    @Override
    public void setMute(Context context, boolean isMuted) {
        AppLovinSdk.getInstance(context).getSettings().setMuted(isMuted);
    }

    @Override
    public void setUserId(Context context, String str) {
        AppLovinSdk.getInstance(context).getSettings().setUserIdentifier(str);
    }

    @Override
    public void setGameLevel(Context context, int level) {
        // Marks the user as a depth user only once the level reaches the remote-config threshold;
        // lower levels change nothing, and the flag is never cleared here.
        if (level >= OxRemoteConfigHelper.getDepthUserLevel()) {
            KeywordsAndUserPropertiesManager.getInstance().setDepthUser(true);
        }
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    public final String getMaxSdkKey() {
        return AppUtils.getStringMeta(this.context, "max.sdk.key");
    }
}
