/*
 * Hosts one mediated banner slot. Callers set sizes, ad unit and listener. loadAd then picks the
 * ad unit config for the first size, and requestAd either shows a cached ad whose eCpm beats the
 * floor or passes the request to the shared MediationLoaderEngine. handleAdLoaded runs on the main
 * thread: it releases the old ad, makes the new one current, and either tells the listener (first
 * load) or puts the new view into the slot that held the old one. getView detaches the network's
 * view, adds attribution and schedules a refresh that calls loadAd again. releaseCurrentAd returns
 * an unexpired pending ad to AdCache or destroys it, and destroy clears all state once.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import ads.loader.AdLoadCallback
import ads.loader.AdSizeOrderComparator
import ads.loader.MediationLoaderEngine
import ads.loader.MediationAdViewDestroyAction
import app.ads.AdAttributionHelper
import app.ads.AdCache
import app.ads.AdEventReporter
import app.ads.AdReturnTracker
import app.ads.ActivityAdViewRegistry
import app.ads.BidFloorStore
import app.ads.BidNotifier
import app.ads.BidPricing
import app.ads.CachedAd
import app.ads.EcpmComparator
import app.ads.ErrorLogger as ErrorReporter
import app.ads.AdEventTracker
import app.ads.AdKeyBuilder
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.BidLossReason
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Banner ad view that wraps mediation SDK banner ads with automatic refresh
 * and attribution support.
 */
