/*
 * Stores a delivered CachedAd as the rewarded interstitial's loadedAd, replacing whatever was
 * there before.
 */
package ads.loader

import app.ads.CachedAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd

internal class RewardedResultSetter(
    private val ad: CrackleRewardedInterstitialAd
) : (CachedAd) -> Unit {
    override fun invoke(_ad: CachedAd) {
        ad.loadedAd = _ad
    }
}
