/*
 * Wraps a rewarded interstitial ad as a no-argument callback that starts a fresh load through
 * RewardedInterstitialLoader.loadRewardedAd. The load uses the ad's context, config, listeners and
 * bid price.
 */
package ads.loader

import android.content.Context
import app.ads.AdCache
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdUnitInfo

class RewardedInterstitialLoadAndCacheRef(private val receiver: CrackleRewardedInterstitialAd) : Function0<Unit> {
    /**
     * Each call makes a new placement string from the current time in milliseconds, reading the
     * ad's fields at the moment it is invoked.
     */
    override fun invoke() {
        val a: Context = receiver.context
        val f: AdUnitInfo = receiver.adConfig
        val a1 = AdCache
        // The key is the current time in milliseconds as a string, so it changes between calls
        // made in different milliseconds.
        RewardedInterstitialLoader.loadRewardedAd(a, f, System.currentTimeMillis().toString(), receiver.listener, receiver.rewardListener, receiver.bidPrice)
    }
}
