/*
 * Shows a cached rewarded ad through the supplied SSP, then clears the rewarded ad's loadedAd. The
 * show call receives the activity, the cached ad object, and a value built by createRewardedAd. It
 * also receives the reward listener, a failure reporter, a revenue reporter and the ad config's at
 * value.
 */
package ads.loader

import android.app.Activity
import app.ads.CachedAd
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.ssp.SSP

class ShowRewardedAdAction(
    private val activity: Activity,
    private val rewardedAd: CrackleRewardedAd
) : (SSP, CachedAd) -> Unit {
    override fun invoke(ssp: SSP, cacheAd: CachedAd) {
        // createRewardedAd runs before showRewardedAd. It receives the cache entry's ssp as
        // adUnit, a NoFillChecker request id, the rewarded ad's bidPrice, autoShow true,
        // VoidAction and the current time.
        ssp.showRewardedAd(
            activity, cacheAd.ad, CrackleRewardedAd.loader.createRewardedAd(
                adUnit = cacheAd.ssp,
                context = activity,
                adUnitInfo = cacheAd.adUnitInfo,
                requestId = NoFillChecker.newRequestId(),
                listener = rewardedAd.listener,
                rewardListener = rewardedAd.rewardListener,
                price = rewardedAd.bidPrice,
                autoShow = true,
                VoidAction,
                0, 0, 0, AdConfig2(), false, cacheAd.ssp, 0,
                System.currentTimeMillis(),
                sequenceOverrides = cacheAd.inHouseInfo,
                false
            ), rewardedAd.rewardListener, RewardedAdShowFailureAction(
                rewardedAd, cacheAd
            ),
            ValueRevenueReporter(cacheAd), rewardedAd.adConfig.at
        )
        // The cached ad is consumed by this show.
        rewardedAd.loadedAd = null
    }
}
