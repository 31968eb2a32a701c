/*
 * Receives the ad callbacks for one unit of a rewarded interstitial load sequence and turns each
 * into follow-up work. Display, click, dismiss and show-failure events go to userListener on the
 * main thread, and clicks and displays are also reported. A load failure passes every request
 * parameter on to the next loader step. A successful load clears the placement's error count,
 * records the bid and may fire onLoadCallback. The caller-supplied loaded flag is set on success,
 * and on failure for type 1 units.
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
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdConfig2 as AdConfig
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Listener for one ad unit of the rewarded interstitial sequence.
 * Forwards user-facing events on the main thread, reports them, and moves on
 * to the next source when loading fails.
 */
class AdLoadRequest(
    val placementId: String,
    val network: AdConfig,
    val adUnitId: String,
    val invokeOnLoad: Boolean,
    val onLoadCallback: () -> Unit,
    val loaded: AtomicBoolean,
    val adInfo: AdUnitInfo,
    val startTime: Long,
    val context: Context,
    val userListener: CrackleAdListener?,
    val rewardListener: CrackleUserRewardListener?,
    val price: Double,
    val retryCount: Int,
    val attempt: Int,
    val maxAttempts: Int,
    val flag: Boolean,
    val extra: String,
    val index: Int,
    val config: SequenceOverrides?
) : CrackleAdListener {

    /**
     * Each helper takes a nullable listener and does nothing when it is null.
     */
    companion object {
        fun notifyAdClicked(listener: CrackleAdListener?) { listener?.onAdClicked() }
        fun notifyAdFailedToShow(listener: CrackleAdListener?, adsError: AdsError) { listener?.onAdFailedToShow(adsError) }
        fun notifyAdDismissed(listener: CrackleAdListener?) { listener?.onAdDismissed() }
        fun notifyAdDisplayed(listener: CrackleAdListener?) { listener?.onAdDisplayed() }
    }

    override fun onAdClicked() {
        // The listener is copied to a local, so the posted lambda uses that reference rather than
        // reading the field later.
        val listener = userListener
        MainThreadRunner.runOnMainThread { notifyAdClicked(listener) }
        AdEventTracker.trackClick(context, adUnitId, config)
    }

    override fun onAdDismissed() {
        // The replacement load starts before the dismiss reaches the user, and only when AdCache
        // allows caching for this unit.
        if (AdCache.shouldCacheAd(adInfo)) {
            RewardedInterstitialLoader.loadRewardedAd(context, adInfo, placementId, userListener, rewardListener, price)
        }
        val listener = userListener
        MainThreadRunner.runOnMainThread { notifyAdDismissed(listener) }
    }

    override fun onAdDisplayed() {
        AdEventReporter.recordAdShown(adInfo.l, adInfo.adUnitId)
        val listener = userListener
        MainThreadRunner.runOnMainThread { notifyAdDisplayed(listener) }
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // Only adUnitId "13" goes to loadWithFallback, and all other ids go to loadSspSequence;
        // both receive 0.0 in place of a revenue value.
        if (adUnitId == "13") {
            RewardedInterstitialLoader.loadWithFallback(context, adInfo, placementId, userListener, rewardListener, price, invokeOnLoad, onLoadCallback, retryCount, attempt, maxAttempts, 0.0, network, flag, extra, index, config)
        } else {
            if (adInfo.t == 1) {
                // Type 1 units also hand the shared loaded flag to handleSspError before the
                // sequence continues.
                CrackleRewardedInterstitialAd.loader.handleSspError(loaded, adUnitId, context, adInfo, placementId, userListener, rewardListener, price, invokeOnLoad, onLoadCallback, retryCount, attempt, maxAttempts, network, flag, extra, index, config)
            }
            RewardedInterstitialLoader.loadSspSequence(context, adInfo, placementId, userListener, rewardListener, price, invokeOnLoad, onLoadCallback, retryCount, attempt, maxAttempts, 0.0, network, flag, extra, index, config)
        }
        // This runs after the next step has been started, so a type 1 unit is marked loaded even
        // though it failed.
        if (adInfo.t == 1) loaded.set(true)
        AdEventTracker.trackLoadFailure(startTime, adInfo.b, adUnitId)
    }

    override fun onAdFailedToShow(adsError: AdsError) {
        // This mirrors onAdDismissed: reload first when caching is allowed, then notify the user.
        if (AdCache.shouldCacheAd(adInfo)) {
            RewardedInterstitialLoader.loadRewardedAd(context, adInfo, placementId, userListener, rewardListener, price)
        }
        val listener = userListener
        MainThreadRunner.runOnMainThread { notifyAdFailedToShow(listener, adsError) }
    }

    override fun onAdLoaded(revenue: Double) {
        RequestCounter.removeErrorCount(placementId)
        network.addBidToCache(adUnitId)
        // onLoadCallback runs before loaded is set, and only when invokeOnLoad is true.
        if (invokeOnLoad) onLoadCallback.invoke()
        loaded.set(true)
        // Success is tracked last, with the same startTime used by failure tracking.
        AdEventTracker.trackLoadSuccess(startTime, invokeOnLoad, adInfo.b, adUnitId)
    }
}
