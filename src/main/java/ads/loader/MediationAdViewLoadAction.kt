/*
 * Deferred start of a mediation ad view waterfall. Each invoke takes a new request id from
 * NoFillChecker and calls loadWaterfall with the captured request, listener, floor price and
 * callbacks.
 */
package ads.loader

import android.content.Context
import app.ads.NoFillChecker
import app.ads.SspFloorPrice
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

internal class MediationAdViewLoadAction(
    private val context: Context,
    private val placements: List<AdFormat>,
    private val adRequest: AdUnitInfo,
    private val listener: CrackleAdViewAdListener?,
    private val floorPrice: Double,
    private val onReady: () -> Unit,
    private val onFailed: () -> Unit,
    private val priority: Int
) : () -> Unit {
    override fun invoke() {
        // Each run gets its own new AtomicBoolean starting at false. autoShow is always false, and
        // the counters, config and error all start from defaults.
        CrackleMediationAdView.adLoader.loadWaterfall(
            context, placements, adRequest, NoFillChecker.newRequestId(), listener,
            floorPrice, false, AtomicBoolean(false), onReady, onFailed, 0, 0, AdConfig2(), false,
            AdErrors.internalError, priority
        )
    }
}
