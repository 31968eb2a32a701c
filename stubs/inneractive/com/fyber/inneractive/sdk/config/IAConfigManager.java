package com.fyber.inneractive.sdk.config;

import java.util.HashMap;

/*
 * Stand-in for the Inneractive SDK inside Fyber FairBid (not served by any registry here): its
 * shrunk config manager, under the names the Crackle adapter reads by reflection. It holds the
 * started app's key and the placements (spots) the app has requested; a start under a key sets
 * it up afresh.
 */
public class IAConfigManager {
    /** The one config manager. */
    static final IAConfigManager O = new IAConfigManager();

    /** Placement id to its unit config. */
    HashMap<String, q0> a = new HashMap<>();
    /** Placement id to its spot config. */
    HashMap<String, r0> b = new HashMap<>();
    /** The app key the SDK was started with. */
    String c = "";

    /** A new config for the app key: no placements yet. */
    public static synchronized void reset(String appKey) {
        O.a = new HashMap<>();
        O.b = new HashMap<>();
        O.c = appKey;
    }

    /** Records a requested placement, as the SDK keeps the config it fetched for it. */
    public static synchronized void addSpot(String placementId) {
        if (!O.a.containsKey(placementId)) O.a.put(placementId, new q0(placementId));
        if (!O.b.containsKey(placementId)) O.b.put(placementId, new r0(placementId));
    }
}
