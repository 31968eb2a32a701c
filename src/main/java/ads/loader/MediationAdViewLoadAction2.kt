/*
 * A no-argument action that calls CrackleMediationAdView.adLoader.loadWaterfall with the captured
 * values, zero counters, a new AdConfig2, false, AdErrors.internalError and retryCount last. Like
 * MediationAdViewFailureAction, it shares the loading AtomicBoolean and both callbacks with its
 * creator. That class makes the same call but passes the caller's counters, a supplied config,
 * true and a real error.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

class MediationAdViewLoadAction2(
    private val context: Context,
    private val adSizes: List<AdFormat>,
    private val adUnit: AdUnitInfo,
    private val requestId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val autoShow: Boolean,
    private val loading: AtomicBoolean,
    private val onLoad: () -> Unit,
    private val onError: () -> Unit,
    private val retryCount: Int,
) : () -> Unit {
    override fun invoke() {
        CrackleMediationAdView.adLoader.loadWaterfall(
            context, adSizes, adUnit, requestId, listener, price, autoShow, loading, onLoad,
            onError, 0, 0, AdConfig2(), false, AdErrors.internalError, retryCount
        )
    }
}
