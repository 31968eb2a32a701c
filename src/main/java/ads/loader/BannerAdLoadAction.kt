/*
 * Takes one ad configuration and calls AdLoadHelper.loadUnifiedFromSsp for a single SSP with the
 * captured bidders, listener, size, refresh, placement and load options. Only an onSuccess
 * callback is forwarded. This class holds no failure callback, so none is passed on.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.ssp.SSP

class BannerAdLoadAction(
    val bidderSupplier: Pair<List<String>, List<String>>,
    val ssp: SSP,
    val context: Context,
    val adRequest: AdUnitInfo,
    val bidders: List<AdFormat>,
    val adUnitId: String,
    val adListener: tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener?,
    val bidFloor: Double,
    val allowFallback: Boolean,
    val onSuccess: () -> Unit,
    val width: Int,
    val height: Int,
    val refreshInterval: Int,
    val isDebug: Boolean,
    val placement: String,
    val retryCount: Int,
    val loadOptions: SequenceOverrides?,
) : Function1<AdConfig2, Unit> {
    override fun invoke(adConfig: AdConfig2) {
        // The configuration supplies label and price and is passed whole as adConfig.
        // bidderSupplier.first is read on each run and its result goes in as bidRequest, beside
        // the fixed bidders list. fetchBid is always true here.
        AdLoaderEngine.loadUnifiedFromSsp(
            ssp, context, adRequest, bidders, adUnitId, adListener, bidFloor, allowFallback,
            onSuccess, width, height, refreshInterval, isDebug, placement, retryCount, loadOptions,
            adConfig.label, adConfig.price, adConfig, bidderSupplier.first, true,
        )
    }
}
