/*
 * Wraps a rewarded ad as a no-argument callback that starts a fresh load through RewardedAdLoader.
 * The load carries the ad's context, config, both listeners and bid price.
 */
package ads.loader

import android.content.Context
import app.ads.AdCache
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdUnitInfo

class RewardedLoadAndCacheRef(private val receiver: CrackleRewardedAd) : Function0<Unit> {
    override fun invoke() {
        val a: Context = receiver.context
        val f: AdUnitInfo = receiver.adConfig
        val a1 = AdCache
        // The key is the current millisecond time as a string. The other arguments keep their
        // defaults.
        RewardedAdLoader.loadRewardedAd(a, f, NoFillChecker.newRequestId(), receiver.listener, receiver.rewardListener, receiver.bidPrice)
    }
}
