/*
 * A callback that reports a failed rewarded show through AdEventTracker.reportSsp. It uses the
 * cached ad's unit id, inHouseInfo and ssp, along with the rewarded ad's context.
 */
package ads.loader

import app.ads.AdEventTracker
import app.ads.CachedAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd

class RewardedAdShowFailureAction(
    private val rewardedAd: CrackleRewardedAd,
    private val cachedAd: CachedAd
) : () -> Unit {
    override fun invoke() {
        AdEventTracker.reportSsp(
            cachedAd.adUnitInfo.adUnitId, cachedAd.inHouseInfo, rewardedAd.context, cachedAd.ssp
        )

    }
}
