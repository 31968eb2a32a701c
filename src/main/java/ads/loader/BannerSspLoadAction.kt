/*
 * Takes one ad configuration and calls AdLoadHelper.loadNativeFromSsp for a single SSP with the
 * captured request, listener, size, refresh and placement settings. Only onSuccess is forwarded.
 * No bidders list, load options or failure callback is held or passed.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

class BannerSspLoadAction(
    val bidderSupplier: Pair<List<String>, List<String>>,
    val ssp: SSP,
    val context: Context,
    val adRequest: AdUnitInfo,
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
) : Function1<AdConfig2, Unit> {
    override fun invoke(adConfig: AdConfig2) {
        // The configuration supplies label and price and is also passed whole as adConfig.
        // bidderSupplier.first is read on every call and supplied as bidRequest, with fetchBid
        // always true.
        AdLoaderEngine.loadNativeFromSsp(
            ssp, context, adRequest, adUnitId, adListener, bidFloor, allowFallback, onSuccess,
            width, height, refreshInterval, isDebug, placement, retryCount, adConfig.label,
            adConfig.price, adConfig, bidderSupplier.first, true,
        )
    }
}
