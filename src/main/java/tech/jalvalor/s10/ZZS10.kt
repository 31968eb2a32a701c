/*
 * Adapts the CrackleRtbSdk to the SSP mediation interface through one shared instance. Each load
 * method builds an SDK ad object (banners on the main thread, full-screen ads on a background
 * task), attaches a load listener and calls load; on success the SDK object is handed to
 * AdMediationManager.addAdToQueue, revenue is reported and the caller's listener is told. The show
 * methods later receive that queued object, swap in a display listener and call show, turning a
 * wrong type, a not-ready ad or an exception into onAdFailedToShow. Rewarded and rewarded
 * interstitial loads can race a fallback interstitial, sharing an atomic counter and flag so the
 * caller hears of at most one success. Each init, destroy, load and show body that calls the SDK
 * runs inside a try/catch that logs the stack trace with the adapter and SDK versions.
 */
package tech.jalvalor.s10

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.annotation.Keep

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdLoadCallback
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.cracklertbsdk.AdSize
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

/**
 * The androidx Keep annotation here and on the instance getter stops code shrinking from removing
 * or renaming them; every SSP method below runs on the single companion instance.
 */
@Keep
class ZZS10 : SSP {
    companion object {
        /**
         * These three prefixes mark default unit ids: any id starting with one is replaced by the
         * prefix, an underscore and the app package name, so "DefaultBanner" in com.example.app
         * becomes "DefaultBanner_com.example.app".
         */
        private const val DEFAULT_BANNER = "DefaultBanner"
        private const val DEFAULT_INTERSTITIAL = "DefaultInterstitial"
        private const val DEFAULT_REWARDED = "DefaultRewardedVideo"

        @get:Keep
        val instance = ZZS10()
    }

    /**
     * A getter, not a stored field: every read builds a fresh AdsError with code -1 and message
     * "Internal Error", used when an SDK call throws or a show cannot go ahead.
     */
    private val internalErrorMsg: AdsError
        get() = AdsError(-1, "Internal Error")

    override fun canPassKeyValueInReporting() = false
    /**
     * Floors are honoured: each load passes its floor to load(context, floor) for full-screen ads
     * and to setFloorPrice for banners.
     */
    override fun canSetFloorPrice() = true

    /**
     * Accepts either the container holding a banner or the banner itself; anything that is not a
     * ViewGroup is ignored. It is posted to the main thread because it touches views, and
     * getChildAt(0) gives null on an empty container, so the safe cast and ?. skip it.
     */
    override fun destroyBannerAd(any: Any) {
        MainThreadRunner.runOnMainThread {
            try {
                if (any is ViewGroup) {
                    ((any.getChildAt(0) as? CrackleRtbBannerView))?.destroy()
                    // This check is reached only because a CrackleRtbBannerView also passes the
                    // ViewGroup test above; a container whose first child is a banner is handled
                    // by the previous line instead.
                    if (any is CrackleRtbBannerView) any.destroy()
                }
            } catch (e: Throwable) {
                // The tag string carries the adapter name and the SDK and adapter versions, the
                // same values returned by getName, getSdkVersion and getAdapterVersion.
                AdMediationManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.13&av=1.2.0.0")
            }
        }
    }

