/*
 * Turns a waterfall load failure into the next waterfall call. When invoked with the error, it
 * calls loadWaterfall again with the captured request id, loaded flag, callbacks, priority, retry
 * count, config and index, followed by true and that error. Unlike MediationAdViewLoadAction, it
 * reuses the caller's request id and AtomicBoolean rather than creating new ones, so the retry
 * stays tied to the same load.
 */
package ads.loader

import android.content.Context
import app.ads.SspFloorPrice
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

internal class MediationFailureHandler(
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
    private val priority: Int,
    private val retryCount: Int,
    private val adConfig: AdConfig2,
    private val index: Int
) : (AdsError) -> Unit {
    override fun invoke(error: AdsError) {
        CrackleMediationAdView.adLoader.loadWaterfall(
            context, placements, adRequest, adUnitId, listener, floorPrice, autoShow, loaded,
            onReady, onFailed, priority, retryCount, adConfig, true, error, index
        )
    }
}
