/*
 * Receives the events of one interstitial load attempt and turns them into follow-up work on
 * CrackleInterstitialAd's shared state. A successful load clears the request counter and the
 * matching bid. A failed load starts the next load path. A dismissal or a show failure resets the
 * show count, runs the pending reload action once and may start a new load. Every event passed to
 * the caller's delegate is posted to the main thread. loadCompleted is the flag shared with
 * whoever built this listener.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import app.ads.AdEventReporter
import app.ads.AdEventTracker
import app.ads.addBidToCache
import app.ads.AdCache
import app.ads.RequestCounter
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.core.AdConfig2 as AdConfig
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class InterstitialLoadListener(
    private val adUnitId: String,
    private val adOptions: AdConfig,
    private val placement: String,
    private val preload: Boolean,
    private val onReady: () -> Unit,
    private val loadCompleted: AtomicBoolean,
    private val config: AdUnitInfo,
    private val loadStartTime: Long,
    private val context: Context,
    private val delegate: CrackleAdListener?,
    private val bidPrice: Double,
    private val retryLimit: Int,
    private val retryCount: Int,
    private val delayMs: Int,
    private val showOnLoad: Boolean,
    private val sspName: String,
    private val requestCode: Int,
    private val callbacks: SequenceOverrides?
) : CrackleAdListener {

    /**
     * onReady runs only for preloads, and it runs before loadCompleted is set.
     */
    override fun onAdLoaded(price: Double) {
        RequestCounter.removeErrorCount(adUnitId)
        adOptions.addBidToCache(placement)
        if (preload) onReady()
        loadCompleted.set(true)
        AdEventTracker.trackLoadSuccess(
            loadStartTime,
            preload,
            config.b,
            placement
        )
    }

    override fun onAdFailedToLoad(error: AdsError) {
        // The placement value "13" sends the retry to loadFromSsps. Every other placement goes
        // through loadWithTierCheck instead, with 0.0 in the same slot.
        if (placement == "13") {
            CrackleInterstitialAd.loadFromSsps(
                context,
                config,
                adUnitId,
                delegate,
                bidPrice,
                preload,
                onReady,
                retryLimit,
                retryCount,
                delayMs,
                0.0,
                adOptions,
                showOnLoad,
                sspName,
                requestCode,
                callbacks
            )
        } else {
            // When config.t is 1, loadFromFallbackSsp is started first, and the tier-checked load
            // still follows it.
            if (config.t == 1) {
                CrackleInterstitialAd.loadFromFallbackSsp(
                    loadCompleted, placement, context, config, adUnitId, delegate,
                    bidPrice, preload, onReady, retryLimit, retryCount, delayMs,
                    adOptions, showOnLoad, sspName, requestCode, callbacks
                )
            }
            CrackleInterstitialAd.loadWithTierCheck(
                context,
                config,
                adUnitId,
                delegate,
                bidPrice,
                preload,
                onReady,
                retryLimit,
                retryCount,
                delayMs,
                0.0,
                adOptions,
                showOnLoad,
                sspName,
                requestCode,
                callbacks
            )
        }
        // loadCompleted is set on failure only in the config.t == 1 case, and only after the
        // follow-up loads have been started; otherwise it keeps its value.
        if (config.t == 1) loadCompleted.set(true)
        // The failure is recorded whichever branch ran above.
        AdEventTracker.trackLoadFailure(
            loadStartTime,
            config.b,
            placement
        )
    }

    override fun onAdDisplayed() {
        // The show is recorded before the delegate is told.
        AdEventReporter.recordAdShown(config.l, config.adUnitId)
        MainThreadRunner.runOnMainThread { delegate?.onAdDisplayed() }
    }

    override fun onAdClicked() {
        // The delegate hears about the click before it is tracked, so tracking does not hold up
        // the callback.
        MainThreadRunner.runOnMainThread { delegate?.onAdClicked() }
        AdEventTracker.trackClick(
            context,
            placement,
            callbacks
        )
    }

    override fun onAdDismissed() {
        // Running reloadAction and then swapping in an empty Runnable makes the pending reload
        // fire only once, even if dismissal and show failure both arrive.
        CrackleInterstitialAd.adShowCount = 0
        CrackleInterstitialAd.reloadAction.run()
        CrackleInterstitialAd.reloadAction = Runnable {}
        // A new load starts only when AdCache.shouldCacheAd allows it, and it reuses this
        // listener's context, config, id, delegate and price.
        if (AdCache.shouldCacheAd(config)) {
            CrackleInterstitialAd.loadAdWithDefaults(
                context,
                config,
                adUnitId,
                delegate,
                bidPrice
            )
        }
        MainThreadRunner.runOnMainThread { delegate?.onAdDismissed() }
    }

    override fun onAdFailedToShow(error: AdsError) {
        // A show failure does the same reset and reload as a dismissal, then passes the error to
        // the delegate on the main thread.
        CrackleInterstitialAd.adShowCount = 0
        CrackleInterstitialAd.reloadAction.run()
        CrackleInterstitialAd.reloadAction = Runnable {}
        if (AdCache.shouldCacheAd(config)) {
            CrackleInterstitialAd.loadAdWithDefaults(
                context,
                config,
                adUnitId,
                delegate,
                bidPrice
            )
        }
        MainThreadRunner.runOnMainThread { delegate?.onAdFailedToShow(error) }
    }
}
