/* Stand-in for the IAB Open Measurement SDK (partner build "crackletech"): only the members the RTB SDK calls. */
package com.iab.omid.library.crackletech;

import android.content.Context;

/** Activation of the measurement SDK; sessions are only made once it is active. */
public final class Omid {
    private static volatile boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
