package com.vungle.ads;

/* Stand-in for the Vungle SDK (not served by any registry here): the class only, whose version the Crackle MAX adapter reads by reflection. */
public final class VungleAds {
    private VungleAds() {
    }

    public static String getSdkVersion() {
        return "7.4.0";
    }
}
