/*
 * Forwards a rewarded ad's full-screen events to CrackleAdListener, and runs the supplied callback
 * on impression. When showing fails, it notifies the listener and then sends ErrorReporter a
 * message tagged for the rewarded format. No reward is granted here, unlike the "InRewarded"
 * callbacks, which grant one on dismissal.
 */
package tech.jalvalor.adloader

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

import ads.loader2.ErrorReporter

class RewardedContentCallback(
    private val listener: CrackleAdListener,
    private val onImpression: () -> Unit
) : FullScreenContentCallback() {

    override fun onAdShowedFullScreenContent() {
        listener.onAdDisplayed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        listener.onAdFailedToShow(AdsError(adError.code, adError.message))

        // The format tag in the prefix lets reports be told apart by format.
        val errorMsg = "onAdFailedToShowFullScreenContentRewarded=${adError.message}"
        ErrorReporter.reportVersionInfo(
            StringBuilder("ssp=s14&core=1.2.0&sv="),
            "&av=1.2.0.0",
            AdMediationManager,
            errorMsg
        )
    }

    override fun onAdDismissedFullScreenContent() {
        listener.onAdDismissed()
    }

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdImpression() {
        onImpression()
    }
}
