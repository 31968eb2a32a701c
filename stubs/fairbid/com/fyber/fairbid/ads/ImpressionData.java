package com.fyber.fairbid.ads;

/* Stand-in for Fyber FairBid (not served by any registry here): only the members the project calls. */
public class ImpressionData {
    private final String placementId;
    private final double netPayout;

    public ImpressionData(String placementId, double netPayout) {
        this.placementId = placementId;
        this.netPayout = netPayout;
    }

    /** What the impression pays the publisher. */
    public double getNetPayout() {
        return netPayout;
    }

    @Override
    public String toString() {
        return "ImpressionData{placementId=" + placementId + ", netPayout=" + netPayout + "}";
    }
}
