/*
 * An error callback for app open loading. When it receives an AdsError, it calls
 * CrackleAppOpenAd.adLoader.loadWaterfall with every captured value in constructor order, then
 * true and the received error. LoadAppOpenFallbackAction calls the same method with false and
 * AdErrors.internalError. This class instead forwards the real error along with the caller's
 * retryCount, limit, adExtras and sizeIndex. It does not change or check any of those values
 * itself.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AppOpenLoadFailureAction(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val requestId: String,
    private val listener: CrackleAdListener,
    private val price: Double,
    private val autoShow: Boolean,
    private val onLoad: () -> Unit,
    private val retryCount: Int,
    private val limit: Int,
    private val adExtras: AdConfig2,
    private val sizeIndex: Int
) : (AdsError) -> Unit {
    override fun invoke(e: AdsError) {
        CrackleAppOpenAd.adLoader.loadWaterfall(
            context,
            adUnit,
            requestId,
            listener,
            price,
            autoShow,
            onLoad,
            retryCount,
            limit,
            adExtras,
            true,
            e,
            sizeIndex
        )
    }
}
