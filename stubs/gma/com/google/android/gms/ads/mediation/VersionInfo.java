package com.google.android.gms.ads.mediation;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public class VersionInfo extends com.google.android.gms.ads.VersionInfo {
    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
        super(majorVersion, minorVersion, microVersion);
    }
}
