/*
 * Reports an in-house event for a cached rewarded interstitial when invoked, taking the b value,
 * in-house info and SSP from the cached entry and the context from the ad.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import app.ads.AdEventTracker
import app.ads.CachedAd

class RewardedInterstitialInvoker(
    private val ad: CrackleRewardedInterstitialAd,
    private val cachedAd: CachedAd,
) : () -> Unit {
    override fun invoke() {
        AdEventTracker.reportInHouse(
            cachedAd.adUnitInfo.b,
            cachedAd.inHouseInfo,
            ad.context,
            cachedAd.ssp
        )
    }
}
