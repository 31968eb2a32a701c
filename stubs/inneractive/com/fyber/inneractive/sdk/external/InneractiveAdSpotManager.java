package com.fyber.inneractive.sdk.external;

/* Stand-in for the Inneractive (Fyber Marketplace) SDK (not served by any registry here): only the members the project calls. */
public final class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public InneractiveAdSpot createSpot() {
        return new InneractiveAdSpot();
    }
}
