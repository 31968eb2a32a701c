/*
 * Takes one ad configuration and loads from a single SSP by calling
 * MediationAdRequestLoader.loadBidOrWaterfallSsp with every captured setting plus that
 * configuration's label and price, with bid fetching on. All fields are fixed at construction and
 * only read, so one instance can be run once for each configuration it receives. The AtomicBoolean
 * goes in as composedAdState and is shared rather than copied, so any change the loader makes to
 * it is seen by every other holder of the same flag.
 */
package ads.loader

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.ssp.SSP

class BidAdFailCallback(
    val bidderSupplier: Pair<List<String>, List<String>>,
    val ssp: SSP,
    val context: Context,
    val loadedFlag: AtomicBoolean,
    val adRequest: AdUnitInfo,
    val bidders: List<AdFormat>,
    val adUnitId: String,
    val adListener: tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener?,
    val bidFloor: Double,
    val allowFallback: Boolean,
    val onSuccess: () -> Unit,
    val onFailure: () -> Unit,
    val width: Int,
    val height: Int,
    val refreshInterval: Int,
    val isDebug: Boolean,
    val placement: String,
    val retryCount: Int,
    val loadOptions: SequenceOverrides?,
) : Function1<AdConfig2, Unit> {
    /**
     * Label and price come from the argument, not from fields, so each call bids with the
     * configuration it is given. bidderSupplier.first is read again on every run, and its result
     * goes in as bidRequest beside the fixed bidders list.
     */
    override fun invoke(adConfig: AdConfig2) {
        CrackleMediationAdView.adLoader.loadBanner(
            ssp, context, loadedFlag, adRequest, bidders, adUnitId, adListener, bidFloor,
            allowFallback, onSuccess, onFailure, width, height, refreshInterval, isDebug,
            placement, retryCount, loadOptions, adConfig.label, adConfig.price, adConfig,
            bidderSupplier.first, true
        )
    }
}
