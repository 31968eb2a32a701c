package com.fyber.inneractive.sdk.config;

/* Stand-in for the Inneractive SDK (not served by any registry here): a placement's unit config, read by reflection. */
public class q0 {
    final String placementId;

    q0(String placementId) {
        this.placementId = placementId;
    }
}
