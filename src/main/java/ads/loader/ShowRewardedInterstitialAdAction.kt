package ads.loader

import android.app.Activity
import app.ads.CachedAd
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Shows a cached rewarded interstitial through its SSP, as ShowRewardedAdAction does for rewarded
 * ads: the SSP reports to a request built around the cached entry that reuses the holder's
 * listeners and price, and the holder's ad is cleared once the show call returns.
 */
class ShowRewardedInterstitialAdAction(
    private val activity: Activity,
    private val ad: CrackleRewardedInterstitialAd
) : (SSP, CachedAd) -> Unit {
    override fun invoke(ssp: SSP, cacheAd: CachedAd) {
        ssp.showRewardedInterstitialAd(
            activity, cacheAd.ad, RewardedInterstitialLoader.createAdRequest(
                cacheAd.ssp, activity, cacheAd.adUnitInfo, NoFillChecker.newRequestId(),
                ad.listener, ad.rewardListener, ad.bidPrice, true, VoidAction,
                0, 0, 0, AdConfig2(), false, cacheAd.ssp, 0, System.currentTimeMillis(),
                cacheAd.inHouseInfo, false
            ), ad.rewardListener, RewardedInterstitialInvoker(ad, cacheAd),
            ValueRevenueReporter(cacheAd), ad.adConfig.at
        )
        ad.loadedAd = null
    }
}
