/*
 * Relays a rewarded video's show-phase events to an outer listener and ignores load events.
 * Failure and dismissal both reset the shared ZZS12.isRewardedAdCalled flag and clear the
 * handler's video cache before forwarding. Failure is also logged.
 */
package tech.jalvalor.mintegral

import com.mbridge.msdk.out.MBRewardVideoHandler
import logging.EventLogger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s5.ZZS12

class RewardAdCallbacks(
    private val listener: CrackleAdListener,
    private val ad: Any,
    private val onDisplayed: () -> Unit,
    private val adapter: ZZS12,
) : CrackleAdListener {

    override fun onAdLoaded(revenue: Double) {}

    override fun onAdFailedToLoad(adsError: AdsError) {}

    override fun onAdFailedToShow(adsError: AdsError) {
        ZZS12.isRewardedAdCalled.set(false)
        (ad as MBRewardVideoHandler).clearVideoCache()
        listener.onAdFailedToShow(adsError)
        // Reports the show failure together with the SSP, core and adapter versions
        val message = "onShowFailRewardedInterstitial=" + adsError.message
        val builder = StringBuilder("ssp=s12&core=1.2.0&sv=")
        EventLogger.logEvent(adapter, builder, "&av=1.2.0.0", AdMediationManager, message)
    }

    override fun onAdDisplayed() {
        // Runs the owner's display hook before the outer listener is told.
        onDisplayed()
        listener.onAdDisplayed()
    }

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdDismissed() {
        ZZS12.isRewardedAdCalled.set(false)
        (ad as MBRewardVideoHandler).clearVideoCache()
        listener.onAdDismissed()
    }
}
