/*
 * Wraps the Inneractive SDK in the mediation core's SSP contract: it initializes the SDK, loads
 * full-screen and banner ads into spots, and shows or destroys them. Each load first pushes the
 * consent, privacy and mute settings to the SDK. It then creates a spot with a unit controller and
 * a request listener, and requests the unit's ad. Full-screen spots that load are put into
 * AdMediationManager's queue; rewarded-interstitial spots are queued as a list pairing the spot
 * with a reward flag. The show methods take the queued object back, attach an events listener that
 * forwards clicks, impressions, revenue, dismissal and display errors to the CrackleAdListener,
 * and destroy the spot when it closes or fails. The two spot requests of a rewarded load share a
 * loaded flag and a count of outstanding requests, so they report a single outcome between them.
 */
package tech.jalvalor.s6

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.CrackleSettings
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdLoadCallback
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.fyber.AdViewEventListener
import tech.jalvalor.fyber.BannerRequestListener
import tech.jalvalor.fyber.InterstitialRequestListener
import tech.jalvalor.fyber.MultiSpotFallbackRequestListener
import tech.jalvalor.fyber.MultiSpotRequestListener
import tech.jalvalor.fyber.SimpleSpotRequestListener

/**
 * A mediation adapter for Fyber (Inneractive) ads.
 */
