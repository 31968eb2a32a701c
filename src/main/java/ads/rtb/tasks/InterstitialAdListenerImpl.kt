/*
 * Turns display callbacks into effects on a CrackleRtbInterstitialAd: each event goes to the ad's
 * optional listener, is counted in RtbAdStatistics and fires tracker URLs from the bid response
 * through ErrorLogger.trackUrl. The ad's isShowing and isClicked flags limit counting and tracking
 * to the first impression and first click, while listener calls repeat on every event. Dismissal
 * and display failure both mark the ad unloaded and drop its activity reference, and failure also
 * reports the error together with the ad markup.
 */
package ads.rtb.tasks

import callbacks.AdCallback
import rtb.RtbAdStatistics
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import network.ErrorLogger

class InterstitialAdListenerImpl(
    val interstitialAd: CrackleRtbInterstitialAd,
) : AdCallback {

    override fun onAdDisplayed() {
        try {
            interstitialAd.listener?.onAdDisplayed()
            interstitialAd.listener?.onAdImpression()
            // The listener calls above run on every call, but the count and the impression tracker
            // run only while isShowing is still false, so a second call adds nothing.
            if (!interstitialAd.isShowing.get()) {
                interstitialAd.isShowing.set(true)
                val impressions = RtbAdStatistics.interstitialImpressions
                impressions.set(impressions.get() + 1)
                interstitialAd.bidResponse?.impressionTracker?.let {
                    ErrorLogger.trackUrl(it)
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun onAdViewabilityGenerated() {
        try {
            interstitialAd.bidResponse?.viewabilityUrl?.let {
                ErrorLogger.trackUrl(it)
            }
        } catch (e: Throwable) {
        }
    }

    override fun onAdClicked() {
        try {
            interstitialAd.listener?.onAdClicked()
            if (!interstitialAd.isClicked.get()) {
                interstitialAd.isClicked.set(true)
                val clicks = RtbAdStatistics.interstitialClicks
                clicks.set(clicks.get() + 1)
                interstitialAd.bidResponse?.clickTracker?.let {
                    ErrorLogger.trackUrl(it)
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun onAdDismissed() {
        // This method and onDisplayFailed have no try block, so an exception from the listener
        // reaches the caller and the reset steps after it do not run.
        interstitialAd.listener?.onAdDismissed()
        interstitialAd.loaded.set(false)
        interstitialAd.activityRef?.clear()
        interstitialAd.activityRef = null
    }

    override fun onDisplayFailed(errCode: Int, errMsg: String) {
        interstitialAd.listener?.onAdFailedToDisplay(errMsg)
        interstitialAd.loaded.set(false)
        interstitialAd.activityRef?.clear()
        interstitialAd.activityRef = null
        ErrorLogger.reportError(
            interstitialAd.impressionTrackerUrl,
            "Sdk Ver: 2.2.13 ErrMsg: is $errMsg  and err Code is " +
                    "$errCode\nAdm is \n ${interstitialAd.adm}",
            interstitialAd.demandPartner
        )
    }
}
