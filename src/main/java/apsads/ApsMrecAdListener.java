package apsads;

import com.adsdk.android.ads.util.ApsAdCallback;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

/**
 * Passes the result of an APS mrec bid request on to the caller's callback, if any.
 */
public class ApsMrecAdListener implements DTBAdCallback {
    private final ApsAdCallback callback;

    public ApsMrecAdListener(ApsAdCallback callback) {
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
