/*
 * Holds pending ads in a priority queue ordered by revenue, highest first, under a cache name used
 * only in log output. A single synchronized drain call drops invalid ads, copies the rest into a
 * list and leaves the queue empty.
 */
package com.adsdk.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public class AdRevenueQueue {
    public static final String TAG = "s0";
    public final Queue pendingAds = new PriorityQueue<>(15, new RevenueComparator());

    public final String cacheName;

    public AdRevenueQueue(String cacheName) {
        this.cacheName = cacheName;
    }

    public synchronized List drainReadyAds() {
        Iterator c = pendingAds.iterator();
        while (c.hasNext()) {
            BaseAd ad = (BaseAd) c.next();
            if (!ad.isValid()) {
                c.remove();
            }
        }
        List ret = new ArrayList(pendingAds);
        pendingAds.clear();
        // The queue was just cleared, so the "left" count logged here is always zero.
        AdLog.logDebugWithTag(TAG, cacheName + " get " + ret.size() + ", " + pendingAds.size() + " left");
        return ret;
    }

    public static class RevenueComparator implements Comparator {
        public RevenueComparator() {

        }

        /**
         * Revenue is scaled by 1000 and truncated to int before subtracting, with o2 first so
         * higher revenue sorts earlier; e.g. 0.0031 gives 3 and 0.0025 gives 2, so compare(0.0025
         * ad, 0.0031 ad) returns 1, while gaps under 0.001 can compare as equal.
         */
        public int compareRevenue(BaseAd o1, BaseAd o2) {
            return (int) (o2.getMaxAd().getRevenue() * 1000.0D) - (int) (o1.getMaxAd().getRevenue() * 1000.0D);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareRevenue((BaseAd) o1, (BaseAd) o2);
        }
    }
}
