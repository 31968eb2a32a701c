/*
 * Failure side of a one-SSP bid round of CrackleMediationAdView: the failed bid counts as a
 * finished step of the sequence (MediationLoaderEngine.onSequenceStepDone); the error is not read.
 */
package ads.loader

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/** Captured values go to onSequenceStepDone in its parameter order. */
class BidAdLoadCallback2(
    val context: Context,
    val adFormat: List<AdFormat>,
    val adUnitInfo: AdUnitInfo,
    val adRequestId: String,
    val listener: CrackleAdViewAdListener?,
    val bidFloor: Double,
    val closePrevRequest: Boolean,
    val isFirstAdRequest: AtomicBoolean,
    val onAdLoadCompleted: () -> Unit,
    val refreshAd: () -> Unit,
    val sequenceIndex: Int,
    val sequenceSize: Int,
    val totalCount: Int,
    val sspPrice: Double,
    val crackleInAppBid: AdConfig2,
    val bidsRequested: Boolean,
    val sspSequence: String,
    val retryCount: Int,
    val sequenceOverrides: SequenceOverrides?,
) : (AdsError) -> Unit {
    override fun invoke(adsError: AdsError) {
        CrackleMediationAdView.adLoader.onSequenceStepDone(
            context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest, isFirstAdRequest,
            onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize, totalCount, sspPrice, crackleInAppBid,
            bidsRequested, sspSequence, retryCount, sequenceOverrides
        )
    }
}
