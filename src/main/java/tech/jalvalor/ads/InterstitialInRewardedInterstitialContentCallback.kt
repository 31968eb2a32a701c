package tech.jalvalor.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import logging.SspLogHelper
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Passes full-screen events of an interstitial used in the rewarded-interstitial slot to a
 * CrackleAdListener, and rewards the user through a CrackleUserRewardListener when the ad is
 * closed. Show failures reach the listener as an AdsError and are then logged under a tag for this
 * slot. Impressions run only onImpression.
 */
class InterstitialInRewardedInterstitialContentCallback(
    private val listener: CrackleAdListener,
    private val rewardListener: CrackleUserRewardListener,
    private val onImpression: () -> Unit
) :
    FullScreenContentCallback() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        listener.onAdDismissed()
        // A default CrackleReward is granted on each dismissal, after the listener hears of the
        // dismissal. No viewing condition is checked first.
        rewardListener.onUserRewarded(CrackleReward())
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        listener.onAdFailedToShow(
            AdsError(
                adError.code,
                adError.message
            )
        )
        // The tag names both the interstitial and the rewarded-interstitial slot, which keeps
        // these logs apart from the other formats.
        SspLogHelper.logEvent(
            StringBuilder("ssp=s3&core=1.2.0&sv="),
            "&av=1.2.0.0",
            AdMediationManager,
            "onAdFailedToShowFullScreenContentInterstitialInRewardedInterstitial=${adError.message}"
        )
    }

    override fun onAdImpression() {
        onImpression()
    }

    override fun onAdShowedFullScreenContent() {
        listener.onAdDisplayed()
    }
}
