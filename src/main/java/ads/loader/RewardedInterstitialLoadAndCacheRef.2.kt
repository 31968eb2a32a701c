/*
 * Starts a rewarded interstitial load from the fields of a given ad, reading its context, config,
 * listeners and bid price at the moment it is invoked.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd

class RewardedInterstitialLoadAndCacheRef(
    private val receiver: CrackleRewardedInterstitialAd
) : Function0<Unit> {
    /**
     * Each call makes a new placement string from the current time in milliseconds.
     */
    override fun invoke() {
        CrackleRewardedInterstitialAd.loadRewardedAd(context = receiver.context, adConfig = receiver.adConfig, placement = System.currentTimeMillis().toString(), listener = receiver.listener, rewardListener = receiver.rewardListener, price = receiver.bidPrice)
    }
}
