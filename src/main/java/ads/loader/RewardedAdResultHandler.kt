/*
 * Turns a rewarded ad load error into the next step of the rewarded waterfall. The error received
 * at invoke time goes, together with the captured config and state, to CrackleRewardedAd's shared
 * loader.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedAdResultHandler(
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
    private val config: AdConfig2,
    private val formatCount: Int,
) : (AdsError) -> Unit {
    /**
     * Unlike SspFailureCallback, the config here is fixed at construction and the error arrives
     * per call. checkPrice is always true, and retryCount and loadIndex pass through unchanged.
     */
    override fun invoke(error: AdsError) {
        CrackleRewardedAd.loader.loadAllSsps(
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
