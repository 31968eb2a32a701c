/*
 * Forwards full-screen events of an interstitial shown in place of a rewarded ad to
 * CrackleAdListener. On dismissal, it grants a default CrackleReward through the user reward
 * listener. A failure to show is forwarded and reported with a format-specific tag, and it grants
 * no reward.
 */
package tech.jalvalor.adloader

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

import ads.loader2.ErrorReporter

class InterstitialInRewardedContentCallback(
    private val listener: CrackleAdListener,
    private val userRewardListener: CrackleUserRewardListener,
    private val onImpression: () -> Unit
) : FullScreenContentCallback() {

    override fun onAdShowedFullScreenContent() {
        listener.onAdDisplayed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        listener.onAdFailedToShow(AdsError(adError.code, adError.message))

        // The tag identifies an interstitial shown in a rewarded slot.
        val errorMsg = "onAdFailedToShowFullScreenContentInterstitialInRewarded=${adError.message}"
        ErrorReporter.reportVersionInfo(
            StringBuilder("ssp=s14&core=1.2.0&sv="),
            "&av=1.2.0.0",
            AdMediationManager,
            errorMsg
        )
    }

    override fun onAdDismissedFullScreenContent() {
        listener.onAdDismissed()
        // The reward is granted on every dismissal, with no check of how long the ad was viewed.
        // It comes after onAdDismissed, so the listener sees the dismissal first.
        userRewardListener.onUserRewarded(CrackleReward())
    }

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdImpression() {
        onImpression()
    }
}