class ZZS6 : SSP {
    /**
     * Events listener for a shown rewarded spot. It destroys the spot the SDK passes to each close
     * or error callback and forwards clicks and impressions. When rewarded is false, meaning the
     * SDK does not reward this spot, it grants a CrackleReward itself once the ad is dismissed.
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

        override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
            inneractiveAdSpot.destroy()
            listener.onAdDismissed()
            // Runs only for spots queued with false, after the dismissal has been reported. Spots
            // queued with true are rewarded through the controller's rewarded listener that
            // showSpot sets. Between this class and showSpot, one show therefore takes one reward
            // path and never both.
            if(!rewarded) rewardListener.onUserRewarded(CrackleReward())
        }

        override fun onAdEnteredErrorState(
            inneractiveAdSpot: InneractiveAdSpot,
            displayError: InneractiveUnitController.AdDisplayError
        ) {
            inneractiveAdSpot.destroy()
            // The error code is always -1. The SDK's message is carried as text, and on a null
            // message Kotlin's toString yields the text "null".
            listener.onAdFailedToShow(
                AdsError(
                    -1,
                    displayError.message.toString()
                )
            )
            // Also sends a debug log under the same query-style tag as logTag, naming the callback
            // and the format.
            AdMediationManager.sendDebugLog("ssp=s6&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0","onAdEnteredErrorState" + "Rewarded=${displayError.message}")
        }

        /**
         * Revenue is the impression data's pricing value. If the data, its pricing or the value is
         * missing, 0.0 is passed, so onRevenue still runs once per such callback. Example: a
         * pricing value of 1.25 reports 1.25, while a null impressionData reports 0.0.
         */
        override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
            val revenue = impressionData?.pricing?.value ?: 0.0
            onRevenue(revenue)
        }

        /**
         * Moves to the internal browser or to an external app need no handling in any of these
         * listeners.
         */
        override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
        }

        override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
        }

        /**
         * The overload without impression data tells the listener the ad is displayed, signals the
         * impression and reports no revenue.
         */
        override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
            listener.onAdDisplayed()
            onImpressionTracked()
        }

    }

    /**
     * Behaves exactly as RewardedAdEventsListener. showRewardedInterstitialAd attaches it, so that
     * format has a listener type of its own.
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
            // Same rule as RewardedAdEventsListener: only spots queued with false are rewarded
            // here, on dismissal.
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
            listener.onAdDisplayed()
            onImpressionTracked()
        }
    }
    /**
     * Events listener for a shown interstitial. It grants no reward. On close or error it destroys
     * the spot given at construction, not the one passed to the callback; showSpot passes the same
     * spot it shows, so both are one object and the cast to InneractiveAdSpot holds.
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

        override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
            (spot as InneractiveAdSpot).destroy()
            // The spot is already destroyed when the listener hears of the dismissal.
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
            // The debug log labels the failure as Interstitial; the user-facing error is the
            // generic -1 with the SDK's message.
            AdMediationManager.sendDebugLog("ssp=s6&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0","onAdEnteredErrorState" + "Interstitial=${displayError.message}")
        }

        /**
         * Revenue falls back to 0.0 when no price is attached, as in the rewarded listener.
         */
        override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
            val revenue = impressionData?.pricing?.value ?: 0.0
            onRevenue(revenue)
        }

        override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
        }

        override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
        }

        override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
            listener.onAdDisplayed()
            onImpressionTracked()
        }
    }

    /**
     * Same flow as InterstitialAdEventsListener, including destroying the constructor's spot on
     * close or error. Its debug log is labelled AppOpen.
     */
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
            listener.onAdDisplayed()
            onImpressionTracked()
        }
    }

    /**
     * Request listener for one spot of a rewarded-interstitial load that may race a sibling
     * request. On success it queues the spot as listOf(spot, false), so the show path grants the
     * reward on dismissal rather than through the SDK. loaded and remaining are shared with the
     * sibling: loaded lets onAdLoaded fire at most once, and remaining counts requests that have
     * not yet given up.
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
            // Destroys the spot this listener was built with.
            spot.destroy()
            // Example: with two requests, the first failure takes remaining from 2 to 1 and
            // reports nothing. The second takes it to 0 and, if neither spot loaded, reports this
            // request's error ordinal and name. A load with one request reports on its first
            // failure.
            if (remaining.decrementAndGet() == 0 && !loaded.get()) {
                listener.onAdFailedToLoad(
                    AdsError(
                        inneractiveErrorCode.ordinal,
                        inneractiveErrorCode.name
                    )
                )
            }
        }

        override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
            // The queued ad carries the load's ecpm as its price.
            val crackleAd = CrackleAd(price, 0, 0)
            // With mediation enabled and the spot not yet ready, the outcome is handed to
            // renderWhenReady together with callbacks to check readiness, queue the spot, fail,
            // report the load and destroy the spot. Otherwise the spot is queued at once.
            if (AdMediationManager.isMediationEnabled() && !spot.isReady) {
                AdMediationManager.renderWhenReady(
                    "ssp=s6&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0",
                    timeout,
                    {
                        // Readiness is read from the spot itself on each check.
                        spot.isReady == true
                    },
                    { timeout ->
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
                    {
                        // Counts this request as given up, like onInneractiveFailedAdRequest.
                        // Because no SDK error code exists on this path, it reports the generic
                        // internal error instead.
                        if (remaining.decrementAndGet() == 0 && !loaded.get()) {
                            listener.onAdFailedToLoad(adapter.getInternalErrorMsg())
                        }
                    },
                    {
                        // compareAndSet lets only the first success among the sibling requests
                        // call onAdLoaded; later successes stay silent.
                        if (loaded.compareAndSet(false, true)) {
                            listener.onAdLoaded(price)
                        }
                    },
                    {
                        spot.destroy()
                    }
                )
            } else {
                // The spot is queued before onAdLoaded, so it is already in the queue when the
                // listener hears of the load, even for a later success that stays silent. A
                // non-positive timeout is replaced by 230: a timeout of 0 queues with 230, and 500
                // queues with 500.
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
                if (loaded.compareAndSet(false, true)) {
                    listener.onAdLoaded(price)
                }
            }
        }
    }

    /**
     * Same flow as UncachedSpotRequestListener, except the spot is queued as listOf(spot, true).
     * On show, the SDK's own reward callback rewards the user and dismissal grants nothing more.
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
            // Shares the failure count with the sibling request. Only the request that brings
            // remaining to zero with nothing loaded reports the error.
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
            if (AdMediationManager.isMediationEnabled() && !spot.isReady) {
                AdMediationManager.renderWhenReady(
                    "ssp=s6&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0",
                    timeout,
                    {
                        spot.isReady == true
                    },
                    { timeout ->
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
                    {
                        // Gives up this request with the generic internal error. A failure is
                        // reported only if the sibling has also given up and neither spot loaded.
                        if (remaining.decrementAndGet() == 0 && !loaded.get()) {
                            listener.onAdFailedToLoad(adapter.getInternalErrorMsg())
                        }
                    },
                    {
                        // Only the first success among the sibling requests reaches onAdLoaded.
                        if (loaded.compareAndSet(false, true)) {
                            listener.onAdLoaded(price)
                        }
                    },
                    {
                        spot.destroy()
                    }
                )
            } else {
                // The true in the pair is the flag that showRewardedInterstitialAd reads back to
                // choose the SDK reward path.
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

    /**
     * Rebuilt on every read, so it reflects getSdkVersion's current answer. When the SDK version
     * is unavailable the tag reads ssp=s6&core=1.2.0&sv=&av=1.2.0.0.
     */
    private val logTag: String
        get() = "ssp=s6&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"

    /**
     * This is the name the request listeners pass to addAdToQueue as adapter.name.
     */
    override fun getName(): String = "6"

    override fun getAdapterVersion(): String = "1.2.0.0"

    /**
     * Any Throwable, including an error from a missing SDK class, yields an empty string instead
     * of propagating.
     */
    override fun getSdkVersion(): String =
        try {
            InneractiveAdManager.getVersion()
        } catch (_: Throwable) {
            ""
        }

    /**
     * Bidding is reported unsupported, and getBid below has no body.
     */
    override fun isBidSupported(): Boolean = false

    override fun isAppOpenSupported(): Boolean = true

    override fun isCachingSupported(): Boolean = true

    override fun isAdAttributionEnabled(): Boolean = true

    override fun isInitRequired(): Boolean = true

    override fun isCompatibleWithPublisher(): Boolean = true

    override fun isInterstitialSupported(): Boolean = true

    override fun isRewardedSupported(): Boolean = true

    override fun isRewardedInterstitialSupported(): Boolean = true

    /**
     * Native and FSN formats are reported unsupported, in line with the empty loadNativeAd and the
     * blank views returned by the native show methods.
     */
    override fun isNativeAdSupported(): Boolean = false

    override fun isFSNSupported(): Boolean = false

    override fun canPassKeyValueInReporting(): Boolean = false

    override fun canSetFloorPrice(): Boolean = true

    /**
     * Ten AdFormat subtypes count as banner-capable. Any other format, including the full-screen
     * ones, returns false.
     */
    override fun isBannerAdSupported(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            is AdFormat.B,
            is AdFormat.U,
            is AdFormat.LB,
            is AdFormat.LU,
            is AdFormat.RB,
            is AdFormat.RU,
            is AdFormat.AB,
            is AdFormat.AU,
            is AdFormat.LeB,
            is AdFormat.LeU -> true

            else -> false
        }
    }

    /**
     * The generic error used wherever no SDK error code is at hand: code -1 with the text Internal
     * Error.
     */
    fun getInternalErrorMsg(): AdsError = AdsError(-1, "Internal Error")

    /** A length in pixels as density-independent pixels of the context's screen. */
    fun pxToDp(context: Context, px: Int): Float = px / context.resources.displayMetrics.density

    /**
     * Runs before init and before every load, so each request goes out with the core's current
     * settings. Consent and mute are forwarded only when set. The privacy string is always set:
     * doNotTrackStatus true gives 1YY-, false gives 1YN-, and null gives 1---. Any Throwable is
     * swallowed, so a settings failure never stops the call that follows.
     */
    private fun updateUserInfo() {
        try {
            CrackleSettings.gdprConsent?.let { InneractiveAdManager.setGdprConsent(it) }
            InneractiveAdManager.setUSPrivacyString(
                CrackleSettings.doNotTrackStatus?.let { if (it) "1YY-" else "1YN-" } ?: "1---"
            )
            CrackleSettings.isVideoMuted()?.let { InneractiveAdManager.setMuteVideo(it) }
        } catch (_: Throwable) {
        }
    }

    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        initMode: Int,
        crackleId: String,
        onInitSuccess: () -> Unit
    ) {
        try {
            updateUserInfo()
            // onInitSuccess runs only for the SUCCESSFULLY status. Any other status is logged with
            // the appKey, and no failure callback reaches the caller.
            InneractiveAdManager.initialize(context, appKey) { status ->
                if (status == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                    onInitSuccess()
                } else {
                    AdMediationManager.logSspException("init:status=$status&appKey=$appKey", logTag)
                }
            }
        } catch (t: Throwable) {
            // A throw from initialize itself is logged with its stack trace; onInitSuccess is not
            // called.
            AdMediationManager.logSspException(t.stackTraceToString(), logTag)
        }
    }

    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        floorPrice: Double,
        apsAdFormat: String,
        coppa: Boolean,
        customTargeting: String,
        callback: AdLoadCallback
    ) {
    }

    override fun setAppVolume(context: Context, appVolume: Double) {
        try {
            // Exactly 0.0 mutes video and any other value, even 0.01, unmutes. This lasts until
            // updateUserInfo next sets mute from a non-null isVideoMuted.
            InneractiveAdManager.setMuteVideo(appVolume == 0.0)
        } catch (_: Throwable) {
        }
    }

    override fun registerWebView(webView: WebView) {
    }

    /** Requests a full-screen spot of the unit; the request's result goes to the listener made for the spot. */
    private fun requestFullscreenSpot(
        adUnitId: String,
        requestListener: (InneractiveAdSpot) -> InneractiveAdSpot.RequestListener
    ) {
        // Each call makes a fresh spot, so concurrent loads never share one.
        val spot = InneractiveAdSpotManager.get().createSpot()
        spot.addUnitController(InneractiveFullscreenUnitController())
        // The factory receives the new spot, so the listener queues or destroys that same spot.
        // The listener is attached before requestAd, so the request's result has somewhere to go.
        spot.setRequestListener(requestListener(spot))
        spot.requestAd(InneractiveAdRequest(adUnitId))
    }

    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        listener: CrackleAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        placement: String
    ) {
        try {
            updateUserInfo()
            requestFullscreenSpot(adUnitId) {
                // The app-open spot is handed to SimpleSpotRequestListener with the load's ecpm,
                // refresh count and placement.
                SimpleSpotRequestListener(ecpm, it, context, this, refreshCount, placement, listener)
            }
        } catch (t: Throwable) {
            AdMediationManager.logSspException(t.stackTraceToString(), logTag)
            // Only a synchronous throw reaches this block; request failures arrive later through
            // the request listener.
            listener.onAdFailedToLoad(getInternalErrorMsg())
        }
    }

    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        listener: CrackleAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        nativeAdUnitId: String,
        placement: String
    ) {
        try {
            updateUserInfo()
            requestFullscreenSpot(adUnitId) {
                // Interstitial spots go to InterstitialRequestListener; a throw here is reported
                // the same way as for app-open loads.
                InterstitialRequestListener(ecpm, it, context, this, refreshCount, placement, listener)
            }
        } catch (t: Throwable) {
            AdMediationManager.logSspException(t.stackTraceToString(), logTag)
            listener.onAdFailedToLoad(getInternalErrorMsg())
        }
    }

    /**
     * The rewarded unit's spot (queued paired with true: the SDK rewards it) and, when an
     * interstitial unit is given, that unit's spot as well (paired with false: rewarded on
     * dismissal); the first to load reports the load, a failure only when all have failed.
     */
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        listener: CrackleAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        interstitialAdUnitId: String,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        nativeAdUnitId: String,
        placement: String
    ) {
        try {
            updateUserInfo()
            val loaded = AtomicBoolean(false)
            // One count per request: 1 for the rewarded unit alone, and 2 when an interstitial
            // unit is given. Both listeners share this count and the loaded flag.
            val remaining = AtomicInteger(if (interstitialAdUnitId.isEmpty()) 1 else 2)
            requestFullscreenSpot(adUnitId) {
                MultiSpotRequestListener(ecpm, it, context, this, refreshCount, placement, loaded, listener, remaining)
            }
            // The second request is issued right after the first, whatever the first has reported
            // so far.
            if (interstitialAdUnitId.isNotEmpty()) {
                requestFullscreenSpot(interstitialAdUnitId) {
                    MultiSpotFallbackRequestListener(ecpm, it, context, this, refreshCount, placement, loaded, listener, remaining)
                }
            }
        } catch (t: Throwable) {
            AdMediationManager.logSspException(t.stackTraceToString(), logTag)
            listener.onAdFailedToLoad(getInternalErrorMsg())
        }
    }

    /** As [loadRewardedAd], queued under the rewarded-interstitial format. */
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        listener: CrackleAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        interstitialAdUnitId: String,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        nativeAdUnitId: String,
        placement: String
    ) {
        try {
            updateUserInfo()
            val loaded = AtomicBoolean(false)
            // Same counting as loadRewardedAd: an empty interstitialAdUnitId means a single
            // request and a count of 1.
            val remaining = AtomicInteger(if (interstitialAdUnitId.isEmpty()) 1 else 2)
            requestFullscreenSpot(adUnitId) {
                // The rewarded unit's spot is queued with true and the interstitial unit's spot
                // with false; showRewardedInterstitialAd reads this flag.
                CachedSpotRequestListener(ecpm, it, context, this, refreshCount, placement, loaded, listener, remaining)
            }
            if (interstitialAdUnitId.isNotEmpty()) {
                requestFullscreenSpot(interstitialAdUnitId) {
                    UncachedSpotRequestListener(ecpm, it, context, this, refreshCount, placement, loaded, listener, remaining)
                }
            }
        } catch (t: Throwable) {
            AdMediationManager.logSspException(t.stackTraceToString(), logTag)
            listener.onAdFailedToLoad(getInternalErrorMsg())
        }
    }

    private fun loadBanner(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        listener: CrackleAdViewAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        refreshCount: Int,
        placement: String,
        requestTag: String
    ) {
        try {
            updateUserInfo()
            // impressionId starts as requestTag and lives in one Ref.ObjectRef shared by the
            // events listener and the request listener, so a value either one stores is seen by
            // the other.
            val impressionId = Ref.ObjectRef<String>()
            impressionId.element = requestTag
            val spot = InneractiveAdSpotManager.get().createSpot()
            val controller = InneractiveAdViewUnitController()
            spot.addUnitController(controller)
            // The events listener is set on the view controller and the request listener on the
            // spot, both before requestAd.
            controller.setEventsListener(AdViewEventListener(onPaidEvent, impressionId, onAdShow, listener, this))
            spot.setRequestListener(
                BannerRequestListener(impressionId, context, controller, ecpm, this, adFormat, spot, refreshCount, placement, listener)
            )
            spot.requestAd(InneractiveAdRequest(adUnitId))
        } catch (t: Throwable) {
            AdMediationManager.logSspException(t.stackTraceToString(), logTag)
            listener.onAdFailedToLoad(getInternalErrorMsg())
        }
    }

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        listener: CrackleAdViewAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        bannerLWRefresh: Boolean,
        placement: String,
        requestTag: String
    ) {
        // Only the first requested format is used. An empty list makes first() throw
        // NoSuchElementException here, outside loadBanner's try.
        loadBanner(context, adUnitId, adFormat.first(), listener, onAdShow, onPaidEvent, ecpm, refreshCount, placement, requestTag)
    }

    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        listener: CrackleAdViewAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        bannerLWRefresh: Boolean,
        placement: String,
        crackleAdType: String,
        requestTag: String
    ) {
        // Unified ads are served as banners through the same path; crackleAdType is not consulted,
        // and an empty format list throws as in loadBannerAd.
        loadBanner(context, adUnitId, adFormat.first(), listener, onAdShow, onPaidEvent, ecpm, refreshCount, placement, requestTag)
    }

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        listener: CrackleAdViewAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        placement: String,
        requestTag: String
    ) {
    }

    /**
     * Shows a loaded full-screen spot with the events listener made for it; a spot that is not
     * ready is reported as a failed show. With a reward listener, the SDK's reward is forwarded.
     */
    private fun showSpot(
        activity: Activity,
        ad: Any?,
        listener: CrackleAdListener,
        rewardListener: CrackleUserRewardListener?,
        eventsListener: (InneractiveAdSpot) -> InneractiveFullscreenAdEventsListenerWithImpressionData
    ) {
        try {
            // as? turns anything that is not a spot into null, and a spot whose selected
            // controller is not full-screen fails the check too. Both, like a spot that is not
            // ready, end in onAdFailedToShow instead of a throw.
            val spot = ad as? InneractiveAdSpot
            val controller = spot?.selectedUnitController as? InneractiveFullscreenUnitController
            if (spot != null && controller != null && spot.isReady) {
                // The events listener is built from the spot being shown, so its close and error
                // callbacks act on this spot.
                controller.setEventsListener(eventsListener(spot))
                if (rewardListener != null) {
                    // Set only when a reward listener is passed. Each SDK reward becomes a fresh
                    // CrackleReward; the SDK's reward details are not passed on.
                    controller.setRewardedListener { rewardListener.onUserRewarded(CrackleReward()) }
                }
                controller.show(activity)
                // Returning here skips the failure report below. Every other path reaches it:
                // wrong type, not ready, or a throw.
                return
            }
            // The log records the queued object and its readiness, with readiness null when the
            // object is not a spot.
            AdMediationManager.logSspException("adShow?ad=$ad&adReady=${spot?.isReady}", logTag)
        } catch (t: Throwable) {
            AdMediationManager.logSspException(t.stackTraceToString(), logTag)
        }
        listener.onAdFailedToShow(getInternalErrorMsg())
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        listener: CrackleAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit
    ) {
        // App-open ads are queued as the bare spot, with no reward listener.
        showSpot(activity, ad, listener, null) { AppOpenAdEventsListener(onPaidEvent, onAdShow, listener, it, this) }
    }

    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        listener: CrackleAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        fsnHolderId: Int
    ) {
        // The interstitial is shown as a bare spot with no reward listener; its events listener
        // destroys the spot on close or error.
        showSpot(activity, ad, listener, null) { InterstitialAdEventsListener(onPaidEvent, onAdShow, listener, it, this) }
    }

    /** The ad is the queued pair of the spot and whether the SDK rewards it. */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        listener: CrackleAdListener,
        rewardListener: CrackleUserRewardListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        fsnHolderId: Int
    ) {
        // rewarded is true only when the list's second element is exactly true. A non-list, a list
        // shorter than two, or false gives false. Example: listOf(spot, true) takes the SDK reward
        // path, while listOf(spot, false) is rewarded on dismissal.
        val rewarded = (ad as? List<*>)?.getOrNull(1) == true
        // Passing null as the reward listener for unrewarded spots keeps showSpot from attaching
        // the SDK reward. The events listener then grants the reward on dismissal instead.
        showSpot(activity, (ad as? List<*>)?.getOrNull(0), listener, if (rewarded) rewardListener else null) {
            RewardedAdEventsListener(onPaidEvent, onAdShow, listener, this, rewarded, rewardListener)
        }
    }

    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        listener: CrackleAdListener,
        rewardListener: CrackleUserRewardListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        fsnHolderId: Int
    ) {
        val rewarded = (ad as? List<*>)?.getOrNull(1) == true
        // Same unpacking and reward split as showRewardedAd, but with RewardedAdEventsListenerAlt.
        showSpot(activity, (ad as? List<*>)?.getOrNull(0), listener, if (rewarded) rewardListener else null) {
            RewardedAdEventsListenerAlt(onPaidEvent, onAdShow, listener, this, rewarded, rewardListener)
        }
    }

    /**
     * Native ads are not served; an empty FrameLayout fills the return type.
     */
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        binder: CrackleNativeAdViewBinder
    ): ViewGroup = FrameLayout(context)

    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        mediaView: View?,
        container: ViewGroup,
        adPlaceHolder: View?,
        clickableViews: List<View>
    ): ViewGroup = FrameLayout(context)

    /** The banner is queued as its container and spot; the spot is destroyed. */
    override fun destroyBannerAd(ad: Any) {
        // Accepts either shape: every spot inside a list is destroyed, or a bare spot is
        // destroyed. Anything else is left alone, and a throw is logged rather than propagated.
        try {
            (ad as? List<*>)?.filterIsInstance<InneractiveAdSpot>()?.forEach { it.destroy() }
            (ad as? InneractiveAdSpot)?.destroy()
        } catch (t: Throwable) {
            AdMediationManager.logSspException(t.stackTraceToString(), logTag)
        }
    }

    override fun destroyNativeAd(ad: CrackleNativeAd) {
    }
}
