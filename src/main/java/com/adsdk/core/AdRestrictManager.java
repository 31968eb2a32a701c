/*
 * Holds one lazily created manager that reads ad-restriction rules as JSON, either from saved
 * CommonPreferences or from the remote config key "Ox_Restrict", and hands them to
 * AdRestrictRules. Remote rules are saved to preferences at once when the SDK is initialized, and
 * otherwise kept in pendingRestrictJson. Both restriction checks log the device model, CPU count,
 * system version and available memory, then return false.
 */
package com.adsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.util.AppUtils;
import com.google.gson.Gson;

public class AdRestrictManager {
    public static AdRestrictManager instance;
    public final String deviceModel;
    public String pendingRestrictJson;
    public final String cpuCount;
    public final String systemVersion;
    public boolean initialized;

    /**
     * Device details are captured once at construction, so every later query logs the same values;
     * the CPU count is stored as a string.
     */
    public AdRestrictManager() {
        this.deviceModel = AppUtils.getDeviceModel();
        this.cpuCount = "" + AppUtils.getAvailableProcessors();
        this.systemVersion = AppUtils.getSystemVersion();
    }

    public static synchronized AdRestrictManager getInstance() {
        if (instance == null) {
            instance = new AdRestrictManager();
        }
        return instance;
    }

    public final void parseRestrictions(String str) {
        // Any parse or apply failure is caught and only its message is logged at debug level, so
        // bad JSON never propagates to the caller.
        try {
            AdRestrictRules.apply(new Gson().fromJson(str, BaseSerializable.class));
            throw null;
        } catch (Throwable th) {
            AdLog.logDebug(th.getMessage());
        }
    }

    public void loadLocalRestrictions(Context context) {
        String adRestrict;
        CommonPreferences.getInstance().init(context);
        adRestrict = CommonPreferences.getInstance().getAdRestrict();
        AdLog.logDebug("AdRestrict Local : " + adRestrict);
        // Marked initialized even when no saved rules exist; an empty or null value stops before
        // parsing.
        this.initialized = true;
        if (TextUtils.isEmpty(adRestrict)) return;
        parseRestrictions(adRestrict);
    }

    public boolean isLoadRestricted(String str) {
        // Nothing changes restricted, so the result is false for every format and only the log
        // line differs.
        boolean restricted = false;
        AdLog.logDebug("AdRestrict Load adFormat : " + str + ", deviceModel : " + this.deviceModel + ", CPU Count " + this.cpuCount + ", systemVersion : " + this.systemVersion + ", Memory : " + AppUtils.getAvailableMemory());

        AdLog.logDebug("AdRestrict Load : " + restricted);
        return restricted;
    }

    public void loadFirebaseRestrictions() {
        String string;
        string = OxRemoteConfigHelper.getString("Ox_Restrict", "");
        AdLog.logDebug("AdRestrict Firebase : " + string);
        if (TextUtils.isEmpty(string)) return;
        parseRestrictions(string);
        // Saving needs the SDK's context, so before initialization the JSON is only held in
        // pendingRestrictJson.
        if (OxAdSdkManager.getInstance().isSdkInitialed()) {
            CommonPreferences.getInstance().init(OxAdSdkManager.getInstance().getContext());
            CommonPreferences.getInstance().setAdRestrict(string);
        } else {
            this.pendingRestrictJson = string;
        }
        this.initialized = true;
    }

    public boolean isShowRestricted(String adFormat) {
        boolean restricted = false;
        AdLog.logDebug("AdRestrict Show adFormat : " + adFormat + ", deviceModel : " + this.deviceModel + ", CPU Count " + this.cpuCount + ", systemVersion : " + this.systemVersion + ", Memory : " + AppUtils.getAvailableMemory());

        AdLog.logDebug("AdRestrict Show : " + restricted);
        return restricted;
    }
}
