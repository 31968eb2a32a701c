/*
 * A callback that stores the received CachedAd as the captured rewarded ad's loadedAd.
 * ShowRewardedAdAction resets that property to null.
 */
package ads.loader

import app.ads.CachedAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd

class RewardedCacheAction(private val rewardedAd: CrackleRewardedAd) : (CachedAd) -> Unit {
    override fun invoke(cachedAd: CachedAd) {
        rewardedAd.loadedAd = cachedAd
    }
}
