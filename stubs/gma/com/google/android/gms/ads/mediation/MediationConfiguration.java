package com.google.android.gms.ads.mediation;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
/* One ad unit's mediation settings, handed to Adapter.initialize; the project reads none of them. */
public class MediationConfiguration {
}
