/*
 * Keeps a small set of targeting values (channel, campaign, daily level, deep-user flag) in memory
 * and mirrors them as one JSON string in shared preferences. It also turns them into a keyword
 * list for the ad mediation layer. initialize reads the stored JSON once, and the setters and
 * updateAttribution write it back only when a value changed. The keyword method refreshes
 * attribution, rolls the daily level over on a new day, then builds keywords gated by a remote bit
 * mask. Two analytics user properties are pushed from here as well.
 */
package com.adsdk.android.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdLog;
import com.adsdk.core.DiscoveryEventSender;
import com.adsdk.core.LtvTracker;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.OxAdjustEventTracker;
import com.adsdk.android.ads.events.OxFirebaseEventTracker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordsAndUserPropertiesManager {
    public static final String DEFAULT_UAC_CAMPAIGN = "default_campaign";

    /**
     * Lazily created by getInstance with double-checked locking; volatile makes the fully built
     * object visible to other threads.
     */
    public static volatile KeywordsAndUserPropertiesManager instance;

    /**
     * Set after the first initialize so that later calls skip reloading preferences.
     */
    public boolean initialized;

    /**
     * channel and campaign may stay null until loaded from preferences or until updateAttribution
     * replaces them with a value or "unknown".
     */
    public String channel = null;
    public String campaign = null;
    public boolean deepUser = false;
    /**
     * Expected values are 0, 1 or 2; buildKeywordList reports any other value as "unknown".
     */
    public int dailyLevel = 0;

    public static KeywordsAndUserPropertiesManager getInstance() {
        if (instance == null) {
            synchronized (KeywordsAndUserPropertiesManager.class) {
                if (instance == null) {
                    instance = new KeywordsAndUserPropertiesManager();
                }
            }
        }
        return instance;
    }

    public void initialize(@NonNull Context context) {
        if (initialized) {
            return;
        }
        // Same preferences file that saveKeywords and resetDailyLevelIfNewDay use.
        SharedPreferences prefs = context.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE);

        loadKeywords(prefs);

        this.initialized = true;
    }

    /**
     * Each key is optional, and an absent key leaves its field unchanged. On malformed JSON the
     * stack trace is printed, and fields read before the failure keep their new values.
     */
    public final void loadKeywords(SharedPreferences prefs) {
        String jsonStr = prefs.getString("keywords_json", null);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        AdLog.logDebug("Applovin Keywords Initialize:" + jsonStr);
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("channel")) {
                this.channel = json.getString("channel");
            }
            if (json.has("campaign")) {
                this.campaign = json.getString("campaign");
            }
            if(json.has("daily_level")){
                this.dailyLevel = json.getInt("daily_level");
            }
            if(json.has("deep_user")){
                this.deepUser = json.getBoolean("deep_user");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to preferences only when the value actually changes, so repeated calls with the same
     * level cost nothing.
     */
    public void setDailyLevel(int dailyLevel) {
        if (dailyLevel == this.dailyLevel) {
            return;
        }
        this.dailyLevel = dailyLevel;

        saveKeywords();
    }

    public void setDepthUser(boolean depthUser) {
        if (this.deepUser == depthUser) {
            return;
        }
        this.deepUser = depthUser;

        saveKeywords();
    }

    /**
     * Passes the group straight to the analytics user property without sanitizing it.
     */
    public void setPropLtAdValue(@NonNull String ltAdValueGroup) {
        OxFirebaseEventTracker.getInstance().setUserProperty("lt_ad_value", ltAdValueGroup);
        AdLog.logDebug("Setting Analytics User Property:lt_ad_value,"+ltAdValueGroup);
    }

    /**
     * Uses the SDK manager's context rather than a caller's; with no context nothing is saved and
     * the change lives only in memory. A null channel or campaign makes org.json drop that key,
     * which loadKeywords then skips.
     */
    public final void saveKeywords() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("channel", this.channel);
            json.put("campaign", this.campaign);
            json.put("daily_level", this.dailyLevel);
            json.put("deep_user", this.deepUser);
            String jsonStr = json.toString();
            SharedPreferences prefs = context.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE);
            prefs.edit().putString("keywords_json", jsonStr).apply();
            AdLog.logDebug("Applovin Keywords Changing:" + jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps ASCII letters and digits and replaces every other char with an underscore, keeping the
     * length; for example "my camp-1" becomes "my_camp_1". Null or empty input is returned
     * unchanged.
     */
    public final String sanitize(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return origin;
        }
        char[] chars = new char[origin.length()];
        for (int i = 0; i < origin.length(); ++i) {
            char ch = origin.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                chars[i] = ch;
            } else {
                chars[i] = '_';
            }
        }
        return new String(chars);
    }

    /*
    return true, if daily level reset for new day. otherwise, return false
   */
    public final boolean resetDailyLevelIfNewDay(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE);
        long loadTime = preferences.getLong("last_load_timestamp", 0);

        // Whole days since the epoch in UTC, e.g. 172800000 ms gives 2. The stored default 0
        // differs from any current day, so the first call resets.
        long now = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
        if (loadTime == now) {
            return false;
        }
        // Done before storing the day, so the reset level is persisted through saveKeywords
        // whenever it actually changed.
        setDailyLevel(0);
        preferences.edit().putLong("last_load_timestamp", now).apply();
        return true;
    }

    @Nullable
    public String getFormattedCampaign() {
        return sanitize(this.campaign);
    }

    @Nullable
    public String getFormattedChannel() {
        return sanitize(this.channel);
    }

    /**
     * Returns null when no context is available or the mediation platform code is not 0. Order
     * matters: attribution is refreshed and the day rolled over before buildKeywordList reads
     * dailyLevel.
     */
    public List<String> configApplovinKeywords() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        
        // Check mediation platform

        if (OxAdSdkManager.getInstance().getMediationPlatform(context) != 0) {
            return null;
        }

        updateAttribution();

        boolean daily = resetDailyLevelIfNewDay(context);

        return buildKeywordList(context, daily);
    }

    /**
     * Picks the source in priority order. A remote UAC campaign other than the default placeholder
     * comes first, tagged with network "google". Otherwise the attribution network and campaign
     * are used when either is non-empty, and failing both they end up "unknown".
     */
    public final void updateAttribution() {
        String network = null;
        String campaign = null;

        // First try to use UAC campaign if set
        String uacCampaign = OxRemoteConfigHelper.getUacCampaign();
        if (!TextUtils.isEmpty(uacCampaign) && !TextUtils.equals(uacCampaign, DEFAULT_UAC_CAMPAIGN)) {
            campaign = uacCampaign;
            network = "google";
        } else {
            // Fallback to Adjust attribution
            if (!TextUtils.isEmpty(OxAdjustEventTracker.getInstance().getNetworkByAttribution())
                    || !TextUtils.isEmpty(OxAdjustEventTracker.getInstance().getCampaignByAttribution())) {
                network = OxAdjustEventTracker.getInstance().getNetworkByAttribution();
                campaign = OxAdjustEventTracker.getInstance().getCampaignByAttribution();
            }
        }

        // Save only when channel or campaign changed
        if (!TextUtils.equals(valueOrUnknown(network), this.channel) ||
                !TextUtils.equals(valueOrUnknown(campaign), this.campaign)) {
            this.channel = valueOrUnknown(network);
            this.campaign = valueOrUnknown(campaign);
            saveKeywords();
        }
    }

    public final String valueOrUnknown(String value) {
        if (TextUtils.isEmpty(value)) {
            return "unknown";
        }
        return value;
    }

    /**
     * Appends entries shaped "code:value" to the list returned by remote config; each block runs
     * only when its bit is set in the allowed mask.
     */
    public final List buildKeywordList(Context context, boolean daily) {
        // Basic info
        List keywords = OxRemoteConfigHelper.getKeywords();

        // daily level
        if (isKeywordTypeAllowed(4)) {
            String dailyString = "";
            // Level 0 maps to "1" on the call that rolled the day over and "0" afterwards; levels
            // 1 and 2 map to themselves.
            switch (dailyLevel) {
                case 0:
                    dailyString = daily ? "1" : "0";
                    break;
                case 1:
                    dailyString = "1";
                    break;
                case 2:
                    dailyString = "2";
                    break;
                default:
                    dailyString = "unknown";
                    break;
            }

            keywords.add("101:" + dailyString);
        }
        // deep user
        if (this.deepUser && isKeywordTypeAllowed(8)) {
            keywords.add("102:1");
        }
        // new user
        if (isKeywordTypeAllowed(32) && isNewUser()) {
            keywords.add("103:1");
        }
        // ltv
        if (isKeywordTypeAllowed(16)) {
            double ltv = LtvTracker.getLtv();
            double mediumLtv = OxRemoteConfigHelper.getAdLtvMedium();
            double highLtv = OxRemoteConfigHelper.getAdLtvHigh();
            // Without a valid range no LTV keyword is added. Example: medium 0.5, high 2.0 and ltv
            // 1.0 give "104:2".
            if(mediumLtv >= highLtv) {
                AdLog.logError("High ltv should be bigger than medium ltv");
            }else {
                String ltvString = "";
                if (ltv < mediumLtv) {
                    ltvString = "1";
                } else if (ltv < highLtv) {
                    ltvString = "2";
                } else {
                    ltvString = "3";
                }
                keywords.add("104:" + ltvString);
            }

        }

        AdLog.logDebug("ApplovinKeywords:" + keywords);

        return keywords;
    }

    /**
     * True only when every bit of keywordType is set in the mask; with allowed 20, types 4 and 16
     * pass while 8 and 32 fail.
     */
    public final boolean isKeywordTypeAllowed(int keywordType) {
        int allowed = OxRemoteConfigHelper.getAllowedKeywordType();
        return (allowed & keywordType) == keywordType;
    }

    /**
     * Does nothing when the attribution ID is empty, so the property is set only once an ID
     * exists.
     */
    public void checkPropAdId() {
        String adid = OxAdjustEventTracker.getInstance().getAdidByAttribution();
        if (TextUtils.isEmpty(adid)) return;

        // Firebase
        OxFirebaseEventTracker.getInstance().setUserProperty("adjust_id", adid);
        AdLog.logDebug("Setting Analytics User Property:adjust_id,"+adid);
    }

    /**
     * A negative install-day count yields false; otherwise users within the remote day limit,
     * inclusive, count as new.
     */
    public final boolean isNewUser() {
        int days = DiscoveryEventSender.getInstallDays();
        if (days < 0) {
            return false;
        }

        return days <= OxRemoteConfigHelper.getDaysOfNewUser();
    }
}
