/*
 * Passes a rewarded ad to FullScreenAdCache.loadFullScreenAd, wrapped in three callbacks that are
 * all bound to that ad.
 */
package ads.loader

import app.ads.FullScreenAdCache
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd

class RewardedAdLoader2 internal constructor(
    val ad: CrackleRewardedAd,
    val adUnitId: String
) : Function0<Unit> {
    /**
     * Price, config and listener are read from ad when this runs.
     */
    override fun invoke() {
        FullScreenAdCache.loadFullScreenAd(ad.bidPrice, adUnitId, RewardedLoadAndCacheRef(ad), RewardedAdLoadRef(ad), RewardedCacheAction(ad), ad.adConfig, ad.listener)
    }
}
