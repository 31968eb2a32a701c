/*
 * Wraps a CrackleAdListener for a rewarded interstitial driven by an MBBidRewardVideoHandler,
 * passing on show-phase events and dropping load results. A failed show or a dismissal resets
 * ZZS5.isRewardedAdCalled, the same flag the rewarded wrapper uses, and clears the handler's video
 * cache before forwarding.
 */
package tech.jalvalor.mintegral

import com.mbridge.msdk.out.MBBidRewardVideoHandler

import logging.EventLogger

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s5.ZZS5

/**
 * The handler must be an MBBidRewardVideoHandler, since the cast runs on a failed show and on
 * dismissal.
 */
class RewardedInterstitialCallbackWrapper(
    private val listener: CrackleAdListener,
    private val handler: Any,
    private val onShown: () -> Unit,
    private val adapter: ZZS5
) : CrackleAdListener {

    override fun onAdLoaded(floor: Double) {
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
    }

    override fun onAdFailedToShow(adsError: AdsError) {
        ZZS5.isRewardedAdCalled.set(false)
        (handler as MBBidRewardVideoHandler).clearVideoCache()
        listener.onAdFailedToShow(adsError)
        // Failures are logged under their own onShowFailRewardedInterstitial key, so they stay
        // apart from plain rewarded failures.
        EventLogger.logEvent(adapter, StringBuilder("ssp=s5&core=1.2.0&sv="), "&av=1.2.0.0",
            AdMediationManager, "onShowFailRewardedInterstitial=${adsError.message}")
    }

    override fun onAdDisplayed() {
        onShown.invoke()
        listener.onAdDisplayed()
    }

    override fun onAdDismissed() {
        ZZS5.isRewardedAdCalled.set(false)
        (handler as MBBidRewardVideoHandler).clearVideoCache()
        listener.onAdDismissed()
    }

    override fun onAdClicked() {
        listener.onAdClicked()
    }
}
