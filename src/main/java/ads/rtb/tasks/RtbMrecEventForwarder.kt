/*
 * Relays MREC ad callbacks to the banner view's listener and fires the tracking URLs carried in
 * the bid response. Click and impression callbacks also bump shared RtbAdStatistics counters,
 * guarded by flags on the banner view so each counts once per view. Quartile and viewability
 * callbacks only send trackers and do not notify the listener.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbMrecListener
import network.ErrorLogger
import rtb.RtbAdStatistics

internal class RtbMrecEventForwarder(
    private val bannerView: CrackleRtbBannerView,
    private val bidResponse: BidResponse
) : CrackleRtbMrecListener {

    override fun onAdClicked() {
        bannerView.listener?.onAdClicked()
        // Click tracking and the click counter fire only on the first click
        if (!bannerView.adClicked.getAndSet(true)){
            ErrorLogger.sendTrackers(bidResponse.clickTracker)
            bannerView.adClicked.set(true)
            RtbAdStatistics.clickCount.let { it.set(it.get() + 1) }
        }
    }

    override fun onAdDisplayed() {
        bannerView.listener?.onAdDisplayed()
    }

    /**
     * The error message is dropped; the listener is notified without it.
     */
    override fun onAdFailedToDisplay(errMsg: String) {
        bannerView.listener?.onAdFailedToDisplay()
    }

    override fun onAdFirstQuartileGenerated() {
        ErrorLogger.sendTrackers((bidResponse.firstQuarterTracker))
    }

    override fun onAdFourthQuartileGenerated() {
        ErrorLogger.sendTrackers((bidResponse.fourthQuarterTracker))
    }

    override fun onAdImpression() {
        bannerView.listener?.onAdImpression()
        // The impression tracker is sent on every impression callback; only the counter increment
        // is limited to the first one through adShown.
        ErrorLogger.sendTrackers(bidResponse.impressionTracker)
        if (!bannerView.adShown.get()){
            bannerView.adShown.set(true)
            RtbAdStatistics.impressionCount.let { it.set(it.get() + 1) }
        }
    }

    override fun onAdLoadFailed() {
        // Every load failure reaches the listener as error code 5, whatever the cause.
        bannerView.listener?.onAdLoadFailed(AdError(5, "Internal Error"))
    }

    override fun onAdLoadSucceeded() {
        // A null response payload is passed on as an empty string.
        bannerView.listener?.onAdLoadSucceeded(
            adData = AdData(
                bidResponse.price,
                bidResponse.creativeWidth,
                bidResponse.creativeHeight,
                bidResponse.expiryTime
            ),
            bannerView.response.data as String? ?: ""
        )
    }

    override fun onAdSecondQuartileGenerated() {
        ErrorLogger.sendTrackers((bidResponse.secondQuarterTracker))
    }

    override fun onAdThirdQuartileGenerated() {
        ErrorLogger.sendTrackers((bidResponse.thirdQuarterTracker))
    }

    override fun onAdViewabilityGenerated() {
        ErrorLogger.sendTrackers((bidResponse.viewabilityUrl))
    }
}
