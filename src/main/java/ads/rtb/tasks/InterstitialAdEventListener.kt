/*
 * Turns video playback events for an interstitial into listener calls, tracker hits and ad state
 * changes. Every handler wraps its work in runCatching, so a failure in a listener or tracker is
 * swallowed and the later steps in that handler are skipped. Close and error both clear the loaded
 * flag and the activity reference and detach the full-screen player's listener. If queued events
 * remain, a watcher on the IO dispatcher sends them once the ad has a context.
 */
package ads.rtb.tasks

import app.vast.VastEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo
import network.ErrorLogger
import rtb.RtbAdStatistics

class InterstitialAdEventListener(private val ad: CrackleRtbInterstitialAd) : VastEventListener {

    /**
     * The given event list replaces the ad's queue; an empty list also drops the VAST data and
     * returns before any watcher is launched.
     */
    override fun onAdClosed(eventsList: List<Pair<Long, String>>) {
        runCatching {
            ad.listener?.onAdDismissed()
            ad.loaded.set(false)
            ad.activityRef?.clear()
            ad.activityRef = null
            ShowFullScreenVideo.adListener = null
            ad.adQueue = eventsList
            if (ad.adQueue.isEmpty()) {
                ad.vastData = null
                return
            }
            CoroutineScope(Dispatchers.IO).launch {
                InterstitialAdWatcher(ad).watch(this)
            }
        }
    }

    /**
     * Each quartile callback fires the matching tracker URL from the bid response, passing a null
     * URL when there is no response.
     */
    override fun onMidpoint() {
        runCatching { ErrorLogger.track(ad.bidResponse?.secondQuarterTracker) }
    }

    override fun onComplete() {
        runCatching { ErrorLogger.track(ad.bidResponse?.fourthQuarterTracker) }
    }

    override fun onFirstQuartile() {
        runCatching { ErrorLogger.track(ad.bidResponse?.firstQuarterTracker) }
    }

    override fun onThirdQuartile() {
        runCatching { ErrorLogger.track(ad.bidResponse?.thirdQuarterTracker) }
    }

    override fun onAdClicked() {
        runCatching {
            ad.listener?.onAdClicked()
            // isClicked makes the click count and click tracker fire once per ad, while the
            // listener still hears every click.
            if (!ad.isClicked.get()) {
                ad.isClicked.set(true)
                val clickCount = RtbAdStatistics.clickCount
                clickCount.set(clickCount.get() + 1)
                ErrorLogger.track(ad.bidResponse?.clickTracker)
            }
        }
    }

    override fun onAdDisplayed() {
        runCatching { ad.listener?.onAdDisplayed() }
    }

    override fun onAdImpression() {
        runCatching {
            ad.listener?.onAdImpression()
            // isShowing gates the impression count and tracker the same way isClicked gates
            // clicks, so repeat impressions reach only the listener.
            if (!ad.isShowing.get()) {
                ad.isShowing.set(true)
                val impressionCount = RtbAdStatistics.impressionCount
                impressionCount.set(impressionCount.get() + 1)
                ErrorLogger.track(ad.bidResponse?.impressionTracker)
            }
        }
    }

    override fun onAdViewabilityGenerated() {
        runCatching { ErrorLogger.track(ad.bidResponse?.viewabilityUrl) }
    }

    /**
     * Unlike onAdClosed, the existing queue is kept rather than replaced, and the report is sent
     * after cleanup, so a failure during cleanup skips the report.
     */
    override fun onError(errCode: Int, errMsg: String) {
        runCatching {
            ad.listener?.onAdFailedToDisplay(errMsg)
            ad.loaded.set(false)
            ad.activityRef?.clear()
            ad.activityRef = null
            ShowFullScreenVideo.adListener = null
            if (ad.adQueue.isEmpty()) {
                ad.vastData = null
            } else {
                CoroutineScope(Dispatchers.IO).launch {
                    InterstitialAdWatcher(ad).watch(this)
                }
            }
            ErrorLogger.report(
                ad.impressionTrackerUrl,
                "Sdk Ver: 2.2.13 Device Info: ${ad.deviceInfo}" +
                        "ErrMsg: is $errMsg  and err Code is $errCode\n" +
                        "Adm is \n ${ad.adm}",
                ad.demandPartner
            )
        }
    }
}
