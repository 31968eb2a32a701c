/*
 * Handles the whole lifecycle of one rewarded ad request. App-facing callbacks are posted to the
 * main thread, while reloads and tracking run on the delivering thread. A failed load hands the
 * captured request state back to CrackleRewardedAd.loader to continue the sequence. A successful
 * load clears the key's error count, caches the bid and records timing. A dismissal or a failed
 * show starts a new load under the same adKey, but only when AdCache.shouldCacheAd approves
 * adRequest.
 */
package ads.loader

import android.content.Context
import app.ads.AdCache
import app.ads.AdEventReporter
import app.ads.AdEventTracker
import app.ads.addBidToCache
import app.ads.RequestCounter
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * The constructor keeps every value needed to restart the load on failure. notifyDisplayed decides
 * whether onLoaded runs, in the same way showOnLoad does in AdViewListener.
 */
class RewardedAdListener(
    val adKey: String,
    val adConfig: AdConfig2,
    val adUnitId: String,
    val notifyDisplayed: Boolean,
    val onLoaded: () -> Unit,
    val loadedFlag: AtomicBoolean,
    val adRequest: AdUnitInfo,
    val loadStartTime: Long,
    val context: Context,
    val listener: CrackleAdListener?,
    val rewardListener: CrackleUserRewardListener?,
    val price: Double,
    val retryCount: Int,
    val maxRetries: Int,
    val retryDelay: Int,
    val isHeaderBidding: Boolean,
    val requestId: String,
    val attempt: Int,
    val loadSource: SequenceOverrides?
) : CrackleAdListener {
    override fun onAdClicked() {
        val s = MainThreadRunner
        val j = this.listener
        // Only the app callback is posted to the main thread. The click tracking after it runs
        // immediately on the current thread.
        s.runOnMainThread({ notifyClicked(j) })
        val a1 = AdEventTracker
        AdEventTracker.trackClick(this.context, this.adUnitId, this.loadSource)
    }

    override fun onAdDismissed() {
        val a1 = AdCache
        if (AdCache.shouldCacheAd(this.adRequest)) {
            // This reload reuses adKey, listener, rewardListener and price, with the same defaults
            // as RewardedLoadAndCacheRef. It starts before the dismissal
            // reaches the app.
            RewardedAdLoader.loadRewardedAd(this.context, this.adRequest, this.adKey, this.listener, this.rewardListener, this.price)
        }
        val s = MainThreadRunner
        val j = this.listener
        // The dismissal is posted even when no reload was started.
        s.runOnMainThread({ notifyDismissed(j) })
    }

    override fun onAdDisplayed() {
        val a1 = AdEventReporter
        // The display is recorded synchronously with adRequest.l and adRequest.b before the app's
        // callback is queued.
        AdEventReporter.recordAdShown(this.adRequest.l, this.adRequest.adUnitId)
        val s = MainThreadRunner
        val j = this.listener
        s.runOnMainThread({ notifyDisplayed(j) })
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // With adUnitId "13" the request goes straight to loadWithSspSequence. Any other id calls
        // checkAndLoad, preceded by handleLoadFailure when adRequest.t is 1.
        if (adUnitId == "13") {
            val h = CrackleRewardedAd.loader
            h.loadWithSspSequence(this.context, this.adRequest, this.adKey, this.listener, this.rewardListener, this.price, this.notifyDisplayed, this.onLoaded, this.retryCount, this.maxRetries, this.retryDelay, 0.0, this.adConfig, this.isHeaderBidding, this.requestId, this.attempt, this.loadSource)
        } else {
            if (this.adRequest.t == 1) {
                CrackleRewardedAd.loader.handleLoadFailure(this.loadedFlag, this.adUnitId, this.context, this.adRequest, this.adKey, this.listener, this.rewardListener, this.price, this.notifyDisplayed, this.onLoaded, this.retryCount, this.maxRetries, this.retryDelay, this.adConfig, this.isHeaderBidding, this.requestId, this.attempt, this.loadSource)
            }
            val h = CrackleRewardedAd.loader
            h.checkAndLoad(this.context, this.adRequest, this.adKey, this.listener, this.rewardListener, this.price, this.notifyDisplayed, this.onLoaded, this.retryCount, this.maxRetries, this.retryDelay, 0.0, this.adConfig, this.isHeaderBidding, this.requestId, this.attempt, this.loadSource)
        }
        // The flag is set after the loader calls, so those calls observe its earlier state.
        if (this.adRequest.t == 1) {
            this.loadedFlag.set(true)
        }
        val a1 = AdEventTracker
        val b = this.adRequest.b
        val c = this.adUnitId
        // Every failure is tracked, whichever branch handled it.
        AdEventTracker.trackLoadFailure(this.loadStartTime, b, c)
    }

    /**
     * A show failure is handled like a dismissal: the same conditional reload runs, then the error
     * is forwarded to the app on the main thread.
     */
    override fun onAdFailedToShow(adsError: AdsError) {
        val a1 = AdCache
        if (AdCache.shouldCacheAd(this.adRequest)) {
            val h = CrackleRewardedAd.loader
            RewardedAdLoader.loadRewardedAd(this.context, this.adRequest, this.adKey, this.listener, this.rewardListener, this.price)
        }
        val s = MainThreadRunner
        val j = this.listener
        s.runOnMainThread({ notifyFailedToShow(j, adsError) })
    }

    override fun onAdLoaded(value: Double) {
        val a1 = RequestCounter.errorCounterMap
        RequestCounter.removeErrorCount(this.adKey)
        this.adConfig.addBidToCache(this.adUnitId)
        // onLoaded runs synchronously and only when notifyDisplayed is true. It runs before
        // loadedFlag is set and before the load is tracked.
        if (this.notifyDisplayed) {
            this.onLoaded.invoke()
        }
        this.loadedFlag.set(true)
        val a2 = AdEventTracker
        val b = this.adRequest.b
        val c = this.adUnitId
        val d1 = this.notifyDisplayed
        AdEventTracker.trackLoaded(this.loadStartTime, d1, b, c)
    }

    /**
     * Each helper accepts a nullable listener, so a posted notification does nothing when no
     * listener is present.
     */
    companion object {
        private fun notifyClicked(listener: CrackleAdListener?) {
            listener?.onAdClicked()
        }

        private fun notifyDismissed(listener: CrackleAdListener?) {
            listener?.onAdDismissed()
        }

        private fun notifyDisplayed(listener: CrackleAdListener?) {
            listener?.onAdDisplayed()
        }

        private fun notifyFailedToShow(listener: CrackleAdListener?, adsError: AdsError) {
            listener?.onAdFailedToShow(adsError)
        }
    }
}
