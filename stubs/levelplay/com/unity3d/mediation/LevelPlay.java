package com.unity3d.mediation;

/* Stand-in for the Unity LevelPlay SDK (not served by any registry here): the class only, whose version the Crackle MAX adapter reads by reflection. */
public final class LevelPlay {
    private LevelPlay() {
    }

    public static String getSdkVersion() {
        return "8.4.0";
    }
}
