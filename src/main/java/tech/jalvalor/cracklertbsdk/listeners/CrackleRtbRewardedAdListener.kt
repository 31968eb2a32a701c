package tech.jalvalor.cracklertbsdk.listeners

import androidx.annotation.Keep
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward

/** Hears the load and show events of a `CrackleRtbRewardedAd`, and the reward. */
@Keep
interface CrackleRtbRewardedAdListener {
    fun onAdLoadFailed(error: AdError)
    fun onAdLoadSucceeded(ad: AdDataFullScreen)
    fun onAdClicked()
    fun onAdDismissed()
    fun onAdDisplayed()
    fun onAdFailedToDisplay(errMsg: String)
    fun onAdImpression()
    fun onUserRewarded(rwd: CrackleReward)
}
