package com.mbridge.msdk.out;

import android.content.Context;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
public class MBRewardVideoHandler extends RewardServing {
    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void load() {
        load(null, false);
    }

    public boolean isReady() {
        return ready();
    }

    public void show() {
        showAd();
    }
}
