package com.google.android.gms.ads.identifier;

import android.content.Context;

/*
 * Stand-in for the Google Play services advertising-id client (not served by any registry here):
 * only the members the project calls. There are no Play services on this host, so it answers as a
 * device whose user deleted the advertising id: the zeroed id with ad tracking limited.
 */
public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info("00000000-0000-0000-0000-000000000000", true);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
