/*
 * Groups SDK-wide constants: metadata keys, extra-parameter keys, timing values in milliseconds,
 * the shared-preferences file name, a comma separator, and fixed message strings for load, show
 * and listener failures.
 */
package com.adsdk.android.ads.constants;

public interface PrilaRenConstants {

    String META_KEY_IRONSOURCE_KEY = "ox.ironsource.key";

    String META_KEY_CACHE_DISABLED_IDS = "ox.cache.disabled.ids";

    String META_MAX_SDK_KEY = "max.sdk.key";

    /**
     * Sixty thousand milliseconds, so a load is allowed one minute; it is an int, unlike the long
     * one-minute constant below.
     */
    int LOAD_TIMEOUT = 60 * 1000;

    long MILLISECOND_OF_ONE_MINUTE = 60L * 1000L;

    String SHARED_PREFERENCES_FILE_NAME = "prilaren_preferences";

    String MAX_EXTRA_PARAMETER_KEY = "jC7Fp";

    String MAX_DISABLE_CACHE_PARAM_KEY = "disable_b2b_ad_unit_ids";
    String MAX_DISABLE_AUTO_RETRIES = "disable_auto_retries";

    String SEPARATE_CHART = ",";


    class AdLoadError {
        public final static String ADAPTER_REQUEST_TIMEOUT = "Adapter request timeout";
        /**
         * Both floor-timeout values begin with an underscore, unlike the other messages in this
         * class.
         */
        public final static String ADAPTER_REQUEST_FLOOR_TIMEOUT = "_Floor_Timeout";
        public final static String ADAPTER_REQUEST_FLOOR_TIMEOUT_CODE = "_9999";
        public final static String AD_DISABLE_ID = "Ad Disable ID";
        public final static String AD_LOAD_RESTRICT = "Ad Load Restrict";
        public final static String AD_SHOW_RESTRICT = "Ad Show Restrict";
    }

    class AdShowLimitation {
        public final static String NETWORK_UNAVAILABLE = "Network unavailable";
        public final static String AD_NOT_READY = "Ad Not Ready";
        public final static String AD_CONTAINER_NOT_FOUND = "Ad Container Not Found";
        public final static String REMOVE_ADS_BY_PURCHASE = "Remove ads by purchasing";
        /**
         * Holds the same text as AdLoadError.AD_LOAD_RESTRICT, so comparing message strings cannot
         * tell this show limitation from a load restriction.
         */
        public final static String AD_RESTRICT = "Ad Load Restrict";
    }

    class AdListenError {
         public final static String LOAD_STATUS_IDLE = "load status idle";
         public final static String LISTENER_NULL = "listener is null";
    }
}
