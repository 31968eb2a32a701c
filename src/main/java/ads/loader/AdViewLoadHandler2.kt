/*
 * Retries an ad-view load when a load error arrives. Invoking it with an AdsError passes the
 * nineteen values captured at construction, in the same order, to CrackleAdView.loadIfAllowed.
 */
package ads.loader

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdViewLoadHandler2 internal constructor(
    private val context: Context,
    private val networks: List<AdFormat>,
    private val loadParams: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val bidding: Boolean,
    private val loaded: AtomicBoolean,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
    private val timeout: Int,
    private val retries: Int,
    private val attempt: Int,
    private val minPrice: Double,
    private val adConfig: AdConfig2,
    private val rewarded: Boolean,
    private val placement: String,
    private val maxAttempts: Int,
    private val adRequest: SequenceOverrides?
) : Function1<AdsError, Unit> {
    /**
     * The adError argument is never read. Every call repeats the load with the same captured
     * values, including the same loaded flag object, so anything one attempt writes to that shared
     * flag is visible to the next call.
     */
    override fun invoke(adError: AdsError) {
        AdLoader2.loadIfAllowed(context, networks, loadParams, adUnitId, listener, price, bidding, loaded, onSuccess, onFailure, timeout, retries, attempt, minPrice, adConfig, rewarded, placement, maxAttempts, adRequest)
    }
}
