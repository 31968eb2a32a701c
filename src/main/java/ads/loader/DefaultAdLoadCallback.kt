/*
 * Passes a rewarded interstitial ad to FullScreenAdCache.loadFullScreenAd, wrapped in three
 * callbacks that are all bound to that ad.
 */
package ads.loader

import app.ads.FullScreenAdCache
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd

class DefaultAdLoadCallback internal constructor(
    val ad: CrackleRewardedInterstitialAd,
    val adUnitId: String
) : Function0<Unit> {
    /**
     * bidPrice, adConfig and listener are read from ad when this runs, not when it is constructed.
     */
    override fun invoke() {
        FullScreenAdCache.loadFullScreenAd(ad.bidPrice, adUnitId, RewardedInterstitialLoadAndCacheRef(ad), RewardedInterstitialLoadRef(ad), RewardedResultSetter(ad), ad.adConfig, ad.listener)
    }
}
