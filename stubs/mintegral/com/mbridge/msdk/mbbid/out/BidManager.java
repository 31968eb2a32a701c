package com.mbridge.msdk.mbbid.out;

import com.mbridge.msdk.out.Serving;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* A bid request: answered on the main thread with the demand's price and a token for one load,
   or a failure when the SDK is not initialised or the unit is not named. */
public class BidManager {
    private final String placementId;
    private final String unitId;
    private BidListennning listener;

    public BidManager(String placementId, String unitId, String floorPrice) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public BidManager(BannerBidRequestParams params) {
        this(params.placementId, params.unitId, params.floorPrice);
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        Serving.post(() -> {
            String error = Serving.check(placementId, unitId, null, false);
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onFailed(error);
            } else {
                listener.onSuccessed(new BidResponsed(unitId, String.valueOf(Serving.demandCpm()), Serving.issueToken(unitId)));
            }
        });
    }
}
