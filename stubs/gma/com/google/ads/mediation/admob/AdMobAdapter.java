package com.google.ads.mediation.admob;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
/* Named only as the key of a request's network extras. */
public final class AdMobAdapter {
}
