package tech.jalvalor.cracklertbsdk.listeners

import androidx.annotation.Keep
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen

/** Hears the load and show events of a `CrackleRtbInterstitialAd`. */
@Keep
interface CrackleRtbInterstitialAdListener {
    fun onAdLoadFailed(error: AdError)
    fun onAdLoadSucceeded(ad: AdDataFullScreen)
    fun onAdClicked()
    fun onAdDismissed()
    fun onAdDisplayed()
    fun onAdFailedToDisplay(errMsg: String)
    fun onAdImpression()
}
