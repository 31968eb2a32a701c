/*
 * Continues a rewarded interstitial waterfall once an AdConfig2 is available. The config passed at
 * invoke time is joined with the context, listeners, retry state and error captured at
 * construction, and the whole set goes to the shared CrackleRewardedInterstitialAd loader.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class SspFailureCallback(
    private val context: Context,
    private val adUnitInfo: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val bidFloor: Double,
    private val autoShow: Boolean,
    private val onLoad: () -> Unit,
    private val retryCount: Int,
    private val loadIndex: Int,
    private val error: AdsError,
    private val formatCount: Int,
) : (AdConfig2) -> Unit {
    /**
     * checkPrice is always true here, unlike the fresh-start loaders that pass false. loadIndex
     * goes in as index and retryCount is passed unchanged, so any increment has to happen before
     * construction.
     */
    override fun invoke(config: AdConfig2) {
        CrackleRewardedInterstitialAd.loader.loadNextSspGroup(
            context,
            adUnitInfo,
            adUnitId,
            listener,
            rewardListener,
            bidFloor,
            autoShow,
            onLoad,
            retryCount,
            loadIndex,
            config,
            true,
            error,
            formatCount
        )
    }
}
