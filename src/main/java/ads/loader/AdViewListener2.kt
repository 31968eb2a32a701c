/*
 * Receives ad-view load events and relays clicks to an optional delegate. On each load outcome it
 * updates the shared loaded flag and reports to AdEventTracker. A failure hands the captured load
 * state to CrackleAdLoader, while a success clears the placement's error count and caches the bid.
 */
package ads.loader

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import app.ads.AdEventTracker
import app.ads.AdPolicy
import app.ads.RequestCounter

/**
 * Listener for AdView loads.
 */
class AdViewListener2 internal constructor(
    private val placementId: String,
    private val config: AdConfig2,
    private val adUnitId: String,
    private val isBidding: Boolean,
    private val onLoaded: () -> Unit,
    private val loaded: AtomicBoolean,
    private val loadParams: AdUnitInfo,
    private val startTime: Long,
    private val context: Context,
    private val delegate: CrackleAdViewAdListener?,
    private val price: Double,
    private val retries: Int,
    private val timeout: Int,
    private val attempt: Int,
    private val rewarded: Boolean,
    private val network: String,
    private val maxAttempts: Int
) : CrackleAdViewAdListener {
    override fun onAdClicked() {
        // The delegate call is posted through MainThreadRunner and skipped when the delegate is
        // null. The click is tracked directly on the calling thread.
        MainThreadRunner.runOnMainThread { delegate?.onAdClicked() }
        AdEventTracker.trackClick(context, adUnitId, null)
    }

    override fun onAdFailedToLoad(adError: AdsError) {
        // Type 1 units first go through handleUnitSspFailure; checkAndLoadUnit runs for every
        // type.
        if (loadParams.type == 1) {
            CrackleAdLoader.loaderHelper.handleUnitSspFailure(loaded, adUnitId, context, loadParams, placementId, delegate, price, isBidding, onLoaded, retries, timeout, attempt, config, rewarded, network, maxAttempts)
        }
        AdLoaderEngine.checkAndLoadUnit(context, loadParams, placementId, delegate, price, isBidding, onLoaded, maxAttempts, attempt)
        // The flag is set only after both handoffs, and only for type 1. Other types leave the
        // flag as it was.
        if (loadParams.type == 1) {
            loaded.set(true)
        }
        AdEventTracker.trackLoadFailure(startTime, loadParams.networkName, adUnitId)
    }

    override fun onAdLoaded(requestTime: Double) {
        RequestCounter.removeErrorCount(placementId)
        AdPolicy.addBidToCache(config, adUnitId)
        // onLoaded runs only for bidding loads, but loaded is set for every success. requestTime
        // is not used.
        if (isBidding) {
            onLoaded()
        }
        loaded.set(true)
        AdEventTracker.trackLoadSuccess(startTime, isBidding, loadParams.networkName, adUnitId)
    }
}
