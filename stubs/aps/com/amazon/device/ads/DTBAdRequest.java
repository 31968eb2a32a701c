package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/* Stand-in for the Amazon APS SDK (its AAR is not used here): only the members the project calls. */
/* The real SDK asks Amazon's bid server; this one bids on the first size asked for, on the main thread. */
public class DTBAdRequest {
    private final DTBAdNetworkInfo networkInfo;
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest(DTBAdNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    /** Fails without registration, without a size, or without a slot id. */
    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError("APS is not initialized"));
            } else if (sizes.length == 0 || TextUtils.isEmpty(sizes[0].getSlotUUID())) {
                callback.onFailure(new AdError("no slot"));
            } else {
                callback.onSuccess(new DTBAdResponse(sizes[0]));
            }
        });
    }
}
