/*
 * Wraps an outer app-open ad listener. Click, dismiss, display and show-failure events reach that
 * listener on the main thread, with tracking, reloading and retry calls added around them. A
 * successful load sets the shared loaded flag, updates the policy for the placement, optionally
 * runs onReady and records timing from startTime. A failed load goes back to CrackleAppOpenAd's
 * loader with all of this wrapper's captured retry state, so the next attempt carries on the same
 * sequence. After a dismiss or a failed show, a new load starts when AdCache allows it.
 */
package ads.loader

import android.content.Context
import app.ads.AdCache
import app.ads.AdEventReporter
import app.ads.AdEventTracker
import app.ads.AdPolicy
import app.ads.RequestCounter
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import java.util.concurrent.atomic.AtomicBoolean

internal class AdListenerWrapper(
    private val adUnitId: String,
    private val adConfig: AdConfig2,
    private val placement: String,
    private val autoShow: Boolean,
    private val onReady: () -> Unit,
    private val loadedFlag: AtomicBoolean,
    private val adRequest: AdUnitInfo,
    private val startTime: Long,
    private val context: Context,
    private val listener: CrackleAdListener?,
    private val price: Double,
    private val priority: Int,
    private val retries: Int,
    private val maxRetries: Int,
    private val isBidding: Boolean,
    private val networkName: String,
    private val networkIndex: Int,
    private val ssp: SequenceOverrides?
) : CrackleAdListener {

    override fun onAdClicked() {
        MainThreadRunner.runOnMainThread { listener?.onAdClicked() }
        AdEventTracker.trackClick(context, placement, ssp)
    }

    override fun onAdDismissed() {
        // The reload call is made before the outer listener hears of the dismissal, so the next
        // request is already under way when the app reacts.
        if (AdCache.shouldCacheAd(adRequest)) {
            CrackleAppOpenAd.adLoader.loadAd(
                context,
                adRequest,
                adUnitId,
                listener,
                price
            )
        }
        MainThreadRunner.runOnMainThread { listener?.onAdDismissed() }
    }

    override fun onAdDisplayed() {
        AdEventReporter.recordAdShown(adRequest.l, adRequest.adUnitId)
        MainThreadRunner.runOnMainThread { listener?.onAdDisplayed() }
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // Placement "13" goes straight to the SSP fallback path. Every other placement runs the
        // limited SSP load, and when adRequest.t is 1 the failure handler is called first.
        if (placement == "13") {
            CrackleAppOpenAd.adLoader.loadWithSspFallback(
                context,
                adRequest,
                adUnitId,
                listener,
                price,
                autoShow,
                onReady,
                priority,
                retries,
                maxRetries,
                0.0,
                adConfig,
                isBidding,
                networkName,
                networkIndex,
                ssp
            )
        } else {
            if (adRequest.t == 1) CrackleAppOpenAd.adLoader.handleLoadFailure(
                loadedFlag,
                placement,
                context,
                adRequest,
                adUnitId,
                listener,
                price,
                autoShow,
                onReady,
                priority,
                retries,
                maxRetries,
                adConfig,
                isBidding,
                networkName,
                networkIndex,
                ssp
            )
            CrackleAppOpenAd.adLoader.loadSspWithLimit(
                context,
                adRequest,
                adUnitId,
                listener,
                price,
                autoShow,
                onReady,
                priority,
                retries,
                maxRetries,
                0.0,
                adConfig,
                isBidding,
                networkName,
                networkIndex,
                ssp
            )
        }
        // When t is 1 the flag is set after a failure as well as after a success, so anything
        // reading it sees true either way.
        if (adRequest.t == 1) loadedFlag.set(true)
        AdEventTracker.trackLoadFailed(startTime, adRequest.b, placement)
    }

    override fun onAdFailedToShow(adsError: AdsError) {
        // Same cache-driven reload as onAdDismissed, done before the show failure is forwarded.
        if (AdCache.shouldCacheAd(adRequest)) {
            CrackleAppOpenAd.adLoader.loadAd(
                context,
                adRequest,
                adUnitId,
                listener,
                price
            )
        }
        MainThreadRunner.runOnMainThread {
            listener?.onAdFailedToShow(
                adsError = adsError
            )
        }
    }

    override fun onAdLoaded(price: Double) {
        RequestCounter.removeErrorCount(adUnitId)
        AdPolicy.update(adConfig, placement)
        // onReady runs only when autoShow is set, and it runs before loadedFlag is set to true.
        if (autoShow) onReady()
        loadedFlag.set(true)
        AdEventTracker.trackLoaded(startTime, autoShow, adRequest.b, placement)
    }
}
