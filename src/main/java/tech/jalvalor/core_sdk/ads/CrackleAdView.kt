/*
 * A banner FrameLayout that chooses an ad for its unit, either from the shared AdCache when the
 * cached ad's eCPM beats a floor or through AdLoader2. It shows the chosen ad centred, tells the
 * listener, and schedules a timed reload that calls loadAd again. setAdSizes and setAdUnit must
 * run before loadAd, because loadAd and the bid notices read adFormats[0]. The main path is
 * loadAd, then loadWithUnit, then handleLoadedAd, which calls addAdView and scheduleRefresh. Ads
 * move between AdCache.cachedAds and AdCache.pendingAds as they are shown and released. destroy
 * marks the view destroyed once and clears its state, and after that loadAd and loadWithUnit
 * return early.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import ads.loader.AdLoader2
import ads.loader.AdViewLoadAction2
import ads.loader.RetryCallback
import ads.loader.SizeOrderComparator
import app.ads.ActivityAdViewRegistry
import app.ads.AdAttributionHelper
import app.ads.AdCache
import app.ads.AdEventReporter
import app.ads.AdEventTracker
import app.ads.AdKeyBuilder
import app.ads.AdReturnTracker
import app.ads.BidFloorStore
import app.ads.BidNotifier
import app.ads.BidPricing
import app.ads.CachedAd
import app.ads.EcpmComparator
import app.ads.ErrorLogger as ErrorReporter
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.BidLossReason
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Banner ad view that shows ads from the configured SSPs, with caching,
 * floor prices and automatic refresh.
 */
class CrackleAdView : FrameLayout {

    /**
     * Every constructor calls initSdk, so each new view instance calls CrackleSdk.initialize with
     * its own context.
     */
    @Keep
    public constructor(context: Context, ) : super(context) {
        initSdk()
    }

    @Keep
    public constructor(context: Context, attrs: AttributeSet) :
            super(context, attrs) {
        initSdk()
    }

    @Keep
    public constructor(
        context: Context,
        attrs: AttributeSet, i: Int
    ) : super(context, attrs, i) {
        initSdk()
    }

    /**
     * Gets onAdLoaded and onAdFailedToLoad; destroyInstance sets it to null, so later callbacks go
     * nowhere through the safe calls.
     */
    private var listener: CrackleAdViewAdListener? = null
    /**
     * The pending timed reload; scheduleRefresh sets it and cancelRefresh cancels it.
     */
    private  var refreshTask: ScheduledFuture<*>? = null
    /**
     * The ad now on screen; handleLoadedAd sets it, and releaseAd and the loss notices clear it.
     */
    internal  var ad: CachedAd? = null
    /**
     * 0.0 means no outside price, and only then does loadWithUnit apply the configured floor; sfp
     * stores the price as given, while sendBidPrice adds 0.01.
     */
    private  var bidPrice: Double = 0.0
    /**
     * setAdSizes fills and sorts this list; only element 0 is used to look up the unit and to send
     * bid notices.
     */
    internal  val adFormats = ArrayList<AdFormat>()
    internal  var adUnitId: String = ""
    /**
     * Stays true until the first handleLoadedAd; the same AtomicBoolean is passed to AdLoader2 as
     * isFirstAdRequest.
     */
    private  val firstLoad = AtomicBoolean(true)
    /**
     * Set once by destroyInstance; getAndSet makes sure teardown runs at most once.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * A pending ad is reused only if its auctionType is neither 0 nor 1, its request id is set and
     * it has not expired. In that case it goes back to the cache and is not destroyed at the SSP.
     * Any other ad is handed to its SSP for destruction, and all throwables are reported and
     * swallowed.
     */
    public fun releaseAd() {
        try {
            ad?.let { ad ->
                // A still valid ad goes back from the pending pool into the cache
                if (ad.adUnitInfo.auctionType != 0 && ad.adUnitInfo.auctionType != 1
                    && ad.adRequestId.isNotEmpty() && ad.expiryTime > System.currentTimeMillis()
                ) {
                    // Pending ads are matched by request id only; if none matches, the ad goes
                    // down the destroy path below.
                    val pending = AdCache.pendingAds.firstOrNull { it.adRequestId == ad.adRequestId }
                    if (pending != null) {
                        AdCache.pendingAds.remove(pending)
                        AdCache.cachedAds.add(pending)
                        // Re-sorts with EcpmComparator only when there are at least two entries.
                        if (AdCache.cachedAds.size > 1) AdCache.cachedAds.sortWith(EcpmComparator())
                        this.ad = null
                        removeAllViews()
                        return
                    }
                }
                // If the SSP name is unknown, destroyBannerAd is skipped but attribution is still
                // removed; if ad.ad is not a non-empty List, neither step runs.
                val ssp = AdCache.sspByName[ad.ssp]
                (ad.ad as? List<*>)?.lastOrNull()?.let {
                    ssp?.destroyBannerAd(it)
                    AdAttributionHelper.removeAdAttribution(this)
                }
            }
            ad = null
            removeAllViews()
        } catch (t: Throwable) {
            ErrorReporter.report(
                t.stackTraceToString(),
                "DESTROY_AD_VIEW_EXCEPTION"
            )
        }
    }

