/*
 * An error callback that, given an AdsError, calls
 * CrackleAdLoader.loaderHelper.loadSspsForFormats. It forwards every captured value in order, then
 * passes true and the received error. It is the error-carrying counterpart of
 * LoadAdViewFallbackAction, which passes zero counters, a new AdConfig2, false and
 * AdErrors.internalError.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class RetryBannerLoadAction(
    private val context: Context,
    private val adSizes: List<AdFormat>,
    private val adUnit: AdUnitInfo,
    private val requestId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val autoShow: Boolean,
    private val onLoad: () -> Unit,
    private val retryCount: Int,
    private val limit: Int,
    private val adExtras: AdConfig2,
    private val sizeIndex: Int
) : (AdsError) -> Unit {
    /**
     * retryCount, limit, adExtras and sizeIndex pass through unchanged; this action neither
     * increments nor checks them.
     */
    override fun invoke(error: AdsError) {
        CrackleAdLoader.loaderHelper.loadSspsForFormats(
            context, adSizes, adUnit, requestId, listener, price, autoShow, onLoad, retryCount,
            limit, adExtras, true, error, sizeIndex
        )
    }
}
