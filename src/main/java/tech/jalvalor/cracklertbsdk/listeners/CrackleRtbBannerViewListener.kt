package tech.jalvalor.cracklertbsdk.listeners

import androidx.annotation.Keep
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdData

/** Hears the events of a `CrackleRtbBannerView`; [onAdLoadSucceeded] also gets the bid JSON. */
@Keep
interface CrackleRtbBannerViewListener {
    fun onAdLoadFailed(error: AdError)
    fun onAdLoadSucceeded(adData: AdData, ad: String)
    fun onAdClicked()
    fun onAdDisplayed()
    fun onAdFailedToDisplay()
    fun onAdImpression()
}
