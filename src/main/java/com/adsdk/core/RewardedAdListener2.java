/*
 * Base for rewarded listeners, adding a callback that receives the reward with the ad's unit,
 * network, waterfall, creative and revenue details.
 */
package com.adsdk.core;

import com.adsdk.android.ads.rewarded.AdReward;

public abstract class RewardedAdListener2 implements AdEventListener {
    public abstract void onRewardGranted(AdReward adReward, String adUnitId, String placement, String networkName, String waterfallName, int responseCount, String creativeId, double revenue);

}
