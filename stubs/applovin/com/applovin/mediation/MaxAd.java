package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
/* A served ad: the stand-in serves house ads, so the revenue is 0. */
public class MaxAd {
    private static int served;
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String creativeId;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.creativeId = "creative-" + (++served);
        this.waterfall = new MaxAdWaterfallInfo("default", getNetworkName());
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public AppLovinSdkUtils.Size getSize() {
        return format.getSize();
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getCreativeId() {
        return creativeId;
    }

    public double getRevenue() {
        return 0;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
