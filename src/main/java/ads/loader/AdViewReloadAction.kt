/*
 * Starts a fresh ad view load from the SSP map when invoked, reusing the formats, listener and
 * callbacks but resetting all load progress.
 */
package ads.loader

import android.content.Context
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

class AdViewReloadAction(
    private val context: Context,
    private val formats: List<AdFormat>,
    private val adUnitInfo: AdUnitInfo,
    private val listener: CrackleAdViewAdListener?,
    private val bidFloor: Double,
    private val onLoad: () -> Unit,
    private val onFailure: () -> Unit,
    private val formatCount: Int
) : () -> Unit {
    /**
     * Each run builds new state: adUnitId is a new request id,
     * loadReturned is a new unset AtomicBoolean, retry and index are 0, and config is a default
     * AdConfig2. autoShow is always false and price checking is off.
     */
    override fun invoke() {
        CrackleAdView.adLoader.loadFromSspMap(
            context, formats, adUnitInfo, NoFillChecker.newRequestId(), listener,
            bidFloor, false, AtomicBoolean(), onLoad, onFailure, 0, 0, AdConfig2(), false,
            AdErrors.internalError, formatCount
        )
    }
}
