package com.mbridge.msdk.out;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* The rewarded handlers' shared part: a shown video plays to its end and earns its reward. */
public abstract class RewardServing extends FullScreenServing {
    private RewardVideoListener listener;

    RewardServing(String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    void load(String token, boolean bidding) {
        serve(token, bidding, error -> {
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onVideoLoadFail(ids, error);
            } else {
                listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
            }
        });
    }

    void showAd() {
        play(shown -> {
            if (listener == null) {
                return;
            }
            if (!shown) {
                listener.onShowFail(ids, "video is not ready");
                return;
            }
            listener.onAdShow(ids);
            listener.onVideoComplete(ids);
            listener.onEndcardShow(ids);
            listener.onAdClose(ids, new RewardInfo(true, "reward", "1"));
        });
    }
}
