/*
 * Deferred start of an ad view load. Invoking it calls CrackleAdView's loadFromSspMap with the
 * captured request, listener, floor price, loaded flag and callbacks.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

internal class AdViewLoadAction(
    private val context: Context,
    private val placements: List<AdFormat>,
    private val adRequest: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val floorPrice: Double,
    private val autoShow: Boolean,
    private val loaded: AtomicBoolean,
    private val onReady: () -> Unit,
    private val onFailed: () -> Unit,
    private val priority: Int
) : () -> Unit {
    override fun invoke() {
        // The two zeros, the new default AdConfig2, false and AdErrors.internalError are fixed
        // here. MediationFailureHandler, by contrast, passes on the retry state and error it
        // captured.
        CrackleAdView.adLoader.loadFromSspMap(
            context, placements, adRequest, adUnitId, listener, floorPrice, autoShow, loaded,
            onReady, onFailed, 0, 0, AdConfig2(), false, AdErrors.internalError, priority
        )
    }
}
