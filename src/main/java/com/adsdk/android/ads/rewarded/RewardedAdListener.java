/*
 * Client callback type for rewarded ads, adding a reward hook to the base callbacks.
 */
package com.adsdk.android.ads.rewarded;

import com.adsdk.core.AdCallbackBase;

public abstract class RewardedAdListener extends AdCallbackBase {

    /**
     * 激励结果回调
     * @param reward  激励结果
     */
    public void onUserRewarded(AdReward reward) {}
}
