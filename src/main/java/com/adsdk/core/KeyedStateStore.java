/*
 * Keeps one AdRevenueQueue per string key, creates it on first use, and hands back the ready items
 * drained from a key's queue.
 */
package com.adsdk.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyedStateStore {
    public final Map states = new HashMap<>();
    public final String storeName;

    public KeyedStateStore(String storeName) {
        this.storeName = storeName;
    }

    public synchronized List getItems(String str) {
        List items = new ArrayList();
        // A null key gets an empty list and creates no queue.
        if (str == null) {
            return items;
        }
        AdRevenueQueue state = getOrCreateState(str);
        items = state.drainReadyAds();
        return items;
    }

    /**
     * Not synchronized itself; getItems calls it while holding the instance lock.
     */
    public final AdRevenueQueue getOrCreateState(String str) {
        AdRevenueQueue adRevenueQueue = (AdRevenueQueue) this.states.get(str);
        if (adRevenueQueue == null) {
            adRevenueQueue = new AdRevenueQueue(str);
            states.put(str, adRevenueQueue);
        }
        return adRevenueQueue;
    }
}
