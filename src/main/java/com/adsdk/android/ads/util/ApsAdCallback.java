package com.adsdk.android.ads.util;

/**
 * Result of an Amazon APS bid request: the APS response or error.
 */
public interface ApsAdCallback {
    void onFailure(Object adError);

    void onSuccess(Object dtbAdResponse);
}
