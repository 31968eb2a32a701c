package com.unity3d.ads;

/* Stand-in for the Unity Ads SDK (not served by any registry here): the class only, whose version field the Crackle MAX adapter reads by reflection. */
public final class UnityAds {
    private static final String version = "4.12.0";

    private UnityAds() {
    }
}
