/*
 * Wraps a rewarded interstitial ad as a one-argument callback that passes the received string
 * straight to the ad's loadAndReturnAd.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd

class RewardedInterstitialLoadRef(private val receiver: CrackleRewardedInterstitialAd) : Function1<String, Unit> {
    override fun invoke(s: String) {
        val h = CrackleRewardedInterstitialAd.loader
        receiver.loadRequest(s)
    }
}