class CrackleMediationAdView @Keep constructor(
    private val context: Context
) {

    /**
     * Holds the loader engine that every instance shares, plus static helpers that take the
     * instance explicitly.
     */
    companion object {
        internal val adLoader = MediationLoaderEngine()
        internal val sdkInitialized = AtomicBoolean(false)

        /**
         * requestAd posts this through MainThreadRunner, because it detaches and adds views.
         */
        @JvmStatic
        private fun handleAdLoaded(instance: CrackleMediationAdView, ad: CachedAd) {
            // The slot the host shows the previous ad in: a refresh the host is not told of shows
            // its ad there.
            val slot = instance.adView?.parent as? ViewGroup
            // Release the previously-displayed ad and register the new one
            instance.releaseCurrentAd()
            instance.currentAd = ad
            // Removes the ad from the shared cache, so it is held only as this view's current ad.
            AdCache.cachedAds.remove(ad)

            // Ads of other source types with a response id are tracked as pending while shown
            val needsAttribution =
                ad.adUnitInfo.auctionType != 0 && ad.adUnitInfo.auctionType != 1 &&
                ad.adRequestId.isNotEmpty()
            if (needsAttribution) AdCache.pendingAds.add(ad)

            if (instance.adSizes.isNotEmpty()) {
                AdEventReporter.recordAdShown(ad.adUnitInfo.frequencyCap, ad.adUnitInfo.adUnitId)
            }
            // getAndSet(false) lets only the first call take the listener path. Later calls, such
            // as refreshes, add the new view to slot themselves. The eCPM passed is 0.0 when ecpm
            // reporting is off. If slot is null, the new ad becomes current but is not shown.
            if (instance.isFirstLoad.getAndSet(false) || AdMediationManager.configJson.isEmpty()) {
                instance.listener?.onAdLoaded(
                    if (!AdCache.config.ecpmReportingEnabled) 0.0
                    else BidPricing.adjustedEcpm(ad, instance.bidPrice)
                )
            } else slot?.addView(instance.getView())
        }

        @JvmStatic
        private fun onSdkInitialized() {
        }

        @JvmStatic
        private fun refreshAd(instance: CrackleMediationAdView) {
            instance.loadAd()
        }

        @JvmStatic
        private fun performDestroy(instance: CrackleMediationAdView) {
            // getAndSet makes teardown idempotent, so a second posted call returns here.
            if (instance.isDestroyed.getAndSet(true)) return
            instance.cancelRefresh()
            ActivityAdViewRegistry.removeView(instance)
            instance.releaseCurrentAd()
            instance.listener = null
            instance.refreshTask = null
            // With adSizes empty, scheduleRefresh returns early, and any later adSizes[0] lookup
            // in the notice methods throws.
            instance.adSizes.clear()
            instance.adUnitId = ""
            instance.bidPrice = 0.0
        }
    }

    private var listener: CrackleAdViewAdListener? = null
    private var refreshTask: ScheduledFuture<*>? = null
    /**
     * The ad this banner shows. Its ad field is a list: getView displays the first element, and
     * destroyBannerAd gets the last.
     */
    private var currentAd: CachedAd? = null
    /**
     * Set by sendBidPrice (plus 0.01) or sfp. A nonzero value turns off the bidData floor in
     * requestAd and is sent to the loader as bidFloor.
     */
    private var bidPrice = 0.0
    /**
     * The view last returned by getView, or its empty fallback. Its parent is the slot where
     * handleAdLoaded shows the next ad.
     */
    private var adView: ViewGroup? = null
    /**
     * Formats in the order setAdSizes sorted them; index 0 selects the ad unit config.
     */
    internal val adSizes = ArrayList<AdFormat>()
    internal var adUnitId = ""
    private val isFirstLoad = AtomicBoolean(true)
    private val isDestroyed = AtomicBoolean(false)

    /**
     * Runs before a new ad becomes current and on destroy. It empties currentAd either by
     * returning the ad to the cache or by destroying it.
     */
    private fun releaseCurrentAd() {
        try {
            currentAd?.let { ad ->
                // Unexpired pending ads with a response id go back to the cache instead of being destroyed
                val returnToQueue = ad.adUnitInfo.auctionType != 0 &&
                    ad.adUnitInfo.auctionType != 1 &&
                    ad.adRequestId.isNotEmpty() &&
                    ad.expiryTime > System.currentTimeMillis()

                if (returnToQueue) {
                    // Only a pending entry with the same request id is moved back. Without one,
                    // the ad falls through and is destroyed.
                    val existing = AdCache.pendingAds.find { it.adRequestId == ad.adRequestId }
                    if (existing != null) {
                        AdCache.pendingAds.remove(existing)
                        AdCache.cachedAds.add(existing)
                        // Re-sorts with EcpmComparator after the add; a single entry needs no
                        // sort.
                        if (AdCache.cachedAds.size > 1)
                            AdCache.cachedAds.sortWith(EcpmComparator())
                        currentAd = null
                        adView = null
                        // Returns without destroying the ad, so the cache can serve it again.
                        return
                    }
                }

                // Destroy and discard
                val ssp = AdCache.sspByName[ad.ssp]
                // Detaches the wrapper from the host layout before emptying it.
                val parent = adView?.parent as? ViewGroup
                parent?.removeView(adView)
                adView?.removeAllViews()
                when (val raw = ad.ad) {
                    is List<*> -> raw.lastOrNull()?.let {
                        // If the ssp name is not in sspByName, ssp is null and the destroy call is
                        // skipped.
                        ssp?.destroyBannerAd(it)
                        adView?.let { view -> AdAttributionHelper.removeAdAttribution(view) }
                    }
                }
                adView = null
            }
            currentAd = null
        } catch (e: Throwable) {
            ErrorReporter.report(
                e.stackTraceToString(),
                "DESTROY_AD_VIEW_EXCEPTION"
            )
        }
    }

    /**
     * Chooses between a cached ad and a network load for one request id. Any Throwable is reported
     * as LOAD_AD_VIEW_EXCEPTION.
     */
    internal fun requestAd(requestId: String, adUnitInfo: AdUnitInfo) {
        if (isDestroyed.get()) return
        try {
            val cached = AdKeyBuilder.getBannerAdFromCache(adUnitInfo, bidPrice, AdFormat.B())
            // The floor comes from bidData only when bid floors are on, the unit bids and no bid
            // price is set. For example, price 2.0 with biddingDiscount 0.1 gives 2.0 × 0.9 = 1.8.
            // Otherwise the floor is 0.0, and a missing entry also gives 0.0.
            val effectiveBid = if (!AdCache.config.bidFloorEnabled || !adUnitInfo.bidding
                || bidPrice != 0.0) 0.0
            else {
                val matched = AdCache.mediationConfig.bidData.entries.find {
                    it.adUnitId == adUnitInfo.adUnitId
                }
                (matched?.price ?: 0.0) * (1 - adUnitInfo.biddingDiscount)
            }

            // A cached ad is used only when its eCpm is strictly above the floor. A floor of 1.8
            // against a cached 1.8 goes to the network instead.
            if (cached != null && effectiveBid < cached.crackleAd.eCpm) {
                // When tryMarkAdReturned reports true for this request id, nothing is shown or
                // loaded.
                if (AdReturnTracker.tryMarkAdReturned(requestId)) return
                MainThreadRunner.runOnMainThread { handleAdLoaded(this, cached) }
                // After showing the cached ad, another load runs under a fresh request id and
                // without a completion callback, when shouldCacheAd allows it.
                if (AdCache.shouldCacheAd(adUnitInfo)) {
                    adLoader.loadAd(
                        context = context,
                        adFormat = adSizes.toList(),
                        adUnitInfo = adUnitInfo,
                        adRequestId = NoFillChecker.newRequestId(),
                        listener = listener,
                        bidFloor = bidPrice
                    )
                }
                return
            }

            // A true result from trackAdRequest ends the request with no fill. The listener hears
            // of it only if the request was not already marked returned.
            if (NoFillChecker.trackAdRequest(requestId)) {
                if (!AdReturnTracker.tryMarkAdReturned(requestId))
                    listener?.onAdFailedToLoad(AdErrors.noFill)
                return
            }

            adLoader.loadAd(
                context = context,
                adFormat = adSizes.toList(),
                adUnitInfo = adUnitInfo,
                adRequestId = requestId,
                listener = listener,
                bidFloor = bidPrice,
                closePrevRequest = true,
                // A copy: the loader clears its flag when a sequence ends, before the ad it then
                // hands over reaches handleAdLoaded, which must still see the first load.
                isFirstAdRequest = AtomicBoolean(isFirstLoad.get()),
                onAdLoadCompleted = AdLoadCallback(this, adUnitInfo, requestId),
                refreshAd = MediationAdViewDestroyAction(this)
            )
        } catch (e: Throwable) {
            ErrorReporter.report(
                e.stackTraceToString(),
                "LOAD_AD_VIEW_EXCEPTION"
            )
        }
    }

    @Keep
    fun destroy() {
        // Posts teardown to the main thread, so state is cleared after this returns.
        MainThreadRunner.runOnMainThread { performDestroy(this) }
    }

    internal fun cancelRefresh() {
        try {
            // cancel(false) lets a refresh already running finish; only a pending one is dropped.
            refreshTask?.cancel(false)
        } catch (e: Throwable) {
            ErrorReporter.report(
                e.stackTraceToString(),
                "PAUSE_REFRESH_AD_EXCEPTION"
            )
        }
    }

    @Keep
    fun getView(): View {
        try {
            // Only a ViewGroup in the first slot of the ad list counts as the view.
            val raw = (currentAd?.ad as? List<*>)?.firstOrNull() as? ViewGroup
            if (raw != null) {
                val parent = raw.parent as? ViewGroup
                // Android lets a view have only one parent, so the view is detached from any
                // earlier host before the caller adds it.
                parent?.removeView(raw)
                if (AdCache.config.attributionEnabled) {
                    val ssp = AdCache.sspByName[currentAd?.ssp]
                    if (ssp?.isAdAttributionEnabled() == true) {
                        // Attribution needs both the global config switch and the SSP's own flag.
                        AdAttributionHelper.addAdAttribution(context, raw, currentAd?.ssp ?: "")
                    }
                }
            } else {
                ErrorReporter.report(
                    "Returned empty view in mediation. " +
                        "ad = $currentAd, " +
                        "ad?.ad = ${currentAd?.ad}, " +
                        "ad?.ssp = ${currentAd?.ssp}, " +
                        "ad?.ad as? List<*> = ${currentAd?.ad as? List<*>}, " +
                        "firstOrNull() = ${(currentAd?.ad as? List<*>)?.firstOrNull()}, " +
                        "firstOrNull() is ViewGroup = ${(currentAd?.ad as? List<*>)?.firstOrNull() is ViewGroup}, " +
                        "isAdDestroyed = $isDestroyed, ",
                    "GET_VIEW_EXCEPTION"
                )
                // With no usable view, an empty FrameLayout stands in. It still becomes adView and
                // schedules a refresh, so the next ad can take its slot.
                val fallback = FrameLayout(context)
                scheduleRefresh()
                adView = fallback
                return fallback
            }
            scheduleRefresh()
            adView = raw
            return raw
        } catch (e: Throwable) {
            ErrorReporter.report(
                e.stackTraceToString(),
                "ADD_AD_VIEW_EXCEPTION"
            )
            // This fallback is not stored as adView and schedules no refresh.
            return FrameLayout(context)
        }
    }

    /**
     * Runs each time getView hands out a view, replacing any pending refresh.
     */
    internal fun scheduleRefresh() {
        try {
            // No refresh is scheduled without sizes or while ActivityAdViewRegistry holds this
            // view.
            if (adSizes.isEmpty() || ActivityAdViewRegistry.containsView(this)) return
            val config = AdCache.findAdUnitInfo(adSizes[0], adUnitId)
            // A refreshInterval of 0 turns refresh off.
            if (config.refreshInterval == 0) return
            cancelRefresh()
            // The interval is in seconds: 30 gives 30000 ms.
            val delayMs = config.refreshInterval * 1000L
            // The task runs on MainThreadRunner.scheduler and calls loadAd, which leads back to
            // requestAd.
            refreshTask = MainThreadRunner.scheduler.schedule(
                Runnable { refreshAd(this) },
                delayMs, TimeUnit.MILLISECONDS
            )
        } catch (e: Throwable) {
            ErrorReporter.report(
                e.stackTraceToString(),
                "AD_VIEW_REFRESH_AD_EXCEPTION"
            )
        }
    }

    @Keep
    fun loadAd() {
        // Initializes the SDK on every call; a destroyed view stops right after that.
        CrackleSdk.initialize(context) { onSdkInitialized() }
        if (isDestroyed.get()) return

        val bannerFormat = AdFormat.B()

        // When BidFloorStore.hasRate reports true for the banner format name and bidPrice, the
        // load fails at once with noFill (see sfp).
        if (BidFloorStore.hasRate(bannerFormat.name, bidPrice)) {
            listener?.onAdFailedToLoad(AdErrors.noFill)
            return
        }

        // Throws IllegalArgumentException with the size text resource if setAdSizes was not called
        // first.
        require(adSizes.isNotEmpty()) {
            context.resources.getString(R.string.banner_ad_size_txt)
        }

        ActivityAdViewRegistry.addView(this)
        val cfg = AdCache.findAdUnitInfo(adSizes[0], adUnitId)
        // Each call gets a new request id from NoFillChecker.
        requestAd(NoFillChecker.newRequestId(), cfg)
        AdEventTracker.trackRequest(cfg.adUnitId)
    }

    @Keep
    fun sendBidPrice(price: Double) {
        // One cent is added: a price of 1.50 gives a bidPrice of 1.51.
        bidPrice = price + 0.01
    }

    @Keep
    fun sendLossNotice() {
        sendLossNotice(BidLossReason.LostToHigherBid, 0.0)
    }

    @Keep
    fun sendWinNotice() {
        // adSizes[0] throws when no sizes were set or after destroy cleared them.
        BidNotifier.sendWinNotice(adSizes[0], adUnitId, bidPrice, currentAd)
    }

    @Keep
    fun setAdSizes(vararg adSizes: AdSize) {
        // The names AdSizeOrderComparator ranks by. The sort covers only the sizes passed in this
        // call, which are appended after any earlier ones.
        val order = listOf(
            AdFormat.LeB.name,
            AdFormat.AB(0, "").name,
            AdFormat.CB(0, 0).name
        )
        this.adSizes.addAll(
            adSizes.map { size ->
                when (size) {
                    AdSize.BANNER -> AdFormat.B()
                    is AdSize.BANNER.CollapsibleBanner ->
                        AdFormat.B(size.position)
                    AdSize.LARGE -> AdFormat.LB()
                    is AdSize.LARGE.CollapsibleLargeBanner ->
                        AdFormat.LB(size.position)
                    AdSize.RECTANGLE -> AdFormat.RB
                    AdSize.LEADERBOARD -> AdFormat.LeB
                    is AdSize.InlineAdaptive ->
                        AdFormat.AB(size.width, "inline")
                    is AdSize.AnchoredAdaptive ->
                        AdFormat.AB(size.width, "anchored")
                    is AdSize.AnchoredAdaptive.CollapsibleAdaptive ->
                        AdFormat.AB(size.width, size.position)
                    is AdSize.CUSTOM -> when {
                        // Custom sizes that match a standard one map to it: 320x50 is B, 320x90 or
                        // 320x100 is LB, 300x250 is RB, and 728x90 is LeB. Any other size, such as
                        // 468x60, becomes CB(468, 60).
                        size.width == 320 && size.height == 50 ->
                            AdFormat.B()
                        size.width == 320 &&
                            (size.height == 90 ||
                                size.height == 100) ->
                            AdFormat.LB()
                        size.width == 300 && size.height == 250 ->
                            AdFormat.RB
                        size.width == 728 && size.height == 90 ->
                            AdFormat.LeB
                        else -> AdFormat.CB(size.width, size.height)
                    }
                }
            }.sortedWith(AdSizeOrderComparator(order))
        )
    }

    @Keep
    fun setAdUnit(adUnitId: String) {
        // Read together with adSizes[0] to look up the ad unit config. Destroy resets it to empty.
        this.adUnitId = adUnitId
    }

    @Keep
    fun setListener(crackleAdViewAdListener: CrackleAdViewAdListener) {
        this.listener = crackleAdViewAdListener
    }

    @Keep
    fun sfp(price: Double) {
        // Stores the price under the banner format, which a later loadAd checks through hasRate.
        // The price becomes bidPrice without the cent that sendBidPrice adds.
        BidFloorStore.addRate(AdFormat.B().name, price)
        bidPrice = price
    }

    @Keep
    fun sendLossNotice(price: Double) {
        sendLossNotice(BidLossReason.LostToHigherBid, price)
    }

    @Keep
    fun sendLossNotice(bidLossReason: BidLossReason) {
        sendLossNotice(bidLossReason, 0.0)
    }

    @Keep
    fun sendLossNotice(bidLossReason: BidLossReason, price: Double) {
        val ad = currentAd
        // A missing or expired ad (expiryTime at or before now) is released first, so the notice
        // then carries null.
        if (ad == null || ad.expiryTime <= System.currentTimeMillis()) {
            releaseCurrentAd()
            currentAd = null
        }
        BidNotifier.sendLossNotice(adSizes[0], adUnitId, price, currentAd)
        // After the notice, the view is torn down: destroy posts performDestroy, and later loadAd
        // calls return early.
        currentAd = null
        destroy()
    }
}
