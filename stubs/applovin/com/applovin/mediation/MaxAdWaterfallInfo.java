package com.applovin.mediation;

import java.util.Collections;
import java.util.List;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public class MaxAdWaterfallInfo {
    private final String name;
    private final List<String> networkResponses;

    MaxAdWaterfallInfo(String name, String network) {
        this.name = name;
        this.networkResponses = Collections.singletonList(network);
    }

    public String getName() {
        return name;
    }

    /** One entry per network asked. */
    public List<String> getNetworkResponses() {
        return networkResponses;
    }

    public long getLatencyMillis() {
        return 0;
    }
}
