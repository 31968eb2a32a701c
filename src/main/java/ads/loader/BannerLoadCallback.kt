/*
 * Receives the load, failure and click events of one SSP attempt of a CrackleMediationAdView and
 * hands the step back to MediationLoaderEngine, as AdViewCallback does for CrackleAdView: a load
 * clears the request's error count and caches the in-app bid; a failure of SSP "13" ends the
 * sequence, any other failure advances it (sequential units) and counts as a finished step.
 */
package ads.loader

import android.content.Context
import app.ads.AdEventTracker
import app.ads.AdPolicy
import app.ads.RequestCounter
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

/** Values are fixed for one attempt, in the order MediationLoaderEngine.createAdLoadCallback passes them. */
class BannerLoadCallback(
    val adRequestId: String,
    val crackleInAppBid: AdConfig2,
    val sspName: String,
    val closePrevRequest: Boolean,
    val onAdLoadCompleted: () -> Unit,
    val isAdStatusReturned: AtomicBoolean,
    val adUnitInfo: AdUnitInfo,
    val startTime: Long,
    val context: Context,
    val adFormat: List<AdFormat>,
    val listener: CrackleAdViewAdListener?,
    val bidFloor: Double,
    val isFirstAdRequest: AtomicBoolean,
    val refreshAd: () -> Unit,
    val sequenceIndex: Int,
    val sequenceSize: Int,
    val totalCount: Int,
    val bidsRequested: Boolean,
    val sspSequence: String,
    val retryCount: Int,
    val sequenceOverrides: SequenceOverrides?,
) : CrackleAdViewAdListener {
    /** onAdLoadCompleted runs only when closing a previous request; the step is then returned. */
    override fun onAdLoaded(bidPrice: Double) {
        RequestCounter.removeErrorCount(adRequestId)
        AdPolicy.addBidToCache(crackleInAppBid, sspName)
        if (closePrevRequest) onAdLoadCompleted()
        isAdStatusReturned.set(true)
        AdEventTracker.reportLoaded(startTime, closePrevRequest, adUnitInfo.b, sspName)
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        val loader = CrackleMediationAdView.adLoader
        if (sspName == "13") {
            loader.finishSequence(
                context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest, isFirstAdRequest,
                onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize, totalCount, 0.0, crackleInAppBid,
                bidsRequested, sspSequence, retryCount, sequenceOverrides
            )
        } else {
            if (adUnitInfo.mode == 1) {
                loader.advanceSequence(
                    isAdStatusReturned, sspName, context, adFormat, adUnitInfo, adRequestId, listener, bidFloor,
                    closePrevRequest, isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize,
                    totalCount, crackleInAppBid, bidsRequested, sspSequence, retryCount, sequenceOverrides
                )
            }
            loader.onSequenceStepDone(
                context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest, isFirstAdRequest,
                onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize, totalCount, 0.0, crackleInAppBid,
                bidsRequested, sspSequence, retryCount, sequenceOverrides
            )
        }
        if (adUnitInfo.mode == 1) {
            isAdStatusReturned.set(true)
        }
        AdEventTracker.reportFailure(startTime, adUnitInfo.b, sspName)
    }

    override fun onAdClicked() {
        MainThreadRunner.runOnMainThread { listener?.onAdClicked() }
        AdEventTracker.reportClick(context, sspName, sequenceOverrides)
    }
}
