package com.applovin.impl.sdk;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public class j_2 {
    private final Cache cache = new Cache();

    /** The ad cache settings. */
    public Cache D() {
        return cache;
    }

    public static class Cache {
        private boolean enabled = true;

        /** Turns the core ad cache on or off. */
        public void a(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
