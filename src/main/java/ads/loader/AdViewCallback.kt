/*
 * Receives the load, failure and click events for one SSP attempt of an ad view and passes them on
 * to the shared CrackleAdView loader and to AdEventTracker. It keeps every argument of the current
 * load so that, on failure, it can hand the same context, formats, listener, retry state and
 * sequence back to the loader for the next step. Two flags stay separate: returned marks this
 * attempt as finished, while fallbackReturned is passed on as loadReturned to every follow-up
 * load.
 */
package ads.loader

import android.content.Context
import app.ads.AdEventTracker
import app.ads.AdPolicy
import app.ads.RequestCounter
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Constructor values are fixed for one attempt; allowFallback goes out as checkPrice and loadIndex
 * as index in every loader call, so that mapping must be kept when parameters change.
 */
class AdViewCallback(
    val adUnitId: String,
    val config: AdConfig2,
    val sspName: String,
    val autoShow: Boolean,
    val returned: AtomicBoolean,
    val onLoad: () -> Unit,
    val adUnitInfo: AdUnitInfo,
    val startTime: Long,
    val context: Context,
    val formats: List<AdFormat>,
    val listener: CrackleAdViewAdListener?,
    val bidFloor: Double,
    val fallbackReturned: AtomicBoolean,
    val onFailure: () -> Unit,
    val retryCount: Int,
    val loadIndex: Int,
    val formatCount: Int,
    val allowFallback: Boolean,
    val requestId: String,
    val sspIndex: Int,
    val sequence: SequenceOverrides?,
) : CrackleAdViewAdListener {
    /**
     * The unit's stored error is cleared and the config is cached under this SSP before anything
     * else. onLoad runs only when autoShow is true, and returned is set only after onLoad has run.
     * bidPrice is not used here.
     */
    override fun onAdLoaded(bidPrice: Double) {
        RequestCounter.removeErrorCount(adUnitId)
        AdPolicy.addBidToCache(config, sspName)

        if (autoShow) onLoad()
        returned.set(true)
        AdEventTracker.reportLoaded(startTime, autoShow, adUnitInfo.b, sspName)
    }

    /**
     * A failure never calls the listener or onFailure directly; it picks the next loader step, and
     * the failure is always reported at the end.
     */
    override fun onAdFailedToLoad(adsError: AdsError) {

        // For SSP name "13", the load is closed out through completeAdLoad with price 0.0, and
        // neither the fallback nor loadIfAllowed is started.
        if (sspName == "13") {
            AdLoader2.completeAdLoad(
                context,
                formats,
                adUnitInfo,
                adUnitId,
                listener,
                bidFloor,
                autoShow,
                fallbackReturned,
                onLoad,
                onFailure,
                retryCount,
                loadIndex,
                formatCount,
                0.0,
                config,
                allowFallback,
                requestId,
                sspIndex,
                sequence
            )

        } else {
            // When adUnitInfo.t is 1, handleFallback gets this attempt's returned flag before the
            // flag is set to true below, so it sees the value from before this failure.
            if (adUnitInfo.t == 1) {
                CrackleAdView.adLoader.handleFallback(
                    returned,
                    sspName,
                    context,
                    formats,
                    adUnitInfo,
                    adUnitId,
                    listener,
                    bidFloor,
                    autoShow,
                    fallbackReturned,
                    onLoad,
                    onFailure,
                    retryCount,
                    loadIndex,
                    formatCount,
                    config,
                    allowFallback,
                    requestId,
                    sspIndex,
                    sequence
                )
            }

            // Every SSP other than "13" then goes on through loadIfAllowed with price 0.0, whether
            // or not the fallback ran. With t equal to 1, both calls are made in that order.
            AdLoader2.loadIfAllowed(
                context,
                formats,
                adUnitInfo,
                adUnitId,
                listener,
                bidFloor,
                autoShow,
                fallbackReturned,
                onLoad,
                onFailure,
                retryCount,
                loadIndex,
                formatCount,
                0.0,
                config,
                allowFallback,
                requestId,
                sspIndex,
                sequence
            )
        }

        // Only units with t equal to 1 mark the attempt as returned on failure; for other units
        // the flag keeps whatever value it had.
        if (adUnitInfo.t == 1) {
            returned.set(true)
        }
        AdEventTracker.reportFailure(startTime, adUnitInfo.b, sspName)
    }

    override fun onAdClicked() {
        // The listener callback is handed to MainThreadRunner to run on the main thread, and the
        // click report follows from the calling thread.
        MainThreadRunner.runOnMainThread { listener?.onAdClicked() }
        AdEventTracker.reportClick(context, sspName, sequence)
    }
}
