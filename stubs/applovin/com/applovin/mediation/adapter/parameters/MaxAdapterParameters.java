package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
/* What MAX hands an adapter with each call: the ad unit's settings and the user's privacy state (null: unknown). */
public interface MaxAdapterParameters {
    Bundle getServerParameters();

    Bundle getCustomParameters();

    Boolean hasUserConsent();

    Boolean isDoNotSell();

    String getConsentString();
}
