/*
 * Abstract base for a loaded ad. Public fields hold its unit id, network, creative ids, timing,
 * revenue and placement. Subclasses implement isValid and load, and report the outcome to a
 * BaseAdListener together with the ad itself.
 */
package com.adsdk.core;

import android.content.Context;

import com.applovin.mediation.MaxAd;

import java.util.List;

public abstract class BaseAd {
    public String adUnitId;
    public String networkName;
    public int creativeId;
    public String creativeIdValue;
    public List trackers;
    public float ratio;
    public long loadTimestamp;
    public long showTimestamp;
    public String adSource;
    public MaxAd maxAd;
    public String placement;
    public double revenue;
    public double bidPrice;
    /** The ad's position in its helper's load order, as the Max ads name it (creativeId elsewhere). */
    public int layer;
    public int layers;
    /** The ad format, e.g. "interstitial"; adType in the rewarded ad. */
    public String adFormat;
    public String adType;
    /** The served creative's id, as the subclasses read it back. */
    public String adCreativeId;

    public interface BaseAdListener {
        void onAdFailed(BaseAd ad, String message);

        void onAdLoaded(BaseAd ad);
    }

    /**
     * Returns the String creativeIdValue, not the int creativeId or adCreativeId.
     */
    public String getCreativeId() {
        return this.creativeIdValue;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setShowTimestamp(long showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void init(Context context) {
    }

    public void setTrackers(List trackers) {
        this.trackers = trackers;
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public void setLoadTimestamp(long loadTimestamp) {
        this.loadTimestamp = loadTimestamp;
    }

    public String getNetworkName2() {
        return this.networkName;
    }

    /**
     * Despite its name, this returns the int creativeId field; the String adType field has no
     * getter here.
     */
    public int getAdType() {
        return this.creativeId;
    }

    public MaxAd getMaxAd() {
        return this.maxAd;
    }

    public String getPlacement() {
        return this.placement;
    }

    public double getRevenue() {
        return this.revenue;
    }

    /**
     * Subclasses define what makes the ad valid.
     */
    public abstract boolean isValid();

    /**
     * Subclasses start loading and report back through the listener's onAdLoaded or onAdFailed.
     */
    public abstract void load(BaseAdListener baseAdListener);
}
