/*
 * Wraps a rewarded interstitial ad as a no-argument callback that starts a fresh load through
 * RewardedInterstitialLoader.loadRewardedAd. The load uses the ad's context, config, listeners and
 * bid price.
 */
package ads.loader

import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd

class RewardedInterstitialLoadAndCacheRef(private val receiver: CrackleRewardedInterstitialAd) : Function0<Unit> {
    /**
     * Each call takes a new request id as its placement string, reading the
     * ad's fields at the moment it is invoked.
     */
    override fun invoke() {
        // The key is a new request id, so it changes between calls.
        RewardedInterstitialLoader.loadRewardedAd(receiver.context, receiver.adConfig, NoFillChecker.newRequestId(), receiver.listener, receiver.rewardListener, receiver.bidPrice)
    }
}
