/*
 * Starts a fresh ad view load from the SSP map when invoked, reusing the formats, listener and
 * callbacks but resetting all load progress.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

class AdViewReloadAction(
    private val context: Context,
    private val formats: List<String>,
    private val adUnitInfo: AdUnitInfo,
    private val listener: CrackleAdViewAdListener,
    private val bidFloor: Double,
    private val onLoad: () -> Unit,
    private val onFailure: () -> Unit,
    private val formatCount: Int
) : () -> Unit {
    /**
     * Each run builds new state: adUnitId is the current time in milliseconds as text,
     * loadReturned is a new unset AtomicBoolean, retry and index are 0, and config is a default
     * AdConfig2. autoShow is always false and price checking is off.
     */
    override fun invoke() {
        CrackleAdView.sharedLoader.loadFromSspMap(
            context = context,
            formats = formats,
            adUnitInfo = adUnitInfo,
            adUnitId = System.currentTimeMillis().toString(),
            listener = listener,
            bidFloor = bidFloor,
            autoShow = false,
            loadReturned = AtomicBoolean(),
            onLoad = onLoad,
            onFailure = onFailure,
            retryCount = 0,
            index = 0,
            config = AdConfig2(),
            checkPrice = false,
            error = AdErrors.internalError,
            formatCount = formatCount
        )
    }
}
