package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public class MediationAppOpenAdConfiguration extends MediationAdConfiguration {
    public MediationAppOpenAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
