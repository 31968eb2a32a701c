package com.mbridge.msdk.foundation.same.net;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* The SDK internal that keeps the mediation info sent with each request (set by reflection). */
public class Aa {
    static volatile String mediationInfo;

    private static void b(String info) {
        mediationInfo = info;
    }
}