    /**
     * The first list element is the view to show. A ViewGroup is first detached from any earlier
     * parent, because Android does not let a view have two parents.
     */
    public fun addAdView(cacheAd: CachedAd) {
        try {
            removeAllViews()
            val view = (cacheAd.ad as? List<*>)?.firstOrNull()
            val viewToBeAdded = if (view is ViewGroup) {
                (view.parent as? ViewGroup)?.removeView(view)
                // An attribution badge is added only when both the global config and the ad's SSP
                // allow it.
                if (AdCache.config.attributionEnabled) {
                    AdCache.sspByName[cacheAd.ssp]?.let {
                        if (it.isAdAttributionEnabled()) {
                            AdAttributionHelper.addAdAttribution(context, this, cacheAd.ssp)
                        }
                    }
                }
                // Keeps this view's existing FrameLayout.LayoutParams, or makes wrap_content ones,
                // and sets centre gravity.
                layoutParams = ((layoutParams as? FrameLayout.LayoutParams)
                    ?: FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )).apply {
                    gravity = Gravity.CENTER
                }
                view
            } else {
                // The diagnostic text is built from the view's current ad field, and an empty
                // FrameLayout is added in place of the ad.
                ErrorReporter.report(
                    "Returned empty view " +
                            "ad = ${ad?.toString()}, " +
                            "ad?.ad = ${ad?.ad?.toString()}, " +
                            "ad?.ssp = ${ad?.ssp}, " +
                            "ad?.ad as? List<*> = ${ad?.ad as? List<*>}, " +
                            "firstOrNull() = ${(ad?.ad as? List<*>)?.firstOrNull()}, " +
                            "firstOrNull() is ViewGroup = ${(ad?.ad as? List<*>)?.firstOrNull() is ViewGroup}, " +
                            "isAdDestroyed = ${destroyed}, ",
                    "GET_VIEW_EXCEPTION"
                )
                FrameLayout(context)
            }
            addView(viewToBeAdded)
        } catch (t: Throwable) {
            ErrorReporter.report(
                t.stackTraceToString(),
                "ADD_AD_VIEW_EXCEPTION"
            )
        }
    }

    /**
     * Nothing runs after destroy, and any throwable is reported without notifying the listener.
     */
    public fun loadWithUnit(adRequestId: String, adUnitInfo: AdUnitInfo) {
        if (destroyed.get()) return
        try {
            val cachedAd = AdKeyBuilder.getBannerAdFromCache(adUnitInfo, bidPrice, AdFormat.B())
            // Floor the cached ad has to beat, reduced by the unit's configured share
            val floorPrice =
                if (AdCache.config.floorCheckEnabled && adUnitInfo.floorEnabled && bidPrice == 0.0) (AdCache.mediationConfig.settings.adUnits.firstOrNull { it.adUnitId == adUnitInfo.adUnitId }?.ecpm
                    ?: 0.0) * (1 - adUnitInfo.floorReduction) else 0.0

            if (cachedAd != null && floorPrice < cachedAd.crackleAd.eCpm) {
                // When tryMarkAdReturned returns true for this request id, the method stops
                // without showing the cached ad.
                if (AdReturnTracker.tryMarkAdReturned(adRequestId)) return
                // handleLoadedAd changes views, so it is posted to the main thread.
                MainThreadRunner.runOnMainThread { handleLoadedAd(cachedAd) }
                // After serving from the cache, a new request with a fresh request id may refill
                // the cache; it passes no completion action or retry callback.
                if (AdCache.shouldCacheAd(adUnitInfo)) {
                    AdLoader2.requestAd(
                        context = context,
                        adFormat = adFormats.toList(),
                        adUnitInfo = adUnitInfo,
                        adRequestId = NoFillChecker.newRequestId(),
                        crackleAdViewAdListener = listener,
                        price = bidPrice
                    )
                }
            } else {
                // When NoFillChecker.trackAdRequest returns true, the listener gets a no-fill on
                // the main thread instead of a network request going out.
                if (NoFillChecker.trackAdRequest(adRequestId)) {
                    if (AdReturnTracker.tryMarkAdReturned(adRequestId)) return
                    MainThreadRunner.runOnMainThread { notifyNoFill() }
                    return
                }
                // A network request marked fromAutoRefresh. AdViewLoadAction2 gets this view, the
                // unit and the request id to finish the load, and RetryCallback gets this view.
                AdLoader2.requestAd(
                    context = context,
                    adFormat = adFormats.toList(),
                    adUnitInfo = adUnitInfo,
                    adRequestId = adRequestId,
                    crackleAdViewAdListener = listener,
                    price = bidPrice,
                    fromAutoRefresh = true,
                    isFirstAdRequest = firstLoad,
                    onAdLoadCompleted = AdViewLoadAction2(
                        this,
                        adUnitInfo,
                        adRequestId
                    ),
                    refreshAd = RetryCallback(this)
                )
            }
        } catch (t: Throwable) {
            ErrorReporter.report(
                t.stackTraceToString(),
                "LOAD_AD_VIEW_EXCEPTION"
            )
        }
    }

    /**
     * releaseAd runs first, so the earlier ad returns to the cache or is destroyed before the
     * field is replaced.
     */
    private fun handleLoadedAd(cachedAd: CachedAd) {
        releaseAd()
        ad = cachedAd
        // Removing the ad from cachedAds stops it being served twice.
        AdCache.cachedAds.remove(cachedAd)
        // This test is the same one releaseAd uses, so only ads tracked here can later go back to
        // the cache.
        if (cachedAd.adUnitInfo.auctionType != 0 && cachedAd.adUnitInfo.auctionType != 1
            && cachedAd.adRequestId.isNotEmpty()) {
            AdCache.pendingAds.add(cachedAd)
        }
        AdEventReporter.recordAdShown(cachedAd.adUnitInfo.frequencyCap, cachedAd.adUnitInfo.adUnitId)
        addAdView(cachedAd)
        scheduleRefresh()
        // Only the first load, or any load without mediation config, is reported
        if ((firstLoad.getAndSet(false)) || AdMediationManager.configJson.isEmpty()) {
            // The reported value is BidPricing.adjustedEcpm when eCPM reporting is on, and 0.0
            // otherwise.
            listener?.onAdLoaded(if (AdCache.config.ecpmReportingEnabled) BidPricing.adjustedEcpm(cachedAd, bidPrice) else 0.0)
        }
    }

    /**
     * loadAd uses this when BidFloorStore already has the current bid price; it sends the same
     * AdErrors.noFill as notifyNoFill.
     */
    private fun notifyLoadFailed() {
        listener?.onAdFailedToLoad(AdErrors.noFill)
    }

    private fun notifyNoFill() {
        listener?.onAdFailedToLoad(AdErrors.noFill)
    }

    private fun reloadAd() = loadAd()

    // === Public API ===

    @Keep
    public fun setAdSizes(vararg adSizes: AdSize) {
        // CUSTOM sizes with standard sizes become standard formats: 320x50 to B, 320x90 or 320x100
        // to LB, 300x250 to RB and 728x90 to LeB. Any other size, such as 468x60, becomes CB(468,
        // 60).
        val bannerFormatOrder = listOf<String>(AdFormat.LeB.name,
            AdFormat.AB(0, "").name, AdFormat.CB(0, 0).name)
        // addAll appends, so repeated calls pile up and each batch is sorted only within itself;
        // the sort decides which format becomes adFormats[0].
        adFormats.addAll((adSizes.map {
            when (it) {
                AdSize.BANNER -> AdFormat.B()
                is AdSize.BANNER.CollapsibleBanner -> AdFormat.B(it.position)
                AdSize.LARGE -> AdFormat.LB()
                is AdSize.LARGE.CollapsibleLargeBanner -> AdFormat.LB(it.position)
                AdSize.RECTANGLE -> AdFormat.RB
                AdSize.LEADERBOARD -> AdFormat.LeB
                is AdSize.InlineAdaptive -> AdFormat.AB(
                    width = it.width, type = "inline"
                )
                is AdSize.AnchoredAdaptive -> AdFormat.AB(
                    width = it.width, type = "anchored"
                )
                is AdSize.AnchoredAdaptive.CollapsibleAdaptive -> AdFormat.AB(
                    width = it.width, type = "anchored", position = it.position
                )
                is AdSize.CUSTOM -> when {
                    it.width == 320 && it.height == 50 -> AdFormat.B()
                    it.width == 320 && (it.height == 90 || it.height == 100) -> AdFormat.LB()
                    it.width == 300 && it.height == 250 -> AdFormat.RB
                    it.width == 728 && it.height == 90 -> AdFormat.LeB
                    else -> AdFormat.CB(
                        width = it.width,
                        height = it.height
                    )
                }
            }
        }.sortedWith(SizeOrderComparator(bannerFormatOrder))))
    }

    @Keep
    public fun setAdUnit(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    @Keep
    public fun setListener(crackleAdViewAdListener: CrackleAdViewAdListener) {
        this.listener = crackleAdViewAdListener
    }

    @Keep
    public fun sfp(bidPrice: Double) {
        // Records the price under the banner format name, and loadAd later checks it with
        // BidFloorStore.hasRate.
        BidFloorStore.addRate(AdFormat.B().name, bidPrice)
        this.bidPrice = bidPrice
    }

    @Keep
    public fun loadAd() {
        // First it checks for destroy, then the floor store, then that sizes are set. require
        // throws IllegalArgumentException with the string resource when no sizes are set.
        if (destroyed.get()) return
        if (BidFloorStore.hasRate(AdFormat.B().name, this.bidPrice)) {
            MainThreadRunner.runOnMainThread { notifyLoadFailed() }
            return
        }
        require(adFormats.isNotEmpty()) { resources.getString(R.string.banner_ad_size_txt) }
        // scheduleRefresh returns early whenever ActivityAdViewRegistry.containsView reports this
        // view.
        ActivityAdViewRegistry.addView(this)
        val adUnitInfo = AdCache.findAdUnitInfo(adFormats[0], adUnitId)
        // Each call uses a fresh request id; the request is tracked only after loadWithUnit
        // returns.
        loadWithUnit(NoFillChecker.newRequestId(), adUnitInfo)
        AdEventTracker.trackRequest(adUnitInfo.adUnitId)
    }

    @Keep
    public fun sendBidPrice(newBidPrice: Double) {
        // Example: a price of 1.25 is stored as 1.26; the value goes to loadWithUnit,
        // sendWinNotice and BidFloorStore.hasRate.
        bidPrice = newBidPrice + 0.01
    }

    @Keep
    public fun sendLossNotice() {
        sendLossNotice(BidLossReason.LostToHigherBid, 0.0)
    }

    @Keep
    public fun sendLossNotice(price: Double) {
        sendLossNotice(BidLossReason.LostToHigherBid, price)
    }

    @Keep
    public fun sendLossNotice(bidLossReason: BidLossReason) {
        sendLossNotice(bidLossReason, 0.0)
    }

    @Keep
    public fun sendLossNotice(bidLossReason: BidLossReason, price: Double) {
        // A missing or expired ad is released first, so the notice then carries a null ad. Every
        // loss notice ends with destroy, and adFormats must not be empty.
        if (ad == null || ad!!.expiryTime <= System.currentTimeMillis()) {
            releaseAd()
            ad = null
        }
        val adInfo = ad
        BidNotifier.sendLossNotice(adFormats[0], adUnitId, price, adInfo)
        ad = null
        destroy()
    }

    @Keep
    public fun sendWinNotice() {
        // Sends the stored bidPrice, which includes the 0.01 added by sendBidPrice.
        BidNotifier.sendWinNotice(adFormats[0], adUnitId, bidPrice, ad)
    }

    @Keep
    public fun destroy() {
        // Teardown is posted to the main thread, so the view is still live when this call returns.
        MainThreadRunner.runOnMainThread { destroyInstance(this@CrackleAdView) }
    }

    /**
     * The callback handed to CrackleSdk is onSdkInitialized, whose body is empty.
     */
    public fun initSdk() {
        CrackleSdk
            .initialize(context, ::onSdkInitialized)
    }

    private fun onSdkInitialized() {
    }

    public fun cancelRefresh() {
        try {
            // cancel(false) does not interrupt a reload that is already running.
            refreshTask?.cancel(false)
        } catch (t: Throwable) {
            ErrorReporter.report(
                t.stackTraceToString(),
                "PAUSE_REFRESH_AD_EXCEPTION"
            )
        }
    }

    public fun scheduleRefresh() {
        try {
            // Returns when no sizes are set or while the registry reports this view.
            if (adFormats.isEmpty() || ActivityAdViewRegistry.containsView(this)) return
            val adUnitInfo = AdCache.findAdUnitInfo(adFormats[0], adUnitId)
            // A refresh interval of 0 turns auto-refresh off
            if (adUnitInfo.refreshInterval == 0) return
            // Cancelling first leaves at most one reload pending from this view.
            cancelRefresh()
            // refreshInterval is multiplied by 1000 and scheduled as milliseconds, so 30 gives a
            // 30000 ms delay.
            val delaySeconds = adUnitInfo.refreshInterval * 1000L
            refreshTask = MainThreadRunner.scheduler.schedule(
                Runnable { reloadAd() },
                delaySeconds, TimeUnit.MILLISECONDS
            )
        } catch (t: Throwable) {
            ErrorReporter.report(
                t.stackTraceToString(),
                "AD_VIEW_REFRESH_AD_EXCEPTION"
            )
        }
    }

    companion object {
        val adLoader = AdLoader2()
        val sdkInitialized = AtomicBoolean(false)

        /**
         * Refresh is cancelled before the ad is released, and then listener, sizes, unit id and
         * price are reset so a destroyed view keeps no callbacks or bid state.
         */
        private fun destroyInstance(view: CrackleAdView) {
            if (view.destroyed.getAndSet(true)) return
            view.cancelRefresh()
            ActivityAdViewRegistry.removeView(view)
            view.releaseAd()
            view.listener = null
            view.refreshTask = null
            view.adFormats.clear()
            view.adUnitId = ""
            view.bidPrice = 0.0
        }
    }
}
