package com.google.android.gms.ads;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public class VersionInfo {
    private final int majorVersion;
    private final int minorVersion;
    private final int microVersion;

    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.microVersion = microVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getMicroVersion() {
        return microVersion;
    }

    /** major.minor.micro */
    @Override
    public String toString() {
        return majorVersion + "." + minorVersion + "." + microVersion;
    }
}
