package tech.jalvalor.cracklertbsdk.listeners

import androidx.annotation.Keep

/** Hears the events of a `CrackleRtbMrecVideo`, quartiles and viewability included. */
@Keep
interface CrackleRtbMrecListener {
    fun onAdLoadSucceeded()
    fun onAdLoadFailed()
    fun onAdDisplayed()
    fun onAdFailedToDisplay(errMsg: String)
    fun onAdImpression()
    fun onAdClicked()
    fun onAdFirstQuartileGenerated()
    fun onAdSecondQuartileGenerated()
    fun onAdThirdQuartileGenerated()
    fun onAdFourthQuartileGenerated()
    fun onAdViewabilityGenerated()
}
