/*
 * Passes interstitial full-screen events to a CrackleAdListener: clicks, dismissal, display and
 * failure to show. Impressions run only the onImpression callback. A show failure is turned into
 * an AdsError and then logged under an interstitial tag.
 */
package tech.jalvalor.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import logging.SspLogHelper
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class InterstitialContentCallback(
    private val listener: CrackleAdListener,
    private val onImpression: () -> Unit
) : FullScreenContentCallback() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        listener.onAdDismissed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        listener.onAdFailedToShow(AdsError(adError.code, adError.message))
        // The log call comes after the listener call, so the listener is told of the failure even
        // if logging throws.
        SspLogHelper.logEvent(
            StringBuilder("ssp=s3&core=1.2.0&sv="),
            "&av=1.2.0.0",
            AdMediationManager,
            "onAdFailedToShowFullScreenContentInterstitial=${adError.message}"
        )
    }

    override fun onAdImpression() {
        onImpression()
    }

    override fun onAdShowedFullScreenContent() {
        listener.onAdDisplayed()
    }
}
