/*
 * Continues an ad-view load after an error by forwarding the captured load state and the received
 * AdsError to CrackleAdView.loadFromSspMap.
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

/**
 * Error handler for AdView ad loads.
 */
class AdViewErrorHandler internal constructor(
    private val context: Context,
    private val networks: List<AdFormat>,
    private val loadParams: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val isTest: Boolean,
    private val loaded: AtomicBoolean,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
    private val retries: Int,
    private val maxAttempts: Int,
    private val adConfig: AdConfig2,
    private val attempt: Int
) : Function1<AdsError, Unit> {
    /**
     * Unlike AdViewLoadHandler2, this handler passes the error on. A fixed true sits just before
     * it, and attempt is passed by name. Every call reuses the same captured values, including the
     * shared loaded flag.
     */
    override fun invoke(adsError: AdsError) {
        CrackleAdView.adLoader.loadFromSspMap(context, networks, loadParams, adUnitId, listener, price, isTest, loaded, onSuccess, onFailure, retries, maxAttempts, adConfig, true, adsError, attempt)
    }
}
