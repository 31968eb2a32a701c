package com.applovin.mediation.adapter.parameters;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public interface MaxAdapterResponseParameters extends MaxAdapterParameters {
    /** The network's own placement id for this ad unit. */
    String getThirdPartyAdPlacementId();
}
