/*
 * Runs when handed an AdsError and calls the rewarded interstitial loader's loadSspSequence for
 * the same ad unit. It passes every setting captured at construction, including a bid price and an
 * ad configuration.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides

class BidSuccessCallback(
    val context: Context,
    val adRequest: AdUnitInfo,
    val adUnitId: String,
    val adListener: tech.jalvalor.core_sdk.listener.CrackleAdListener?,
    val rewardListener: tech.jalvalor.core_sdk.listener.CrackleUserRewardListener?,
    val bidFloor: Double,
    val allowFallback: Boolean,
    val onFailure: () -> Unit,
    val width: Int,
    val height: Int,
    val refreshInterval: Int,
    val price: Double,
    val adResponse: AdConfig2,
    val isDebug: Boolean,
    val placement: String,
    val retryCount: Int,
    val loadOptions: SequenceOverrides?,
) : Function1<AdsError, Unit> {
    override fun invoke(it: AdsError) {
        // Price and adResponse are fixed when the callback is built, so every run reuses the same
        // bid price and configuration. Named arguments tie the call to parameter names rather than
        // to loadSspSequence's parameter order.
        RewardedInterstitialLoader.loadSspSequence(
            context,
            adRequest,
            adUnitId,
            adListener,
            rewardListener,
            bidFloor,
            allowFallback,
            onFailure,
            width,
            height,
            refreshInterval,
            price,
            adResponse,
            isDebug,
            placement,
            retryCount,
            loadOptions
        )
    }
}
