/*
 * Passes rewarded-interstitial full-screen events to a CrackleAdListener one to one. Impressions
 * only run onImpression, and no reward is granted here. A failure to show is given to the listener
 * as an AdsError with the SDK code, then logged under a rewarded-interstitial tag.
 */
package tech.jalvalor.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import logging.SspLogHelper
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class RewardedInterstitialContentCallback(
    private val listener: CrackleAdListener,
    private val onImpression: () -> Unit
) :
    FullScreenContentCallback() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        listener.onAdDismissed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        listener.onAdFailedToShow(
            AdsError(
                adError.code,
                adError.message
            )
        )
        // The message is appended to the tag, so the logged text carries both the format and the
        // SDK's reason.
        SspLogHelper.logEvent(
            StringBuilder("ssp=s3&core=1.2.0&sv="),
            "&av=1.2.0.0",
            AdMediationManager,
            "onAdFailedToShowFullScreenContentRewardedInterstitial=${adError.message}"
        )
    }

    override fun onAdImpression() {
        onImpression()
    }

    override fun onAdShowedFullScreenContent() {
        listener.onAdDisplayed()
    }
}
