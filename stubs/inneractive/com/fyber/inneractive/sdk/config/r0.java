package com.fyber.inneractive.sdk.config;

/* Stand-in for the Inneractive SDK (not served by any registry here): a placement's spot config, read by reflection. */
public class r0 {
    final String placementId;

    r0(String placementId) {
        this.placementId = placementId;
    }
}