    /**
     * Native ads are not offered (isNativeAdSupported returns false), so there is nothing to
     * release.
     */
    override fun destroyNativeAd(ad: CrackleNativeAd) = Unit
    override fun getAdapterVersion() = "1.2.0.0"
    /**
     * Bidding is not offered (isBidSupported returns false); this returns at once without calling
     * crackleInAppListener.
     */
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        floor: Double,
        interAdUnitId: String,
        isCustom: Boolean,
        auxName: String,
        crackleInAppListener: AdLoadCallback
    ) = Unit

    /**
     * "10" is the name passed to addAdToQueue for every queued ad, which ties queued objects back
     * to this adapter.
     */
    override fun getName() = "10"
    override fun getSdkVersion() = "2.2.13"
    /**
     * Runs on a background task; the publisher id must be set before CrackleRtbSdk.init. onInit is
     * called only from the SDK's completion callback, so if either call throws the exception is
     * logged and onInit never runs.
     */
    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        order: Int,
        crackleId: String,
        onInit: () -> Unit
    ) {
        MainThreadRunner.runBackgroundTask {
            try {
                CrackleRtbSdk.setPubId(crackleId)
                CrackleRtbSdk.init(context) {
                    onInit()
                }
            } catch (e: Throwable) {
                AdMediationManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.13&av=1.2.0.0")
            }
        }
    }

    override fun isAdAttributionEnabled() = false
    override fun isAppOpenSupported() = true
    /**
     * Formats built as instances (AdFormat.B() is constructed below) are matched with is, while
     * RB, RU, LeB and LeU are compared by equality. Every format accepted here has its own branch
     * in toCrackleRtbAdSize.
     */
    override fun isBannerAdSupported(adFormat: AdFormat) = adFormat is AdFormat.B ||
            adFormat is AdFormat.U || adFormat is AdFormat.LB ||
            adFormat is AdFormat.LU || adFormat == AdFormat.RB ||
            adFormat == AdFormat.RU || adFormat is AdFormat.AB ||
            adFormat is AdFormat.AU || adFormat == AdFormat.LeB ||
            adFormat == AdFormat.LeU

    override fun isBidSupported() = false
    override fun isCachingSupported() = false
    override fun isCompatibleWithPublisher() = true
    override fun isFSNSupported() = false
    /**
     * Pairs with init above, which must complete before loads reach the SDK.
     */
    override fun isInitRequired() = true
    override fun isInterstitialSupported() = true
    override fun isNativeAdSupported() = false
    override fun isRewardedInterstitialSupported() = true
    override fun isRewardedSupported() = true
    /**
     * App open ads reuse the SDK interstitial object but are queued under AdFormat.AO, so
     * showAppOpenAd later receives a CrackleRtbInterstitialAd.
     */
    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onImpression: () -> Unit,
        onRevenue: (Double?) -> Unit,
        floor: Double,
        extra: Any,
        loadTimeOut: Long,
        adMarkup: Bundle,
        priority: Int,
        auxName: String
    ) {
        MainThreadRunner.runBackgroundTask {
            try {
                // The match uses startsWith, so "DefaultInterstitial2" also becomes
                // "DefaultInterstitial_" plus the package name, dropping its suffix; any other id
                // is used unchanged.
                CrackleRtbInterstitialAd(
                    if (adUnitId.startsWith(DEFAULT_INTERSTITIAL)) {
                        "${DEFAULT_INTERSTITIAL}_${context.packageName}"
                    } else {
                        adUnitId
                    }
                ).apply {
                    // The listener is set before load so no load result is missed. Only load
                    // outcomes are forwarded; display callbacks do nothing until a show method
                    // replaces this listener.
                    setListener(object : CrackleRtbInterstitialAdListener {
                        override fun onAdLoadFailed(error: AdError) {
                            crackleAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
                        }

                        override fun onAdLoadSucceeded(ad: AdDataFullScreen) {
                            // Full-screen ads are recorded with their cpm and a width and height
                            // of 0.
                            CrackleAd(ad.cpm, 0, 0).let {
                                // The SDK object itself (this@apply) is what gets queued. A
                                // priority of 0 or less falls back to 55, so -1 queues at 55 while
                                // 70 stays 70; the trailing empty string is where banners pass
                                // their ad id.
                                AdMediationManager.addAdToQueue(
                                    context.applicationContext, getName(), AdFormat.AO,
                                    this@apply, priority.takeIf { it > 0 } ?: 55, auxName, it, ""
                                )
                                // The cpm is a price per thousand, so dividing by 1000 gives a
                                // per-impression value: 3.0 becomes 0.003. The ad is queued before
                                // the caller hears of the load.
                                onRevenue(ad.cpm / 1000.0)
                                crackleAdListener.onAdLoaded(ad.cpm)
                            }
                        }

                        override fun onAdClicked() = Unit
                        override fun onAdDismissed() = Unit
                        override fun onAdDisplayed() = Unit
                        override fun onAdFailedToDisplay(errMsg: String) = Unit
                        override fun onAdImpression() = Unit
                    })
                    load(context, floor)
                }
            } catch (e: Throwable) {
                // Reached only when building the ad or calling load throws; failures that the SDK
                // reports through onAdLoadFailed keep the SDK's own code and message instead.
                AdMediationManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.13&av=1.2.0.0")
                crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            }
        }
    }

    /**
     * Delegates to the private overload below, which takes no extra, loadTimeOut or adMarkup.
     */
    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onImpression: () -> Unit,
        onRevenue: (Double?) -> Unit,
        floor: Double,
        extra: Any,
        loadTimeOut: Long,
        adMarkup: Bundle,
        priority: Int,
        isCustom: Boolean,
        auxName: String,
        adId: String
    ) {
        // Custom requests are served with the standard banner format
        loadBannerAd(
            context, adUnitId, if (isCustom) listOf(AdFormat.B()) else adFormat, crackleAdViewAdListener,
            onImpression, onRevenue, floor, priority, auxName, adId
        )
    }

    /**
     * Same flow as loadAppOpenAd, but the SDK object is queued under AdFormat.I for
     * showInterstitialAd.
     */
    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onImpression: () -> Unit,
        onRevenue: (Double?) -> Unit,
        floor: Double,
        extra: Any,
        loadTimeOut: Long,
        adMarkup: Bundle,
        priority: Int,
        interAdLabel: String,
        auxName: String
    ) {
        MainThreadRunner.runBackgroundTask {
            try {
                CrackleRtbInterstitialAd(
                    if (adUnitId.startsWith(DEFAULT_INTERSTITIAL)) {
                        "${DEFAULT_INTERSTITIAL}_${context.packageName}"
                    } else {
                        adUnitId
                    }
                ).apply {
                    setListener(object : CrackleRtbInterstitialAdListener {
                        override fun onAdLoadFailed(error: AdError) {
                            crackleAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
                        }

                        override fun onAdLoadSucceeded(ad: AdDataFullScreen) {
                            CrackleAd(ad.cpm, 0, 0).let {
                                AdMediationManager.addAdToQueue(
                                    context.applicationContext, getName(), AdFormat.I,
                                    this@apply, priority.takeIf { it > 0 } ?: 55, auxName, it, ""
                                )
                                onRevenue(ad.cpm / 1000.0)
                                // onAdLoaded receives the raw cpm, while onRevenue above received
                                // it divided by 1000.
                                crackleAdListener.onAdLoaded(ad.cpm)
                            }
                        }

                        override fun onAdClicked() = Unit
                        override fun onAdDismissed() = Unit
                        override fun onAdDisplayed() = Unit
                        override fun onAdFailedToDisplay(errMsg: String) = Unit
                        override fun onAdImpression() = Unit
                    })
                    load(context, floor)
                }
            } catch (e: Throwable) {
                AdMediationManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.13&av=1.2.0.0")
                crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            }
        }
    }

    /**
     * Native ads are not offered, so no listener is ever called.
     */
    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onImpression: () -> Unit,
        onRevenue: (Double?) -> Unit,
        floor: Double,
        extra: Any,
        loadTimeOut: Long,
        adMarkup: Bundle,
        priority: Int,
        auxName: String,
        adId: String
    ) = Unit

    /**
     * Loads a rewarded ad and, when interAdUnitId is not empty, an interstitial at the same time.
     * Both report through the shared counter and flag below, and each ad that loads is queued
     * under AdFormat.R.
     */
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onImpression: () -> Unit,
        onRevenue: (Double?) -> Unit,
        floor: Double,
        extra: Any,
        interAdUnitId: String,
        loadTimeOut: Long,
        adMarkup: Bundle,
        priority: Int,
        interAdLabel: String,
        auxName: String
    ) {
        MainThreadRunner.runBackgroundTask {
            try {
                // A fallback interstitial may load alongside; only the first success is reported
                val hasError = AtomicBoolean(false)
                // The counter starts at the number of ads requested: 2 with a fallback id, 1
                // without. Only failures decrement it; a success leaves it alone.
                var adsLoadedCount: AtomicInteger = AtomicInteger(if (interAdUnitId.isNotEmpty()) 2 else 1)
                CrackleRtbRewardedAd(
                    if (adUnitId.startsWith(DEFAULT_REWARDED)) {
                        "${DEFAULT_REWARDED}_${context.packageName}"
                    } else {
                        adUnitId
                    }
                ).apply {
                    setListener(object : CrackleRtbRewardedAdListener {
                        override fun onAdLoadFailed(error: AdError) {
                            // A failure is reported only when every requested ad has failed and no
                            // success came first. Trace with a fallback: rewarded fails (2 to 1,
                            // silent), then the interstitial fails (1 to 0), and the
                            // interstitial's error is passed on. If either succeeded first,
                            // hasError is already true and the failure is suppressed.
                            if (adsLoadedCount.decrementAndGet() == 0 && !hasError.get()) {
                                crackleAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
                            }
                        }

                        override fun onAdLoadSucceeded(ad: AdDataFullScreen) {
                            CrackleAd(ad.cpm, 0, 0).let {
                                // If both ads load, both are queued and both call onRevenue; only
                                // onAdLoaded is limited to one call.
                                AdMediationManager.addAdToQueue(
                                    context.applicationContext, getName(), AdFormat.R, this@apply,
                                    priority.takeIf { it > 0 } ?: 55, auxName, it, ""
                                )
                                onRevenue(ad.cpm / 1000.0)
                                // compareAndSet flips hasError from false to true in one atomic
                                // step, so when two successes arrive on different threads only the
                                // first one calls onAdLoaded.
                                if (hasError.compareAndSet(false, true)) crackleAdListener.onAdLoaded(ad.cpm)
                            }
                        }

                        override fun onAdClicked() = Unit
                        override fun onAdDismissed() = Unit
                        override fun onAdDisplayed() = Unit
                        override fun onAdFailedToDisplay(errMsg: String) = Unit
                        override fun onAdImpression() = Unit
                        override fun onUserRewarded(rwd: CrackleReward) = Unit
                    })
                    load(context, floor)
                }
                // The fallback id is used as given, with no default-id mapping.
                if (interAdUnitId.isNotEmpty()) {
                    // The fallback interstitial is queued under AdFormat.R, which is why
                    // showRewardedAd also accepts a CrackleRtbInterstitialAd.
                    CrackleRtbInterstitialAd(interAdUnitId).apply {
                        setListener(object : CrackleRtbInterstitialAdListener {
                            override fun onAdLoadFailed(error: AdError) {
                                if (adsLoadedCount.decrementAndGet() == 0 && !hasError.get()) {
                                    crackleAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
                                }
                            }

                            override fun onAdLoadSucceeded(ad: AdDataFullScreen) {
                                CrackleAd(ad.cpm, 0, 0).let {
                                    AdMediationManager.addAdToQueue(
                                        context.applicationContext, getName(), AdFormat.R, this@apply,
                                        priority.takeIf { it > 0 } ?: 55, auxName, it, ""
                                    )
                                    onRevenue(ad.cpm / 1000.0)
                                    // Shares hasError with the rewarded listener, so whichever ad
                                    // loads first reports the load.
                                    if (hasError.compareAndSet(false, true)) crackleAdListener.onAdLoaded(ad.cpm)
                                }
                            }

                            override fun onAdClicked() = Unit
                            override fun onAdDismissed() = Unit
                            override fun onAdDisplayed() = Unit
                            override fun onAdFailedToDisplay(errMsg: String) = Unit
                            override fun onAdImpression() = Unit
                        })
                        load(context, floor)
                    }
                }
            } catch (e: Throwable) {
                AdMediationManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.13&av=1.2.0.0")
                // Logs and reports an internal error even when one of the loads has already been
                // started.
                crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            }
        }
    }

    /**
     * Works like loadRewardedAd, but both ads are queued under AdFormat.RI for
     * showRewardedInterstitialAd, which accepts either type.
     */
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onImpression: () -> Unit,
        onRevenue: (Double?) -> Unit,
        floor: Double,
        extra: Any,
        interAdUnitId: String,
        loadTimeOut: Long,
        adMarkup: Bundle,
        priority: Int,
        interAdLabel: String,
        auxName: String
    ) {
        MainThreadRunner.runBackgroundTask {
            try {
                // A fallback interstitial may load alongside; only the first success is reported
                val hasError = AtomicBoolean(false)
                // Starts at 2 when a fallback interstitial is requested, otherwise 1; each failure
                // decrements it, and an error is reported only on reaching 0 with no success
                // reported.
                var adsLoadedCount: AtomicInteger = AtomicInteger(if (interAdUnitId.isNotEmpty()) 2 else 1)
                CrackleRtbRewardedAd(
                    if (adUnitId.startsWith(DEFAULT_REWARDED)) {
                        "${DEFAULT_REWARDED}_${context.packageName}"
                    } else {
                        adUnitId
                    }
                ).apply {
                    setListener(object : CrackleRtbRewardedAdListener {
                        override fun onAdLoadFailed(error: AdError) {
                            if (adsLoadedCount.decrementAndGet() == 0 && !hasError.get()) {
                                crackleAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
                            }
                        }

                        override fun onAdLoadSucceeded(ad: AdDataFullScreen) {
                            CrackleAd(ad.cpm, 0, 0).let {
                                AdMediationManager.addAdToQueue(
                                    context.applicationContext, getName(), AdFormat.RI,
                                    this@apply, priority.takeIf { it > 0 } ?: 55, auxName, it, ""
                                )
                                onRevenue(ad.cpm / 1000.0)
                                // The first success wins the compareAndSet; any later success is
                                // queued but not reported as a load.
                                if (hasError.compareAndSet(false, true)) crackleAdListener.onAdLoaded(ad.cpm)
                            }
                        }

                        override fun onAdClicked() = Unit
                        override fun onAdDismissed() = Unit
                        override fun onAdDisplayed() = Unit
                        override fun onAdFailedToDisplay(errMsg: String) = Unit
                        override fun onAdImpression() = Unit
                        override fun onUserRewarded(rwd: CrackleReward) = Unit
                    })
                    load(context, floor)
                }
                if (interAdUnitId.isNotEmpty()) {
                    // As in loadRewardedAd, the fallback id is not mapped from a default prefix.
                    CrackleRtbInterstitialAd(interAdUnitId).apply {
                        setListener(object : CrackleRtbInterstitialAdListener {
                            override fun onAdLoadFailed(error: AdError) {
                                if (adsLoadedCount.decrementAndGet() == 0 && !hasError.get()) {
                                    crackleAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
                                }
                            }

                            override fun onAdLoadSucceeded(ad: AdDataFullScreen) {
                                CrackleAd(ad.cpm, 0, 0).let {
                                    AdMediationManager.addAdToQueue(
                                        context.applicationContext, getName(), AdFormat.RI,
                                        this@apply, priority.takeIf { it > 0 } ?: 55, auxName, it, ""
                                    )
                                    onRevenue(ad.cpm / 1000.0)
                                    if (hasError.compareAndSet(false, true)) crackleAdListener.onAdLoaded(ad.cpm)
                                }
                            }

                            override fun onAdClicked() = Unit
                            override fun onAdDismissed() = Unit
                            override fun onAdDisplayed() = Unit
                            override fun onAdFailedToDisplay(errMsg: String) = Unit
                            override fun onAdImpression() = Unit
                        })
                        load(context, floor)
                    }
                }
            } catch (e: Throwable) {
                AdMediationManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.13&av=1.2.0.0")
                crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            }
        }
    }

    /**
     * Unified requests go through the banner path; with isUnified set the format list becomes a
     * single AdFormat.U(). fsn, extra, loadTimeOut and adMarkup are not passed on.
     */
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onImpression: () -> Unit,
        onRevenue: (Double?) -> Unit,
        floor: Double,
        extra: Any,
        loadTimeOut: Long,
        adMarkup: Bundle,
        priority: Int,
        isUnified: Boolean,
        auxName: String,
        fsn: String,
        adId: String
    ) {
        loadBannerAd(
            context, adUnitId, if (isUnified) listOf(AdFormat.U()) else adFormat, crackleAdViewAdListener,
            onImpression, onRevenue, floor, priority, auxName, adId
        )
    }

    override fun registerWebView(webView: WebView) = Unit
    override fun setAppVolume(context: Context, volume: Double) = Unit
    /**
     * Expects the CrackleRtbInterstitialAd queued by loadAppOpenAd. Revenue was already reported
     * at load, so onRevenue is not called here.
     */
    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onImpression: () -> Unit,
        onRevenue: (Double?) -> Unit
    ) {
        MainThreadRunner.runBackgroundTask {
            try {
                // A wrong type or an ad that is not ready skips to the else branch and then to the
                // failure call at the end of the task.
                if (ad is CrackleRtbInterstitialAd && ad.isReady()) {
                    // Setting this listener replaces the one set at load time, so from here on
                    // only display events reach the caller.
                    ad.setListener(object : CrackleRtbInterstitialAdListener {
                        override fun onAdDismissed() = crackleAdListener.onAdDismissed()
                        override fun onAdDisplayed() = crackleAdListener.onAdDisplayed()
                        override fun onAdClicked() = crackleAdListener.onAdClicked()
                        // The caller receives the generic internal error; the SDK's message goes
                        // only to the log, tagged for app open.
                        override fun onAdFailedToDisplay(errMsg: String) {
                            crackleAdListener.onAdFailedToShow(internalErrorMsg)
                            AdMediationManager.logSspException(
                                "onAdFailedToDisplayAppOpen=$errMsg", "ssp=s10&sv=2.2.13&av=1.2.0.0"
                            )
                        }

                        override fun onAdLoadFailed(error: AdError) = Unit
                        override fun onAdLoadSucceeded(ad: AdDataFullScreen) = Unit
                        override fun onAdImpression() = onImpression()
                    })
                    ad.show(activity)
                    // Returning from the task skips the trailing onAdFailedToShow, which would
                    // otherwise follow a successful show.
                    return@runBackgroundTask
                } else {
                    // Logs the object's string form to show what was received, then falls through
                    // to report the failure.
                    AdMediationManager.logSspException("ad=$ad", "ssp=s10&sv=2.2.13&av=1.2.0.0")
                }
            } catch (e: Throwable) {
                AdMediationManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.13&av=1.2.0.0")
            }
            // Reached on a wrong type, an ad that is not ready, or an exception, so each of these
            // cases leads to one onAdFailedToShow.
            crackleAdListener.onAdFailedToShow(internalErrorMsg)
        }
    }

    /**
     * Same steps as showAppOpenAd for ads queued by loadInterstitialAd; only the log tag differs.
     */
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onImpression: () -> Unit,
        onRevenue: (Double?) -> Unit,
        priority: Int
    ) {
        MainThreadRunner.runBackgroundTask {
            try {
                if (ad is CrackleRtbInterstitialAd && ad.isReady()) {
                    ad.setListener(object : CrackleRtbInterstitialAdListener {
                        override fun onAdDismissed() = crackleAdListener.onAdDismissed()
                        override fun onAdDisplayed() = crackleAdListener.onAdDisplayed()
                        override fun onAdClicked() = crackleAdListener.onAdClicked()
                        override fun onAdFailedToDisplay(errMsg: String) {
                            crackleAdListener.onAdFailedToShow(internalErrorMsg)
                            AdMediationManager.logSspException(
                                "onAdFailedToDisplayInterstitial=$errMsg", "ssp=s10&sv=2.2.13&av=1.2.0.0"
                            )
                        }

                        override fun onAdLoadFailed(error: AdError) = Unit
                        override fun onAdLoadSucceeded(ad: AdDataFullScreen) = Unit
                        override fun onAdImpression() = onImpression()
                    })
                    ad.show(activity)
                    return@runBackgroundTask
                } else {
                    AdMediationManager.logSspException("ad=$ad", "ssp=s10&sv=2.2.13&av=1.2.0.0")
                }
            } catch (e: Throwable) {
                AdMediationManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.13&av=1.2.0.0")
            }
            // Shared failure exit for a wrong type, a not-ready ad or a thrown exception.
            crackleAdListener.onAdFailedToShow(internalErrorMsg)
        }
    }

    /**
     * Native ads are not offered; an empty FrameLayout is returned.
     */
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        mainView: View?,
        container: ViewGroup,
        iconImageView: View?,
        clickableViews: List<View>
    ): ViewGroup = FrameLayout(context)

    /**
     * Native ads are not offered; an empty FrameLayout is returned.
     */
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup = FrameLayout(context)

    /**
     * Handles both objects loadRewardedAd can queue: the rewarded ad first, then the fallback
     * interstitial, each only when isReady is true.
     */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onImpression: () -> Unit,
        onRevenue: (Double?) -> Unit,
        priority: Int
    ) {
        MainThreadRunner.runBackgroundTask {
            try {
                if (ad is CrackleRtbRewardedAd && ad.isReady()) {
                    ad.setListener(object : CrackleRtbRewardedAdListener {
                        override fun onAdDismissed() = crackleAdListener.onAdDismissed()
                        override fun onAdDisplayed() = crackleAdListener.onAdDisplayed()
                        override fun onAdClicked() = crackleAdListener.onAdClicked()
                        override fun onAdFailedToDisplay(errMsg: String) {
                            crackleAdListener.onAdFailedToShow(internalErrorMsg)
                            AdMediationManager.logSspException(
                                "onAdFailedToDisplayRewarded=$errMsg", "ssp=s10&sv=2.2.13&av=1.2.0.0"
                            )
                        }

                        override fun onAdLoadFailed(error: AdError) = Unit
                        override fun onAdLoadSucceeded(ad: AdDataFullScreen) = Unit
                        override fun onAdImpression() = onImpression()
                        // The SDK reward is copied into the core_sdk CrackleReward with the same
                        // amount and type; the full package name is needed because the SDK's
                        // CrackleReward is imported under the same simple name.
                        override fun onUserRewarded(rwd: CrackleReward) = crackleUserRewardListener
                            .onUserRewarded(tech.jalvalor.core_sdk.CrackleReward(rwd.amount, rwd.type))
                    })
                    ad.show(activity)
                    return@runBackgroundTask
                } else if (ad is CrackleRtbInterstitialAd && ad.isReady()) {
                    ad.setListener(object : CrackleRtbInterstitialAdListener {
                        // The fallback interstitial grants its reward when it is dismissed, with a
                        // default CrackleReward, and only after onAdDismissed has been forwarded.
                        override fun onAdDismissed() {
                            crackleAdListener.onAdDismissed()
                            crackleUserRewardListener.onUserRewarded(tech.jalvalor.core_sdk.CrackleReward())
                        }

                        override fun onAdDisplayed() = crackleAdListener.onAdDisplayed()
                        override fun onAdClicked() = crackleAdListener.onAdClicked()
                        override fun onAdFailedToDisplay(errMsg: String) {
                            crackleAdListener.onAdFailedToShow(internalErrorMsg)
                            AdMediationManager.logSspException(
                                "onAdFailedToDisplayInterstitialInRewarded=$errMsg", "ssp=s10&sv=2.2.13&av=1.2.0.0"
                            )
                        }

                        override fun onAdLoadFailed(error: AdError) = Unit
                        override fun onAdLoadSucceeded(ad: AdDataFullScreen) = Unit
                        override fun onAdImpression() = onImpression()
                    })
                    ad.show(activity)
                    return@runBackgroundTask
                } else {
                    // Neither branch matched, so the object is logged and the failure below is
                    // reported.
                    AdMediationManager.logSspException("ad=$ad", "ssp=s10&sv=2.2.13&av=1.2.0.0")
                }
            } catch (e: Throwable) {
                AdMediationManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.13&av=1.2.0.0")
            }
            crackleAdListener.onAdFailedToShow(internalErrorMsg)
        }
    }

    /**
     * Mirrors showRewardedAd for ads queued by loadRewardedInterstitialAd, including the reward on
     * dismissal for the fallback interstitial; only the log tags differ.
     */
    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onImpression: () -> Unit,
        onRevenue: (Double?) -> Unit,
        priority: Int
    ) {
        MainThreadRunner.runBackgroundTask {
            try {
                if (ad is CrackleRtbRewardedAd && ad.isReady()) {
                    ad.setListener(object : CrackleRtbRewardedAdListener {
                        override fun onAdDismissed() = crackleAdListener.onAdDismissed()
                        override fun onAdDisplayed() = crackleAdListener.onAdDisplayed()
                        override fun onAdClicked() = crackleAdListener.onAdClicked()
                        override fun onAdFailedToDisplay(errMsg: String) {
                            crackleAdListener.onAdFailedToShow(internalErrorMsg)
                            AdMediationManager.logSspException(
                                "onAdFailedToDisplayRewardedInterstitial=$errMsg", "ssp=s10&sv=2.2.13&av=1.2.0.0"
                            )
                        }

                        override fun onAdLoadFailed(error: AdError) = Unit
                        override fun onAdLoadSucceeded(ad: AdDataFullScreen) = Unit
                        override fun onAdImpression() = onImpression()
                        // Forwards the SDK reward's amount and type unchanged.
                        override fun onUserRewarded(rwd: CrackleReward) = crackleUserRewardListener
                            .onUserRewarded(tech.jalvalor.core_sdk.CrackleReward(rwd.amount, rwd.type))
                    })
                    ad.show(activity)
                    return@runBackgroundTask
                } else if (ad is CrackleRtbInterstitialAd && ad.isReady()) {
                    ad.setListener(object : CrackleRtbInterstitialAdListener {
                        override fun onAdDismissed() {
                            crackleAdListener.onAdDismissed()
                            // Dismissal first, then a default reward, in the same order as in
                            // showRewardedAd.
                            crackleUserRewardListener.onUserRewarded(tech.jalvalor.core_sdk.CrackleReward())
                        }

                        override fun onAdDisplayed() = crackleAdListener.onAdDisplayed()
                        override fun onAdClicked() = crackleAdListener.onAdClicked()
                        override fun onAdFailedToDisplay(errMsg: String) {
                            crackleAdListener.onAdFailedToShow(internalErrorMsg)
                            AdMediationManager.logSspException(
                                "onAdFailedToDisplayInterstitialInRewardedInt=$errMsg", "ssp=s10&sv=2.2.13&av=1.2.0.0"
                            )
                        }

                        override fun onAdLoadFailed(error: AdError) = Unit
                        override fun onAdLoadSucceeded(ad: AdDataFullScreen) = Unit
                        override fun onAdImpression() = onImpression()
                    })
                    ad.show(activity)
                    return@runBackgroundTask
                } else {
                    AdMediationManager.logSspException("ad=$ad", "ssp=s10&sv=2.2.13&av=1.2.0.0")
                }
            } catch (e: Throwable) {
                AdMediationManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.13&av=1.2.0.0")
            }
            // Shared failure exit for every path that does not return after show.
            crackleAdListener.onAdFailedToShow(internalErrorMsg)
        }
    }

    /**
     * Maps one format to the SDK sizes to request, in order. The else branch gives the same pair
     * as the first branch, so an unlisted format asks for BANNER and 300x50.
     */
    private fun toCrackleRtbAdSize(adFormat: AdFormat): List<AdSize> = when (adFormat) {
        is AdFormat.B, is AdFormat.U,
        is AdFormat.AB, is AdFormat.AU -> listOf(
            AdSize.BANNER, AdSize.CUSTOM(300, 50)
        )

        is AdFormat.LB, is AdFormat.LU -> listOf(
            AdSize.LARGE, AdSize.BANNER, AdSize.CUSTOM(300, 100), AdSize.CUSTOM(300, 50)
        )

        AdFormat.RB, AdFormat.RU -> listOf(
            AdSize.RECTANGLE, AdSize.CUSTOM(300, 100), AdSize.CUSTOM(300, 50)
        )

        AdFormat.LeB, AdFormat.LeU -> listOf(
            AdSize.LEADERBOARD
        )

        else -> listOf(AdSize.BANNER, AdSize.CUSTOM(300, 50))
    }

    /**
     * Runs on the main thread because it creates a view. The banner is never attached here: on
     * success the view is queued in a one-item list for later display.
     */
    private fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onImpression: () -> Unit,
        onRevenue: (Double?) -> Unit,
        floor: Double,
        priority: Int,
        auxName: String,
        adId: String
    ) {
        MainThreadRunner.runOnMainThread {
            try {
                // Held in a var captured by the listener, so the suffix added on success is the
                // same id that onAdImpression later removes.
                var adIdFinal = adId
                CrackleRtbBannerView(context).apply {
                    this.adUnit = if (adUnitId.startsWith(DEFAULT_BANNER)) {
                        "${DEFAULT_BANNER}_${context.packageName}"
                    } else {
                        adUnitId
                    }
                    // Sizes for every requested format are concatenated without removing
                    // duplicates: [LB, B] gives LARGE, BANNER, 300x100, 300x50, BANNER, 300x50.
                    setAdSizes(adFormat.map { toCrackleRtbAdSize(it) }.flatten())
                    setFloorPrice(floor)
                    setListener(object : CrackleRtbBannerViewListener {
                        override fun onAdLoadFailed(error: AdError) {
                            // The view is destroyed before the caller learns of the failure, so it
                            // cannot be reused after a failed load.
                            destroy()
                            crackleAdViewAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
                        }

                        override fun onAdLoadSucceeded(adData: AdData, bid: String) {
                            // Each success appends an underscore and the current millisecond time,
                            // so "banner1" becomes "banner1_<millis>"; a second success on the
                            // same view appends again, giving "banner1_<m1>_<m2>".
                            adIdFinal += "_${System.currentTimeMillis()}"
                            (this@apply.parent as? ViewGroup)?.removeAllViews()
                            CrackleAd(adData.cpm, adData.width, adData.height).let {
                                AdMediationManager.addAdToQueue(
                                    context.applicationContext, getName(), adFormat[0], listOf(this@apply),
                                    priority.takeIf { it > 0 } ?: 55, auxName, it, adIdFinal
                                )
                                onRevenue(adData.cpm / 1000.0)
                                crackleAdViewAdListener.onAdLoaded(adData.cpm)
                            }
                        }

                        override fun onAdClicked() {
                            crackleAdViewAdListener.onAdClicked()
                        }

                        override fun onAdDisplayed() = Unit
                        override fun onAdFailedToDisplay() = Unit
                        override fun onAdImpression() {
                            // Clears the queue entry for the id set by the latest success before
                            // forwarding the impression.
                            AdMediationManager.removeImpressedAd(adIdFinal)
                            onImpression()
                        }
                    })
                    // loadAndShowAd starts the request; its outcome arrives through the listener
                    // set above.
                    loadAndShowAd()
                }
            } catch (e: Throwable) {
                // Only exceptions thrown while building or starting the banner reach here;
                // SDK-reported failures go through onAdLoadFailed.
                AdMediationManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.13&av=1.2.0.0")
                crackleAdViewAdListener.onAdFailedToLoad(internalErrorMsg)
            }
        }
    }
}
