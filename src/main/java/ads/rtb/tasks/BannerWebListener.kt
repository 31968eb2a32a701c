package ads.rtb.tasks

import callbacks.AdCallback
import network.ErrorLogger
import rtb.RtbAdStatistics
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse

/**
 * Relays the HTML banner's events to the banner view's listener and fires the bid response's
 * trackers: the impression and click trackers (and counters) once per view, the viewability URL
 * when the banner was seen.
 */
internal class BannerWebListener(
    private val crackleRtbBannerView: CrackleRtbBannerView,
    private val bidResponse: BidResponse,
) : AdCallback {

    override fun onAdDisplayed() {
        crackleRtbBannerView.listener?.onAdDisplayed()
        crackleRtbBannerView.listener?.onAdImpression()
        if (!crackleRtbBannerView.adShown.getAndSet(true)) {
            ErrorLogger.sendTrackers(bidResponse.impressionTracker)
            RtbAdStatistics.impressionCount.incrementAndGet()
        }
    }

    override fun onAdViewabilityGenerated() {
        ErrorLogger.sendTrackers(bidResponse.viewabilityUrl)
    }

    override fun onAdClicked() {
        crackleRtbBannerView.listener?.onAdClicked()
        if (!crackleRtbBannerView.adClicked.getAndSet(true)) {
            ErrorLogger.sendTrackers(bidResponse.clickTracker)
            RtbAdStatistics.clickCount.incrementAndGet()
        }
    }

    override fun onDisplayFailed(code: Int, errMsg: String) {
        crackleRtbBannerView.listener?.onAdFailedToDisplay()
        ErrorLogger.logError(crackleRtbBannerView.adId, "RENDERING_BANNER_EXCEPTION Error is $errMsg", crackleRtbBannerView.sessionId)
    }
}
