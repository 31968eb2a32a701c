/*
 * A callback that takes an AdConfig2 and calls CrackleMediationAdView.adLoader.loadWaterfall with
 * every captured value. The received config goes in the extras position, followed by true and the
 * AdsError fixed at construction. The loading AtomicBoolean and the onLoad and onError callbacks
 * are the same objects the creator holds. As a result, any change the loader makes to the flag is
 * visible to the creator.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

class MediationAdViewFailureAction(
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
    private val limit: Int,
    private val error: AdsError,
    private val sizeIndex: Int
) : (AdConfig2) -> Unit {
    /**
     * The error is fixed when the action is built; only the config arrives at invoke time.
     */
    override fun invoke(v: AdConfig2) {
        CrackleMediationAdView.adLoader.loadWaterfall(
            context, adSizes, adUnit, requestId, listener, price, autoShow, loading, onLoad,
            onError, retryCount, limit, v, true, error, sizeIndex
        )
    }
}
