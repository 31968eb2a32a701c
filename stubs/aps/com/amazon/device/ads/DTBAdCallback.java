package com.amazon.device.ads;

/* Stand-in for the Amazon APS SDK (its AAR is not used here): only the members the project calls. */
public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
