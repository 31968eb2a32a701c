package com.google.firebase.remoteconfig;

/* Stand-in for Firebase (not served by any registry here): only the members the project calls. */
public interface FirebaseRemoteConfigValue {
    String asString();

    long asLong();

    double asDouble();

    boolean asBoolean();

    int getSource();
}
