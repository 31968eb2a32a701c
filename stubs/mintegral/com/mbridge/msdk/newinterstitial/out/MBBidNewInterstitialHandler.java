package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
public class MBBidNewInterstitialHandler extends InterstitialServing {
    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void loadFromBid(String token) {
        load(token, true);
    }

    public boolean isBidReady() {
        return ready();
    }

    public void showFromBid() {
        showAd();
    }
}
