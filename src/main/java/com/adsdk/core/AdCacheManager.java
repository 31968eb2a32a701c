/*
 * Process-wide cache of ads, grouped into buckets by ad type and read per module name; one shared
 * instance comes from a lazy holder class.
 */
package com.adsdk.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCacheManager {
    private final Map cacheMap = new HashMap();

    public static AdCacheManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Creates a missing bucket on first lookup, so callers never get null; it is not locked itself
     * and relies on the synchronized getCachedAds.
     */
    private KeyedStateStore getOrCreateBucket(String key) {
        KeyedStateStore bucket =  (KeyedStateStore)this.cacheMap.get(key);
        if (bucket == null) {
            bucket = new KeyedStateStore(key);
            this.cacheMap.put(key, bucket);
        }
        return bucket;
    }

    private AdCacheManager() {
    }

    public synchronized List getCachedAds(String adType, String moduleName) {
        KeyedStateStore bucket = this.getOrCreateBucket(adType);
        return bucket.getItems(moduleName);
    }

    /**
     * The JVM initialises the holder only on the first getInstance call, and it does so once.
     */
    private abstract static class InstanceHolder {
        private static final AdCacheManager instance = new AdCacheManager();

        public static AdCacheManager getInstance() {
            return instance;
        }
    }
}
