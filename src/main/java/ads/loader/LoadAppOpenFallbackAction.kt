/*
 * A no-argument action that calls CrackleAppOpenAd.adLoader.loadWaterfall for the captured unit,
 * listener, price and onLoad. It sets autoShow to false and passes zero counters, a new AdConfig2,
 * false, AdErrors.internalError and the stored retryCount.
 */
package ads.loader

import android.content.Context
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class LoadAppOpenFallbackAction(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val listener: CrackleAdListener,
    private val price: Double,
    private val onLoad: () -> Unit,
    private val retryCount: Int
) : () -> Unit {
    override fun invoke() {
        // The request id is fetched from NoFillChecker at invoke time rather than captured in the
        // constructor.
        CrackleAppOpenAd.adLoader.loadWaterfall(
            context,
            adUnit,
            NoFillChecker.newRequestId(),
            listener,
            price,
            false, onLoad, 0, 0, AdConfig2(), false, AdErrors.internalError, retryCount
        )
    }
}
