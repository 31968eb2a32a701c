package apsads;

import com.adsdk.android.ads.util.ApsAdCallback;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

/**
 * Passes the result of an APS bid request (banner, interstitial, MREC or rewarded) on to the
 * caller's callback, if any.
 */
public class ApsBannerAdListener implements DTBAdCallback {
    private final ApsAdCallback callback;

    public ApsBannerAdListener(ApsAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(AdError adError) {
        if (callback != null) {
            callback.onFailure(adError);
        }
    }

    @Override
    public void onSuccess(DTBAdResponse dtbAdResponse) {
        if (callback != null) {
            callback.onSuccess(dtbAdResponse);
        }
    }
}
