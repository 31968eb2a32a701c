/*
 * Gathers Adjust event tokens for revenue-related events through a Builder and exposes them as a
 * map from event name to token. The constructor checks all eleven builder fields and logs a
 * warning for each one that is null or empty. It still puts all eleven names into the map, so a
 * missing token appears as a null or empty value rather than as an absent key.
 */
package com.adsdk.android.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adsdk.core.AdLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 收益事件对应的 adjust token
 *
 */
public class OxAdjustTokens {

    /**
     * Returns the field itself, not a copy, so callers share the instance's entries and can change
     * them.
     */
    @NonNull
    public Map<String, String> getAdjustTokenMap() {
        return adjustTokenMap;
    }

    /**
     * A HashMap, so iteration order is unspecified; its keys are the event names used in the
     * warnings below.
     */
    private final Map<String, String> adjustTokenMap;

    private OxAdjustTokens(Builder builder) {

        // TextUtils.isEmpty treats both null, meaning an unset builder field, and an empty string
        // as missing; only a warning is logged and building continues.
        if (TextUtils.isEmpty(builder.top10Token)) {
            AdLog.logWarning("Lack of token for event:AdLTV_OneDay_Top10Percent");
        }
        if (TextUtils.isEmpty(builder.top20Token)) {
            AdLog.logWarning("Lack of token for event:AdLTV_OneDay_Top20Percent");
        }
        if (TextUtils.isEmpty(builder.top30Token)) {
            AdLog.logWarning("Lack of token for event:AdLTV_OneDay_Top30Percent");
        }
        if (TextUtils.isEmpty(builder.top40Token)) {
            AdLog.logWarning("Lack of token for event:AdLTV_OneDay_Top40Percent");
        }
        if (TextUtils.isEmpty(builder.top50Token)) {
            AdLog.logWarning("Lack of token for event:AdLTV_OneDay_Top50Percent");
        }
        if (TextUtils.isEmpty(builder.top60Token)) {
            AdLog.logWarning("Lack of token for event:AdLTV_OneDay_Top60Percent");
        }
        if (TextUtils.isEmpty(builder.adImpressionRevenueToken)) {
            AdLog.logWarning("Lack of token for event:Ad_Impression_Revenue");
        }

        if (TextUtils.isEmpty(builder.totalAdsRevenue001Token)) {
            AdLog.logWarning("Lack of token for event:Total_Ads_Revenue_001");
        }

        if (TextUtils.isEmpty(builder.totalAdsRevenueMToken)) {
            AdLog.logWarning("Lack of token for event:Total_Ads_Revenue_m");
        }

        if (TextUtils.isEmpty(builder.totalAdsRevenueNToken)) {
            AdLog.logWarning("Lack of token for event:Total_Ads_Revenue_n");
        }

        if (TextUtils.isEmpty(builder.totalAdsRevenueFBToken)) {
            AdLog.logWarning("Lack of token for event:total_ads_revenue_fb");
        }

        // Filled after the checks, with every key present. Example: a builder with only
        // tokenOfTop10 set yields 11 entries, 10 of them null, after 10 warnings.
        adjustTokenMap = new HashMap<>();
        adjustTokenMap.put("AdLTV_OneDay_Top10Percent", builder.top10Token);
        adjustTokenMap.put("AdLTV_OneDay_Top20Percent", builder.top20Token);
        adjustTokenMap.put("AdLTV_OneDay_Top30Percent", builder.top30Token);
        adjustTokenMap.put("AdLTV_OneDay_Top40Percent", builder.top40Token);
        adjustTokenMap.put("AdLTV_OneDay_Top50Percent", builder.top50Token);
        adjustTokenMap.put("AdLTV_OneDay_Top60Percent", builder.top60Token);
        adjustTokenMap.put("Ad_Impression_Revenue", builder.adImpressionRevenueToken);
        adjustTokenMap.put("Total_Ads_Revenue_001", builder.totalAdsRevenue001Token);

        // This key is lower case, unlike most of the others, and lookups must use exactly this
        // spelling.
        adjustTokenMap.put("total_ads_revenue_fb", builder.totalAdsRevenueFBToken);

        adjustTokenMap.put("Total_Ads_Revenue_m", builder.totalAdsRevenueMToken);
        adjustTokenMap.put("Total_Ads_Revenue_n", builder.totalAdsRevenueNToken);
    }

    /**
     * Each setter returns this so calls can be chained and overwrites any earlier value; each
     * build call makes a new instance from the current fields.
     */
    public static class Builder {

        // top 10 token
        private String top10Token;

        // top 20 token
        private String top20Token;

        // top 30 token
        private String top30Token;

        // top 40 token
        private String top40Token;

        // top 50 token
        private String top50Token;

        // top 60 token
        private String top60Token;

        // Ad_Impression_Revenue 事件 token
        private String adImpressionRevenueToken;

        // Total_Ads_Revenue_001 事件 token
        private String totalAdsRevenue001Token;

        /**
         * Token for total_ads_revenue_fb; the next two fields hold the tokens for
         * Total_Ads_Revenue_m and Total_Ads_Revenue_n.
         */
        private String totalAdsRevenueFBToken;

        private String totalAdsRevenueMToken;

        private String totalAdsRevenueNToken;

        public OxAdjustTokens build() {
            return new OxAdjustTokens(this);
        }

        public Builder tokenOfAdImpressionRevenue(@NonNull String token) {
            this.adImpressionRevenueToken = token;
            return this;
        }

        public Builder tokenOfTop10(@NonNull String token) {
            this.top10Token = token;
            return this;
        }

        public Builder tokenOfTop20(@NonNull String token) {
            this.top20Token = token;
            return this;
        }

        public Builder tokenOfTop30(@NonNull String token) {
            this.top30Token = token;
            return this;
        }

        public Builder tokenOfTop40(@NonNull String token) {
            this.top40Token = token;
            return this;
        }

        public Builder tokenOfTop50(@NonNull String token) {
            this.top50Token = token;
            return this;
        }

        public Builder tokenOfTop60(@NonNull String token) {
            this.top60Token = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenue001(@NonNull String token) {
            this.totalAdsRevenue001Token = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenueFB(@NonNull String token) {
            this.totalAdsRevenueFBToken = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenueM(@NonNull String token) {
            this.totalAdsRevenueMToken = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenueN(@NonNull String token) {
            this.totalAdsRevenueNToken = token;
            return this;
        }
    }
}
