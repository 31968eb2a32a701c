package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
/* What the host hands an adapter for one load: the context and the ad unit's server parameters. */
public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;

    public MediationAdConfiguration(Context context, Bundle serverParameters) {
        this.context = context;
        this.serverParameters = serverParameters;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    /** The app's network extras for the adapter (its ad request's extras bundle). */
    private final Bundle mediationExtras = new Bundle();

    public Bundle getMediationExtras() {
        return mediationExtras;
    }

    /** The request's child-directed tag: -1 (unspecified), as the stand-in's requests carry none. */
    public int taggedForChildDirectedTreatment() {
        return -1;
    }
}
