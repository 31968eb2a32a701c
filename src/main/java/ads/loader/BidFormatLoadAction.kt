/*
 * Failure side of a one-SSP bid round of CrackleAdLoader's formats: the failed bid counts as a
 * finished attempt (AdLoaderEngine.checkAndLoadFormats); the error is not read.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/** Captured values go to checkAndLoadFormats in its parameter order. */
class BidFormatLoadAction(
    val context: Context,
    val adFormat: List<AdFormat>,
    val adUnitInfo: AdUnitInfo,
    val adRequestId: String,
    val listener: CrackleAdViewAdListener?,
    val floorPrice: Double,
    val autoShow: Boolean,
    val onAdLoadCompleted: () -> Unit,
    val index: Int,
    val count: Int,
    val maximumValue: Int,
    val price: Double,
    val crackleInAppBid: AdConfig2,
    val shouldSkipBid: Boolean,
    val sspSequence: String,
    val maxCount: Int,
    val overrides: SequenceOverrides?,
) : (AdsError) -> Unit {
    override fun invoke(adsError: AdsError) {
        AdLoaderEngine.checkAndLoadFormats(
            context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, autoShow, onAdLoadCompleted,
            index, count, maximumValue, price, crackleInAppBid, shouldSkipBid, sspSequence, maxCount, overrides
        )
    }
}
