package tech.jalvalor.s6

import android.content.Context
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * A mediation adapter for Fyber (Inneractive) ads.
 */
class ZZS6 : BaseAdapter() {
    /**
     * Listener for a shown rewarded spot. The rewarded flag is fixed when the listener is built
     * and is read only at dismissal.
     */
    class RewardedAdEventsListener(
        private val onRevenue: (revenue: Double) -> Unit,
        private val onImpressionTracked : () -> Unit,
        private val listener: CrackleAdListener,
        private val adapter: ZZS6,
        private val rewarded: Boolean,
        private val rewardListener: CrackleUserRewardListener,
    ) :  InneractiveFullscreenAdEventsListenerWithImpressionData{
        override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
            listener.onAdClicked()
        }

        /**
         * The spot is destroyed before the listener hears of the dismissal, so the listener must
         * not touch the spot afterwards.
         */
        override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
            inneractiveAdSpot.destroy()
            listener.onAdDismissed()
            // A reward is granted on dismissal only when the flag was false at construction. With
            // the flag true, this listener never rewards.
            if(!rewarded) rewardListener.onUserRewarded(CrackleReward())
        }

        override fun onAdEnteredErrorState(
            inneractiveAdSpot: InneractiveAdSpot,
            displayError: InneractiveUnitController.AdDisplayError
        ) {
            // The spot is destroyed before the failure is reported. The same order applies in
            // every show listener here.
            inneractiveAdSpot.destroy()
            // The error code is always -1. If the display error's message is null, toString()
            // yields the text "null" rather than throwing.
            listener.onAdFailedToShow(
                AdsError(
                    -1,
                    displayError.message.toString()
                )
            )
            AdMediationManager.sendDebugLog("ssp=s6&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0","onAdEnteredErrorState" + "Rewarded=${displayError.message}")
        }

        /**
         * Missing impression data or pricing is reported as revenue 0.0, so onRevenue always
         * receives a number.
         */
        override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
            val revenue = impressionData?.pricing?.value ?: 0.0
            onRevenue(revenue)
        }

        override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
        }

        override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
        }

        /**
         * The overload without impression data only signals the impression and reports no revenue.
         */
        override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
            onImpressionTracked()
        }

    }

    /**
     * Behaves the same as RewardedAdEventsListener in every callback.
     */
    class RewardedAdEventsListenerAlt(
        private val onRevenue: (revenue: Double) -> Unit,
        private val onImpressionTracked : () -> Unit,
        private val listener: CrackleAdListener,
        private val adapter: ZZS6,
        private val rewarded: Boolean,
        private val rewardListener: CrackleUserRewardListener,
    ) :  InneractiveFullscreenAdEventsListenerWithImpressionData {

        override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
            listener.onAdClicked()
        }

        override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
            inneractiveAdSpot.destroy()
            listener.onAdDismissed()
            if(!rewarded) rewardListener.onUserRewarded(CrackleReward())
        }

        override fun onAdEnteredErrorState(
            inneractiveAdSpot: InneractiveAdSpot,
            displayError: InneractiveUnitController.AdDisplayError
        ) {
            inneractiveAdSpot.destroy()
            listener.onAdFailedToShow(
                AdsError(
                    -1,
                    displayError.message.toString()
                )
            )
            AdMediationManager.sendDebugLog("ssp=s6&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0","onAdEnteredErrorState" + "Rewarded=${displayError.message}")
        }

        override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
            val revenue = impressionData?.pricing?.value ?: 0.0
            onRevenue(revenue)
        }

        override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
        }

        override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
        }

        override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
            onImpressionTracked()
        }
    }
    /**
     * The spot is held as Any and cast when used. It must be an InneractiveAdSpot, or the cast
     * throws a ClassCastException on dismissal or error.
     */
    class InterstitialAdEventsListener(
        private val onRevenue: (revenue: Double) -> Unit,
        private val onImpressionTracked : () -> Unit,
        private val listener: CrackleAdListener,
        private val spot: Any,
        private val adapter: ZZS6,
    ) :  InneractiveFullscreenAdEventsListenerWithImpressionData {

        override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
            listener.onAdClicked()
        }

        /**
         * This destroys the spot captured at construction, not the callback argument.
         */
        override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
            (spot as InneractiveAdSpot).destroy()
            listener.onAdDismissed()
        }

        override fun onAdEnteredErrorState(
            inneractiveAdSpot: InneractiveAdSpot,
            displayError: InneractiveUnitController.AdDisplayError
        ) {
            (spot as InneractiveAdSpot).destroy()
            listener.onAdFailedToShow(
                AdsError(
                    -1,
                    displayError.message.toString()
                )
            )
            AdMediationManager.sendDebugLog("ssp=s6&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0","onAdEnteredErrorState" + "Interstitial=${displayError.message}")
        }

        override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
            val revenue = impressionData?.pricing?.value ?: 0.0
            onRevenue(revenue)
        }

        override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
        }

        override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
        }

        override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
            onImpressionTracked()
        }
    }

    class AppOpenAdEventsListener(
        private val onRevenue: (revenue: Double) -> Unit,
        private val onImpressionTracked : () -> Unit,
        private val listener: CrackleAdListener,
        private val spot: Any,
        private val adapter: ZZS6,
    ) :  InneractiveFullscreenAdEventsListenerWithImpressionData {

        override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
            listener.onAdClicked()
        }

        override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
            (spot as InneractiveAdSpot).destroy()
            listener.onAdDismissed()
        }

        override fun onAdEnteredErrorState(
            inneractiveAdSpot: InneractiveAdSpot,
            displayError: InneractiveUnitController.AdDisplayError
        ) {
            (spot as InneractiveAdSpot).destroy()
            listener.onAdFailedToShow(
                AdsError(
                    -1,
                    displayError.message.toString()
                )
            )
            AdMediationManager.sendDebugLog("ssp=s6&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0","onAdEnteredErrorState" + "AppOpen=${displayError.message}")
        }

        override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
            val revenue = impressionData?.pricing?.value ?: 0.0
            onRevenue(revenue)
        }

        override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
        }

        override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
        }

        override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
            onImpressionTracked()
        }
    }

    /**
     * One listener per spot request. The loaded flag and the remaining counter are shared across
     * all requests in a batch, so the callbacks below coordinate only through them.
     */
    class UncachedSpotRequestListener(
        private val price: Double,
        private val spot: InneractiveAdSpot,
        private val context: Context,
        private val adapter: ZZS6,
        private val timeout: Int,
        private val placementId: String,
        private val loaded: AtomicBoolean,
        private val listener: CrackleAdListener,
        private val remaining: AtomicInteger
    ) : InneractiveAdSpot.RequestListener {

        override fun onInneractiveFailedAdRequest(
            inneractiveAdSpot: InneractiveAdSpot,
            inneractiveErrorCode: InneractiveErrorCode
        ) {
            // A failed spot is destroyed before the shared counter is checked.
            spot.destroy()
            // Each failure decrements the counter once. Only the call that brings it to zero, with
            // nothing loaded, reports failure, so at most one onAdFailedToLoad reaches the caller.
            // For example, with three spots, two failing and one succeeding, the counter stops at
            // 1 and no failure is sent.
            if (remaining.decrementAndGet() == 0 && !loaded.get()) {
                // The enum's ordinal and name become the error code and message, so the ordinal
                // changes if the enum constants are reordered.
                listener.onAdFailedToLoad(
                    AdsError(
                        inneractiveErrorCode.ordinal,
                        inneractiveErrorCode.name
                    )
                )
            }
        }

        override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
            val crackleAd = CrackleAd(price, 0, 0)
            // The wait-for-render path runs only when mediation is enabled and this spot is not
            // yet ready. Otherwise the spot is queued and reported as loaded at once.
            if (AdMediationManager.isMediationEnabled() && !spot.isReady) {
                AdMediationManager.renderWhenReady(
                    adSize = "ssp=s6&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0",
                    timeout = timeout,
                    isAdReady = {
                        spot.isReady == true
                    },
                    loadAd = { timeout ->
                        AdMediationManager.addAdToQueue(
                            context.applicationContext,
                            adapter.name,
                            AdFormat.RI,
                            listOf(spot, false),
                            timeout,
                            placementId,
                            crackleAd,
                            ""
                        )
                    },
                    checkAllFailed = {
                        if (remaining.decrementAndGet() == 0 && !loaded.get()) {
                            // A render that never became ready counts as one more failure against
                            // the same counter.
                            listener.onAdFailedToLoad(adapter.internalErrorMsg)
                        }
                    },
                    isFirstMediaAd = {
                        if (loaded.compareAndSet(false, true)) {
                            // This reports loaded only for the first ready spot in the batch.
                            listener.onAdLoaded(price)
                        }
                    },
                    addAdToPool = {
                        spot.destroy()
                    }
                )
            } else {
                // A timeout of zero or less falls back to 230.
                AdMediationManager.addAdToQueue(
                    context.applicationContext,
                    adapter.name,
                    AdFormat.RI,
                    listOf(spot, false),
                    if(timeout <= 0) 230 else timeout,
                    placementId,
                    crackleAd,
                    ""
                )
                // compareAndSet lets only the first successful spot call onAdLoaded. Later
                // successes are still queued but stay silent.
                if (loaded.compareAndSet(false, true)) {
                    listener.onAdLoaded(price)
                }
            }
        }
    }

    /**
     * Same flow as UncachedSpotRequestListener, except the queued pair carries true as its second
     * element.
     */
    class CachedSpotRequestListener(
        private val price: Double,
        private val spot: InneractiveAdSpot,
        private val context: Context,
        private val adapter: ZZS6,
        private val timeout: Int,
        private val placementId: String,
        private val loaded: AtomicBoolean,
        private val listener: CrackleAdListener,
        private val remaining: AtomicInteger
    ) : InneractiveAdSpot.RequestListener {
        override fun onInneractiveFailedAdRequest(
            inneractiveAdSpot: InneractiveAdSpot,
            inneractiveErrorCode: InneractiveErrorCode
        ) {
            spot.destroy()
            if (remaining.decrementAndGet() == 0 && !loaded.get()) {
                listener.onAdFailedToLoad(
                    AdsError(
                        inneractiveErrorCode.ordinal, inneractiveErrorCode.name
                    )
                )
            }
        }

        override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
            val crackleAd = CrackleAd(price, 0, 0)
            // This checks the captured spot, not the callback argument, for readiness.
            if (AdMediationManager.isMediationEnabled() && !spot.isReady) {
                AdMediationManager.renderWhenReady(
                    adSize = "ssp=s6&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0",
                    timeout = timeout,
                    isAdReady = {
                        spot.isReady == true
                    },
                    loadAd = { timeout ->
                        AdMediationManager.addAdToQueue(
                            context.applicationContext,
                            adapter.name,
                            AdFormat.RI,
                            listOf(spot, true),
                            timeout,
                            placementId,
                            crackleAd,
                            ""
                        )
                    },
                    checkAllFailed = {
                        if (remaining.decrementAndGet() == 0 && !loaded.get()) {
                            listener.onAdFailedToLoad(adapter.internalErrorMsg)
                        }
                    },
                    isFirstMediaAd = {
                        if (loaded.compareAndSet(false, true)) {
                            listener.onAdLoaded(price)
                        }
                    },
                    addAdToPool = {
                        spot.destroy()
                    }
                )
            } else {
                AdMediationManager.addAdToQueue(
                    context.applicationContext,
                    adapter.name,
                    AdFormat.RI,
                    listOf(spot, true),
                    if(timeout <= 0) 230 else timeout,
                    placementId,
                    crackleAd,
                    ""
                )
                if (loaded.compareAndSet(false, true)) {
                    listener.onAdLoaded(price)
                }
            }

        }
    }
}
