package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);

    void onUserEarnedReward(RewardItem rewardItem);

    /** The rewarded video played to its end. */
    default void onVideoComplete() {
    }
}
