/*
 * Success side of a one-SSP bid round of CrackleAdView: loads the banner from that SSP with the
 * winning configuration's label as the ad unit and its price, with the frequency-cap load time
 * recorded. AdLoader2's counterpart of BidAdFailCallback.
 */
package ads.loader

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/** Captured values go to AdLoader2.loadBannerFromSsp in its parameter order. */
class SspBidBannerLoad(
    val sspLists: Pair<List<String>, List<String>>,
    val ssp: SSP,
    val context: Context,
    val isFirstAdRequest: AtomicBoolean,
    val adUnitInfo: AdUnitInfo,
    val adFormat: List<AdFormat>,
    val adRequestId: String,
    val listener: CrackleAdViewAdListener?,
    val price: Double,
    val fromAutoRefresh: Boolean,
    val onAdLoadCompleted: () -> Unit,
    val refreshAd: () -> Unit,
    val sspIndex: Int,
    val sspCount: Int,
    val totalSspCount: Int,
    val isFromBid: Boolean,
    val sspSequence: String,
    val autoRetryNumber: Int,
    val inhouseBid: SequenceOverrides?,
) : (AdConfig2) -> Unit {
    override fun invoke(adConfig: AdConfig2) {
        AdLoader2.loadBannerFromSsp(
            ssp, context, isFirstAdRequest, adUnitInfo, adFormat, adRequestId, listener, price,
            fromAutoRefresh, onAdLoadCompleted, refreshAd, sspIndex, sspCount, totalSspCount, isFromBid,
            sspSequence, autoRetryNumber, inhouseBid, adConfig.label, adConfig.price, adConfig,
            sspLists.first, true
        )
    }
}
