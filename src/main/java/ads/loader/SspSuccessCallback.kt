/*
 * Runs when handed an AdsError and moves the rewarded interstitial loader on to its next SSP group
 * for the same ad unit and placement. It reuses every setting captured at construction.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo

class SspSuccessCallback(
    val context: Context,
    val adRequest: AdUnitInfo,
    val placement: String,
    val adListener: tech.jalvalor.core_sdk.listener.CrackleAdListener?,
    val rewardListener: tech.jalvalor.core_sdk.listener.CrackleUserRewardListener?,
    val bidFloor: Double,
    val allowFallback: Boolean,
    val onFailure: () -> Unit,
    val width: Int,
    val height: Int,
    val loadOptions: AdConfig2,
    val retryCount: Int,
) : Function1<AdsError, Unit> {
    override fun invoke(p1: AdsError) {
        // Arguments up to loadOptions are positional, so their order must match loadNextSspGroup's
        // parameters. The received error is forwarded, and ignoreCache is true for this step.
        CrackleRewardedInterstitialAd.loader.loadNextSspGroup(
            context,
            adRequest,
            placement,
            adListener,
            rewardListener,
            bidFloor,
            allowFallback,
            onFailure,
            width,
            height,
            loadOptions,
            true,
            p1,
            retryCount
        )
    }
}
