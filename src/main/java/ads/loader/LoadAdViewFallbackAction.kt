/*
 * A no-argument action that calls CrackleAdLoader.loaderHelper.loadSspsForFormats. It forwards the
 * captured context, sizes, unit, request id, nullable listener, price, autoShow and onLoad. After
 * those come fixed values: two zeros, a new AdConfig2, false and AdErrors.internalError, with the
 * stored retryCount last.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class LoadAdViewFallbackAction(
    private val context: Context,
    private val adSizes: List<AdFormat>,
    private val adUnit: AdUnitInfo,
    private val requestId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val autoShow: Boolean,
    private val onLoad: () -> Unit,
    private val retryCount: Int
) : () -> Unit {
    override fun invoke() {
        // A new AdConfig2 is built on each invoke, so no extras object is shared between runs.
        CrackleAdLoader.loaderHelper.loadSspsForFormats(
            context,
            adSizes,
            adUnit,
            requestId,
            listener,
            price,
            autoShow,
            onLoad,
            0, 0, AdConfig2(), false, AdErrors.internalError, retryCount
        )
    }
}
