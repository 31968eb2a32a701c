/*
 * Listens to one ad-view request and routes its load and click events. A click is forwarded to the
 * app's listener on the main thread and then tracked. A failed load sends every captured request
 * value back to CrackleAdLoader.loaderHelper so the sequence can go on with the same arguments. A
 * successful load clears the key's error count, caches the bid, may run onLoaded and records the
 * load timing. loadedFlag is an AtomicBoolean shared with the caller, and both success and some
 * failures set it.
 */
package ads.loader

import android.content.Context
import app.ads.AdEventTracker
import app.ads.AdPolicy
import app.ads.RequestCounter
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * The constructor values are stored only so they can be passed back to the loader helper on
 * failure, or used for tracking.
 */
class AdViewListener(
    val adKey: String,
    val adConfig: AdConfig2,
    val adUnitId: String,
    val showOnLoad: Boolean,
    val onLoaded: () -> Unit,
    val loadedFlag: AtomicBoolean,
    val adRequest: AdUnitInfo,
    val loadStartTime: Long,
    val context: Context,
    val sspList: List<AdFormat>,
    val listener: CrackleAdViewAdListener?,
    val price: Double,
    val retryCount: Int,
    val maxRetries: Int,
    val retryDelay: Int,
    val isHeaderBidding: Boolean,
    val requestId: String,
    val attempt: Int,
    val loadSource: SequenceOverrides?
) : CrackleAdViewAdListener {
    override fun onAdClicked() {
        val s = MainThreadRunner
        val k = this.listener
        // Only the app callback is posted to the main thread. The click tracking that follows runs
        // on whichever thread delivered the event.
        s.runOnMainThread({ notifyClicked(k) })
        val a1 = AdEventTracker
        AdEventTracker.trackClick(this.context, this.adUnitId, this.loadSource)
    }

    /**
     * With adUnitId "13" the failure goes straight to tryLoadSsp. Any other id goes to
     * checkAndLoadFormats, which is preceded by handleSspFailure when adRequest.t is 1. tryLoadSsp
     * and checkAndLoadFormats both get a fixed 0.0 in the slot after retryDelay.
     */
    override fun onAdFailedToLoad(adsError: AdsError) {
        if (adUnitId == "13") {
            AdLoaderEngine.tryLoadSsp(this.context, this.sspList, this.adRequest, this.adKey, this.listener, this.price, this.showOnLoad, this.onLoaded, this.retryCount, this.maxRetries, this.retryDelay, 0.0, this.adConfig, this.isHeaderBidding, this.requestId, this.attempt, this.loadSource)
        } else {
            if (this.adRequest.t == 1) {
                CrackleAdLoader.loaderHelper.handleSspFailure(this.loadedFlag, this.adUnitId, this.context, this.sspList, this.adRequest, this.adKey, this.listener, this.price, this.showOnLoad, this.onLoaded, this.retryCount, this.maxRetries, this.retryDelay, this.adConfig, this.isHeaderBidding, this.requestId, this.attempt, this.loadSource)
            }
            AdLoaderEngine.checkAndLoadFormats(this.context, this.sspList, this.adRequest, this.adKey, this.listener, this.price, this.showOnLoad, this.onLoaded, this.retryCount, this.maxRetries, this.retryDelay, 0.0, this.adConfig, this.isHeaderBidding, this.requestId, this.attempt, this.loadSource)
        }
        // The flag is set only after the helper calls, so those calls still see its earlier value.
        if (this.adRequest.t == 1) {
            this.loadedFlag.set(true)
        }
        val a1 = AdEventTracker
        val b = this.adRequest.b
        val c = this.adUnitId
        // The failure is tracked on every path, whichever branch ran above.
        AdEventTracker.trackLoadFailure(this.loadStartTime, b, c)
    }

    override fun onAdLoaded(value: Double) {
        val a1 = RequestCounter.errorCounterMap
        // The error count for adKey is dropped as soon as any load succeeds.
        RequestCounter.removeErrorCount(this.adKey)
        AdPolicy.addBidToCache(this.adConfig, this.adUnitId)
        // onLoaded runs synchronously on the calling thread and only when showOnLoad is true. It
        // always runs before loadedFlag becomes true.
        if (this.showOnLoad) {
            this.onLoaded.invoke()
        }
        this.loadedFlag.set(true)
        val a2 = AdEventTracker
        val b = this.adRequest.b
        val c = this.adUnitId
        val d1 = this.showOnLoad
        AdEventTracker.trackLoaded(this.loadStartTime, d1, b, c)
    }

    companion object {
        /**
         * The parameter is nullable, so the posted call does nothing when no listener is given.
         */
        private fun notifyClicked(listener: CrackleAdViewAdListener?) {
            listener?.onAdClicked()
        }
    }
}
