/*
 * A no-argument action that calls CrackleRewardedInterstitialAd.loader.loadNextSspGroup with the
 * captured context, unit, request id, both nullable listeners, price, autoShow and onLoad. These
 * are followed by two zeros, a new AdConfig2, false, AdErrors.internalError and retryCount last.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedInterstitialLoadAction(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val requestId: String,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val price: Double,
    private val autoShow: Boolean,
    private val onLoad: () -> Unit,
    private val retryCount: Int
) : () -> Unit {
    override fun invoke() {
        // The AdConfig2 is created inside invoke, so each run gets a new one.
        CrackleRewardedInterstitialAd.loader.loadNextSspGroup(
            context,
            adUnit,
            requestId,
            listener,
            rewardListener,
            price,
            autoShow,
            onLoad,
            0, 0, AdConfig2(), false, AdErrors.internalError, retryCount
        )
    }
}
