/*
 * Resumes a rewarded interstitial SSP request once an AdConfig2 is available. Invoking it with a
 * config calls CrackleRewardedInterstitialAd.requestSspAd with the values captured at
 * construction, plus the price, label and config taken from that argument. Of the continuation
 * pair, only the second element, the list of network overrides, is used.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Nothing in the object changes between calls, so each invocation issues a new request built from
 * the same captured values.
 */
class BidFailureCallback internal constructor(
    private val continuation: Pair<*, List<String>>,
    private val ssp: SSP,
    private val context: Context,
    private val loadParams: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val floorPrice: Double,
    private val testMode: Boolean,
    private val onSuccess: () -> Unit,
    private val attempt: Int,
    private val maxAttempts: Int,
    private val timeout: Int,
    private val showLoadingIndicator: Boolean,
    private val delayMillis: String,
    private val loadStartTimeMillis: Int,
    private val adRequestOverrides: SequenceOverrides?
) : Function1<AdConfig2, Unit> {
    /**
     * The bid's ad id, price and config replace the looked-up ones, while floorPrice stays the
     * captured one; the SSP lists' second half goes on as the request list, and a bidder's load is
     * not counted toward the frequency cap.
     */
    override fun invoke(config: AdConfig2) {
        RewardedInterstitialLoader.loadSspRewardedAd(
            ssp, context, loadParams, adUnitId, listener, rewardListener, floorPrice, testMode,
            onSuccess, attempt, maxAttempts, timeout, showLoadingIndicator, delayMillis,
            loadStartTimeMillis, adRequestOverrides, config.adUnitId, config.price, config,
            continuation.second, false
        )
    }
}
