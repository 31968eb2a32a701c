package tech.jalvalor.core_sdk.ads

import android.content.Context

import androidx.annotation.Keep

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
import app.ads.ErrorLogger
import app.ads.NoFillChecker

import java.util.concurrent.atomic.AtomicBoolean

import ads.loader.AdLoaderEngine
import ads.loader.SspPriorityComparator

import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.BidLossReason
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Loads native ads and, when a banner callback is set, banner ads for an ad unit.
 *
 * Create via [Builder]:
 * ```
 * val loader = CrackleAdLoader.Builder(context, adUnitId)
 *     .forNativeAd { nativeAd -> /* show native ad */ }
 *     .forCrackleAdView({ adView -> /* add to layout */ }, AdSize.BANNER)
 *     .withCrackleListener(listener)
 *     .build()
 * loader.loadAd()
 * ```
 */
class CrackleAdLoader(
    private val context: Context,
    private val adRequests: ArrayList<AdFormat>,
    private val adUnitId: String,
    private val nativeCallback: ((CrackleNativeAd) -> Unit)?,
    private val adViewCallback: ((CrackleAdView) -> Unit)?,
    private val listener: CrackleAdViewAdListener?
) {
    /**
     * A value of 0.0 means no bid price is set, which turns on the SSP floor in loads.
     */
    private var bidPrice = 0.0
    private var loadedAd: CachedAd? = null
    private val destroyed = AtomicBoolean(false)
    private var adView: CrackleAdView? = null

    private fun releaseCurrentAd() {
        try {
            loadedAd?.let { ad ->
                // Unexpired ads of other types go back to the cache instead of being destroyed
                if (ad.adUnitInfo.adType != 0 &&
                    ad.adUnitInfo.adType != 1 &&
                    ad.adRequestId.isNotEmpty() &&
                    ad.expiryTime > System.currentTimeMillis()
                ) {
                    val pending = AdCache.pendingAds.firstOrNull { it.adRequestId == ad.adRequestId }
                    if (pending != null) {
                        AdCache.pendingAds.remove(pending)
                        AdCache.cachedAds.add(pending)
                        if (AdCache.cachedAds.size > 1) {
                            AdCache.cachedAds.sortWith(EcpmComparator())
                        }
                        // The cache now owns the ad, so the method returns without destroying it.
                        loadedAd = null
                        adView = null
                        return
                    }
                }
                // A native ad is destroyed through the SSP found by its sspName, and nothing is
                // destroyed if no SSP matches. Any other ad is released through the adView this
                // loader created, or through a bare view when none was made yet.
                if (ad.ad is CrackleNativeAd) {
                    val ssp = AdCache.sspByName[ad.ssp]
                    ssp?.destroyNativeAd(ad.ad as CrackleNativeAd)
                } else {
                    (adView ?: CrackleAdView(context).also { it.ad = ad }).releaseAd()
                }
            }
            loadedAd = null
            adView = null
        } catch (t: Throwable) {
            ErrorLogger.report(t.stackTraceToString(), "DESTROY_AD_LOADER_EXCEPTION")
        }
    }

    /**
     * Destroys the loaded ad and releases its resources.
     * After calling this method, the ad loader instance is no longer usable.
     */
    @Keep
    fun destroy() {
        // getAndSet makes sure the release runs once, even though sendLossNotice also calls
        // destroy.
        if (destroyed.getAndSet(true)) return
        releaseCurrentAd()
        bidPrice = 0.0
    }

    internal fun loadNativeAd(
        cb: (CrackleNativeAd) -> Unit,
        adUnit: AdUnitInfo,
        uuid: String
    ) {
        // This check also ends pending retries after destroy.
        if (destroyed.get()) return
        try {
            val cachedAd = AdKeyBuilder.getAdFromCache(adUnit, bidPrice)
            val floorPrice = if (AdCache.config.isBidFloorEnabled) {
                // The SSP floor applies only to bidding units with no bid price set. For example,
                // a floor of 2.0 with a discount of 0.25 gives 1.5, and a cached ad must then have
                // an eCpm above 1.5. With no matching SSP the floor is 0.0, and an eCpm of 0.0
                // still fails the strict comparison.
                if (adUnit.isBidding && bidPrice == 0.0) {
                    val sspFloor = AdCache.mediationConfig.floorSettings.sspFloors
                        .firstOrNull { it.sspName == adUnit.id }?.floorPrice ?: 0.0
                    sspFloor * (1 - adUnit.discount)
                } else 0.0
            } else 0.0
            if (cachedAd != null && floorPrice < cachedAd.crackleAd.eCpm) {
                // Stops before any state changes when tryMarkAdReturned reports true for this
                // request id, so the current ad is not released and no callback fires.
                if (AdReturnTracker.tryMarkAdReturned(uuid)) return
                releaseCurrentAd()
                loadedAd = cachedAd
                AdCache.cachedAds.remove(cachedAd)
                // This mirrors the check in releaseCurrentAd. Only ads parked in pendingAds can
                // return to the cache when the loader lets them go.
                if (cachedAd.adUnitInfo.adType != 0 &&
                    cachedAd.adUnitInfo.adType != 1 &&
                    cachedAd.adRequestId.isNotEmpty()
                ) {
                    AdCache.pendingAds.add(cachedAd)
                }
                AdEventReporter.recordAdShown(cachedAd.adUnitInfo.frequencyCap, cachedAd.adUnitInfo.adUnitId)
                // Callbacks run on the main thread. The listener gets the adjusted eCpm only when
                // bid pricing is enabled, and 0.0 otherwise.
                MainThreadRunner.runOnMainThread {
                    listener?.onAdLoaded(
                        if (AdCache.config.ecpmReportingEnabled) {
                            BidPricing.adjustedEcpm(cachedAd, bidPrice)
                        } else 0.0
                    )
                    if (loadedAd === cachedAd) cb.invoke(cachedAd.ad as CrackleNativeAd)
                }
                if (AdCache.shouldCacheAd(adUnit)) {
                    // The refill uses a fresh timestamp id and no callback, so it only tops up the
                    // cache and never answers this request.
                    AdLoaderEngine.loadAdUnit(context, adUnit, NoFillChecker.newRequestId(), listener, bidPrice)
                }
            } else {
                if (NoFillChecker.trackAdRequest(uuid)) {
                    if (AdReturnTracker.tryMarkAdReturned(uuid)) return
                    MainThreadRunner.runOnMainThread {
                        listener?.onAdFailedToLoad(AdErrors.noFill)
                    }
                } else {
                    // The retry re-enters with the same uuid, so the no-fill check and the return
                    // marker apply to the same request. It ends on a cache hit above the floor, on
                    // no fill, or after destroy.
                    AdLoaderEngine.loadAdUnit(context, adUnit, uuid, listener, bidPrice, true, {
                        loadNativeAd(cb, adUnit, uuid)
                    })
                }
            }
        } catch (t: Throwable) {
            ErrorLogger.report(t.stackTraceToString(), "LOAD_NATIVE_AD_EXCEPTION")
        }
    }

    internal fun loadUnifiedAd(
        cb: (CrackleNativeAd) -> Unit,
        adViewCb: (CrackleAdView) -> Unit,
        adUnit: AdUnitInfo,
        uuid: String
    ) {
        if (destroyed.get()) return
        try {
            val cachedAd = AdKeyBuilder.getBannerAdFromCache(adUnit, bidPrice, AdFormat.U())
            val floorPrice = if (AdCache.config.isBidFloorEnabled) {
                if (adUnit.isBidding && bidPrice == 0.0) {
                    val sspFloor = AdCache.mediationConfig.floorSettings.sspFloors
                        .firstOrNull { it.sspName == adUnit.id }?.floorPrice ?: 0.0
                    sspFloor * (1 - adUnit.discount)
                } else 0.0
            } else 0.0
            if (cachedAd != null && floorPrice < cachedAd.crackleAd.eCpm) {
                if (AdReturnTracker.tryMarkAdReturned(uuid)) return
                releaseCurrentAd()
                loadedAd = cachedAd
                AdCache.cachedAds.remove(cachedAd)
                if (cachedAd.adUnitInfo.adType != 0 &&
                    cachedAd.adUnitInfo.adType != 1 &&
                    cachedAd.adRequestId.isNotEmpty()
                ) {
                    AdCache.pendingAds.add(cachedAd)
                }
                AdEventReporter.recordAdShown(cachedAd.adUnitInfo.frequencyCap, cachedAd.adUnitInfo.adUnitId)
                MainThreadRunner.runOnMainThread {
                    listener?.onAdLoaded(
                        if (AdCache.config.ecpmReportingEnabled) {
                            BidPricing.adjustedEcpm(cachedAd, bidPrice)
                        } else 0.0
                    )
                    // A unified load can still return a native ad. A banner is wrapped in a new
                    // CrackleAdView, which is kept so releaseCurrentAd can release it.
                    // An ad let go before this block ran (destroy or a newer load) is not delivered.
                    if (loadedAd !== cachedAd) return@runOnMainThread
                    if (cachedAd.ad is CrackleNativeAd) {
                        cb.invoke(cachedAd.ad)
                    } else {
                        val view = CrackleAdView(context)
                        view.ad = cachedAd
                        view.addAdView(cachedAd)
                        adViewCb.invoke(view)
                        adView = view
                    }
                }
                if (AdCache.shouldCacheAd(adUnit)) {
                    AdLoaderEngine.loadAd(context, adRequests, adUnit, NoFillChecker.newRequestId(), listener, bidPrice)
                }
            } else {
                if (NoFillChecker.trackAdRequest(uuid)) {
                    if (AdReturnTracker.tryMarkAdReturned(uuid)) return
                    MainThreadRunner.runOnMainThread {
                        listener?.onAdFailedToLoad(AdErrors.noFill)
                    }
                } else {
                    // The retry keeps the same uuid, as in loadNativeAd, so the no-fill check and
                    // the return marker apply to the one request.
                    AdLoaderEngine.loadAd(context, adRequests, adUnit, uuid, listener, bidPrice, true, {
                        loadUnifiedAd(cb, adViewCb, adUnit, uuid)
                    })
                }
            }
        } catch (t: Throwable) {
            ErrorLogger.report(t.stackTraceToString(), "LOAD_UNIFIED_AD_EXCEPTION")
        }
    }

    /**
     * Starts loading an ad. Does nothing after [destroy].
     */
    @Keep
    fun loadAd() {
        if (destroyed.get()) return
        // The floor is always read under the U format name, the same key sfp writes, whatever
        // sizes were requested. A price below the floor reports no fill without making a request.
        if (BidFloorStore.hasRate(AdFormat.U().name, bidPrice)) {
            MainThreadRunner.runOnMainThread {
                listener?.onAdFailedToLoad(AdErrors.noFill)
            }
            return
        }
        try {
            // Builder.build rejects a missing native callback. Without one, loadAd does nothing.
            if (nativeCallback != null) {
                if (adViewCallback != null) {
                    // Builder only sets adViewCallback after at least one size is added, so the
                    // list is non-empty here. Its first entry follows the SSP priority sort.
                    val format = adRequests[0]
                    val loadUnified: (AdUnitInfo) -> Unit = {
                        loadUnifiedAd(nativeCallback, adViewCallback, it, NoFillChecker.newRequestId())
                    }
                    // The request is tracked after the load has started. Any result callbacks are
                    // posted to the main thread.
                    val adUnit = AdCache.findAdUnitInfo(format, adUnitId)
                    loadUnified(adUnit)
                    AdEventTracker.trackRequest(adUnit.adUnitId)
                    return
                }
                val loadNative: (AdUnitInfo) -> Unit = {
                    loadNativeAd(nativeCallback, it, NoFillChecker.newRequestId())
                }
                val adUnit = AdCache.findAdUnitInfo(AdFormat.N, adUnitId)
                loadNative(adUnit)
                AdEventTracker.trackRequest(adUnit.adUnitId)
            }
        } catch (t: Throwable) {
            ErrorLogger.report(t.stackTraceToString(), "LOAD_AD_LOADER_EXCEPTION")
        }
    }

    /**
     * Stores the bid price, raised by 0.01, for later loads and notices.
     *
     * @param price The bid price
     */
    @Keep
    fun sendBidPrice(price: Double) {
        // For example, 1.25 is stored as 1.26. The value is replaced, not accumulated, and sfp
        // overwrites it without the 0.01.
        bidPrice = price + 0.01
    }

    /**
     * Sends a loss notice with [BidLossReason.LostToHigherBid] and no external price,
     * then destroys the loader.
     */
    @Keep
    fun sendLossNotice() {
        sendLossNotice(BidLossReason.LostToHigherBid, 0.0)
    }

    /**
     * Sends a win notice for the loaded ad.
     */
    @Keep
    fun sendWinNotice() {
        BidNotifier.sendWinNotice(adRequests.getOrElse(0) { AdFormat.N }, adUnitId, bidPrice, loadedAd)
    }

    /**
     * Sets the floor price for the ad and uses it as the bid price.
     *
     * @param floorPrice The minimum price to accept for the ad.
     */
    @Keep
    fun sfp(floorPrice: Double) {
        BidFloorStore.addRate(AdFormat.U().name, floorPrice)
        // The floor is used as is, and the latest call to sfp or sendBidPrice decides bidPrice.
        bidPrice = floorPrice
    }

    /**
     * Sends a loss notice with an external price.
     *
     * @param externalPrice The external price for loss notice reporting
     */
    @Keep
    fun sendLossNotice(externalPrice: Double) {
        sendLossNotice(BidLossReason.LostToHigherBid, externalPrice)
    }

    /**
     * Sends a loss notice with a reason only.
     *
     * @param bidLossReason The reason why the bid was lost
     */
    @Keep
    fun sendLossNotice(bidLossReason: BidLossReason) {
        sendLossNotice(bidLossReason, 0.0)
    }

    /**
     * Sends a loss notice with reason and external price.
     * Releases the ad if it is missing or expired, then destroys the loader.
     *
     * @param bidLossReason The reason why the bid was lost
     * @param externalPrice The external price for reporting (0.0 if not used)
     */
    @Keep
    fun sendLossNotice(bidLossReason: BidLossReason, externalPrice: Double) {
        // Releases the ad when no ad is loaded or it has expired, because a null loadedAd makes
        // the expression null, which is not false. Only an unexpired ad is passed on to
        // notifyLoss.
        if (loadedAd?.expiryTime?.let { it <= System.currentTimeMillis() } != false) {
            releaseCurrentAd()
            loadedAd = null
        }
        BidNotifier.sendLossNotice(adRequests.getOrElse(0) { AdFormat.N }, adUnitId, externalPrice, loadedAd)
        loadedAd = null
        destroy()
    }

    class Builder {
        private val context: Context
        private val adUnitId: String
        private val adSizes: ArrayList<AdFormat>
        private var nativeCallback: ((CrackleNativeAd) -> Unit)? = null
        private var adViewCallback: ((CrackleAdView) -> Unit)? = null
        private var listener: CrackleAdViewAdListener? = null

        @Keep
        @JvmOverloads
        // Java Interop
        constructor(context: Context, adUnitId: String = "") {
            this.context = context
            this.adUnitId = adUnitId
            this.adSizes = ArrayList()
        }

        /**
         * Configures the Builder to load banner ads.
         *
         * @param adViewCb Callback to handle the loaded [CrackleAdView]
         * @param adSizes Vararg of ad sizes to request
         * @return This builder for chaining
         * @throws IllegalArgumentException if no ad size is given
         */
        @Keep
        fun forCrackleAdView(
            adViewCb: (CrackleAdView) -> Unit,
            vararg adSizes: AdSize
        ): Builder {
            if (adSizes.isEmpty()) {
                throw IllegalArgumentException(context.resources.getString(R.string.banner_ad_size_txt))
            }
            adViewCallback = adViewCb
            // The mapped formats are sorted with this list, and loadAd uses the first entry.
            val sspPriorityList = listOf(
                AdFormat.LeU.name,
                AdFormat.AU(0, "").name,
                AdFormat.CU(0, 0).name
            )
            // Sizes are appended, so repeated calls build up the list. Each call sorts only its
            // own batch.
            this.adSizes.addAll(
                adSizes.map {
                    when (it) {
                        AdSize.BANNER -> AdFormat.U()
                        is AdSize.BANNER.CollapsibleBanner -> AdFormat.U(it.position)
                        AdSize.LARGE -> AdFormat.LU()
                        is AdSize.LARGE.CollapsibleLargeBanner -> AdFormat.LU(it.position)
                        AdSize.RECTANGLE -> AdFormat.RU
                        AdSize.LEADERBOARD -> AdFormat.LeU
                        is AdSize.InlineAdaptive -> AdFormat.AB(
                            it.width,
                            "inline"
                        )
                        is AdSize.AnchoredAdaptive -> AdFormat.AB(
                            it.width,
                            "anchored"
                        )
                        is AdSize.AnchoredAdaptive.CollapsibleAdaptive -> AdFormat.AB(
                            it.width,
                            it.position
                        )
                        is AdSize.CUSTOM -> if (it.width == 320 && it.height == 50) {
                            AdFormat.U()
                        } else if (it.width == 320 && (it.height == 90 || it.height == 100)) {
                            AdFormat.LU()
                        } else if (it.width == 300 && it.height == 250) {
                            AdFormat.RU
                        } else if (it.width == 728 && it.height == 90) {
                            AdFormat.LeU
                        } else {
                            AdFormat.CU(it.width, it.height)
                        }
                    }
                }.sortedWith(SspPriorityComparator(sspPriorityList))
            )
            return this
        }

        /**
         * Configures the Builder to load native ads.
         *
         * @param nativeCb Callback to handle the loaded native ad
         * @return This builder for chaining
         */
        @Keep
        fun forNativeAd(
            nativeCb: (CrackleNativeAd) -> Unit
        ): Builder {
            nativeCallback = nativeCb
            return this
        }

        /**
         * Sets a listener to receive ad load callbacks.
         *
         * @param listener Listener for ad load events
         * @return This builder for chaining
         */
        @Keep
        fun withCrackleListener(listener: CrackleAdViewAdListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Builds and returns a configured [CrackleAdLoader].
         * Initializes the CrackleSdk.
         *
         * @return Configured CrackleAdLoader instance
         * @throws IllegalArgumentException if no native ad callback is set
         */
        @Keep
        fun build(): CrackleAdLoader {
            // The SDK is initialized before validation, so a build that throws has still started
            // initialization.
            CrackleSdk.initialize(context) {}
            if (nativeCallback == null) {
                throw IllegalArgumentException(context.resources.getString(R.string.native_ad_error_txt))
            }
            return CrackleAdLoader(
                context,
                adSizes,
                adUnitId,
                nativeCallback,
                adViewCallback,
                listener
            )
        }
    }

    companion object {
        internal val loaderHelper = AdLoaderEngine()
        internal val isInitialized = AtomicBoolean(false)
        internal val isReady = AtomicBoolean(false)
    }
}
