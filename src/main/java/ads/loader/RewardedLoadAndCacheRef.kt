/*
 * Wraps a rewarded ad as a no-argument callback that starts a fresh load through RewardedAdLoader.
 * The load carries the ad's context, config, both listeners and bid price.
 */
package ads.loader

import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd

class RewardedLoadAndCacheRef(private val receiver: CrackleRewardedAd) : Function0<Unit> {
    override fun invoke() {
        // The key is the current millisecond time as a string. The other arguments keep their
        // defaults.
        RewardedAdLoader.loadRewardedAd(receiver.context, receiver.adConfig, NoFillChecker.newRequestId(), receiver.listener, receiver.rewardListener, receiver.bidPrice)
    }
}
