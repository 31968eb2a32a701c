package com.mbridge.msdk.newinterstitial.out;

import com.mbridge.msdk.out.FullScreenServing;
import com.mbridge.msdk.out.RewardInfo;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* The interstitial handlers' shared part: the listener calls of a load and of a show. */
public abstract class InterstitialServing extends FullScreenServing {
    private NewInterstitialListener listener;

    InterstitialServing(String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    void load(String token, boolean bidding) {
        serve(token, bidding, error -> {
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onResourceLoadFail(ids, error);
            } else {
                listener.onLoadCampaignSuccess(ids);
                listener.onResourceLoadSuccess(ids);
            }
        });
    }

    void showAd() {
        play(shown -> {
            if (listener == null) {
                return;
            }
            if (!shown) {
                listener.onShowFail(ids, "ad is not ready");
                return;
            }
            listener.onAdShow(ids);
            listener.onVideoComplete(ids);
            listener.onEndcardShow(ids);
            listener.onAdClose(ids, new RewardInfo(true, "", "0"));
        });
    }
}
