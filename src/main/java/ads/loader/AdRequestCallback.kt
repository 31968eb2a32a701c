/*
 * Restarts the rewarded interstitial SSP sequence by calling
 * CrackleRewardedInterstitialAd.loadNextSspGroup with the captured context, parameters, listeners,
 * price, success callback and retry count.
 */
package ads.loader

import android.content.Context
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Starts a new rewarded interstitial load.
 */
internal class AdRequestCallback(
    private val context: Context,
    private val loadParams: AdUnitInfo,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val price: Double,
    private val onSuccess: () -> Unit,
    private val retries: Int
) : Function0<Unit> {
    /**
     * Each call builds a new placement string from the current time in milliseconds. It also
     * passes fixed defaults: false, two zeros, a fresh AdConfig2, another false and
     * AdErrors.internalError as the error.
     */
    override fun invoke() {
        CrackleRewardedInterstitialAd.loader.loadNextSspGroup(context, loadParams, NoFillChecker.newRequestId(), listener, rewardListener, price, false, onSuccess, 0, 0, AdConfig2(), false, AdErrors.internalError, retries)
    }
}
