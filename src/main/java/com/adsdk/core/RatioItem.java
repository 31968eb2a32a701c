package com.adsdk.core;

/**
 * The Class RatioItem contains ID - Ratio
 */

public class RatioItem {
    /**
     * Pairs an id with a ratio. toString prints both under the IdRatioConfig label.
     */
    public String id;
    public float ratio;

    public RatioItem(String id, float ratio) {
        this.id = id;
        this.ratio = ratio;
    }

    public String getId() {
        return id;
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    public String toString() {
        return "IdRatioConfig{" +
                "id='" + id + '\'' +
                ", ratio=" + ratio +
                '}';
    }
}
