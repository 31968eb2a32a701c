/*
 * Loads, caches and shows interstitial ads for one ad unit, and runs the waterfall that picks
 * which SSP to ask. An instance keeps the loaded ad, a bid price and a listener, and passes the
 * actual loading and showing to FullScreenAdManager through reference and action objects that wrap
 * the instance. The companion's waterfall runs in this order: loadAdWithDefaults checks the
 * frequency cap; loadFromSspList filters and orders the SSPs, first fetching bids when concurrency
 * is 1; loadFromSsp and loadFromSspInstance ask one SSP, with createAdRequest arming a timeout.
 * Failures go through loadWithTierCheck or loadFromFallbackSsp into loadFromSsps, which tries SSP
 * "13" and then schedules a delayed retry. Each waterfall function catches Throwable, reports it
 * with its own step code and, when shouldNotifyFill is set, calls onAdLoadCompleted.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import ads.loader.InterstitialCacheAction
import ads.loader.InterstitialLoadAndCacheRef
import ads.loader.InterstitialLoadReference
import ads.loader.InterstitialShowAction
import app.ads.AdCache
import app.ads.AdEventTracker as AdEventRecorder
import app.ads.getFloorPriceAdUnit
import app.ads.getSspList
import app.ads.hasFloorPriceAdUnit
import app.ads.selectInHouseInfo
import app.ads.NoFillChecker
import app.ads.AdReturnTracker
import app.ads.BidNotifier
import app.ads.BidManager2 as BidRequester
import app.ads.ErrorLogger
import app.ads.BidFloorStore
import app.ads.FrequencyCap as FrequencyCapStore
import app.ads.FullScreenAdCache as FullScreenAdManager
import app.ads.AdEventReporter
import app.ads.clearBidIfSspMatches
import app.ads.isBidValid
import app.ads.CachedAd as LoadedAd
import app.ads.validOrNull
import app.ads.RequestCounter
import app.ads.SspFloorPrice as SspBid
import app.ads.BidPricing as SspSelector
import app.ads.AdCache as Utils
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.BidLossReason
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdConfig2 as CrackleInAppBid
import tech.jalvalor.core_sdk.core.SequenceOverrides as HeaderBid
import tech.jalvalor.core_sdk.core.AdMediationManager
import ads.loader.ReportEcpmAction
import ads.loader.ReportSspEventAction
import tech.jalvalor.core_sdk.core.MainThreadRunner as TaskRunner
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Public entry point for one interstitial ad unit. adUnitId may be null, and findAdUnitInfo then
 * receives null for AdFormat.I. The context is kept for the instance's lifetime and is reused by
 * loadAdForRequest.
 */
class CrackleInterstitialAd @Keep constructor(internal val context: Context, adUnitId: String?) {

    /**
     * Kotlin runs init blocks and property initializers in declaration order.
     * CrackleSdk.initialize is therefore called, with an empty callback, before adUnitInfo below
     * is resolved, and again on each construction.
     */
    init {
        CrackleSdk.initialize(context) {}
    }

    /**
     * A mutable copy of the constructor argument, so that releaseInstance can clear it. After
     * that, loadAd resolves the unit with a null id, and the notices send an empty id.
     */
    private var adUnitId: String? = adUnitId
    /**
     * Set only through setListener and cleared by releaseInstance. Every callback goes through a
     * null-safe call, so events raised while it is null are dropped.
     */
    internal var listener: CrackleAdListener? = null
    /**
     * Resolved once here with the constructor argument and again at every loadAd that gets past
     * its early returns. A load therefore uses the configuration current at load time.
     */
    internal var adUnitInfo: AdUnitInfo = Utils.findAdUnitInfo(AdFormat.I, adUnitId)
    /**
     * The ad this instance holds. Each public method that reads it first replaces it with
     * ad.validOrNull() and stores the result back.
     */
    internal var ad: LoadedAd? = null
    /**
     * The price used as the load floor and for cache lookups. sendBidPrice sets it to the given
     * bid plus 0.01, sfp sets it to the exact floor, and releaseInstance resets it to 0.0.
     */
    internal var bidPrice = 0.0

    /**
     * Creates an instance with no ad unit id, as onUrlReloaded does.
     */
    @Keep
    constructor(context: Context) : this(context, null)

    @Keep
    fun isReady(): Boolean {
        // Stores the result back, so calling isReady can itself clear an ad that validOrNull
        // rejects.
        ad = ad.validOrNull()

        // Readiness is decided by FullScreenAdManager from the held ad, the unit and bidPrice. A
        // null ad here does not by itself mean the answer is false.
        return FullScreenAdManager.hasCachedAd(ad, adUnitInfo, bidPrice)
    }

    @Keep
    fun loadAd() {
        // A still-held ad ends the call early. The listener gets onAdLoaded on the main thread,
        // with the ad's eCpm when config.reportEcpm is on and 0.0 otherwise, and no new request or
        // tracking happens.
        val restoredAd = ad.validOrNull()
        ad = restoredAd

        restoredAd?.let {
            TaskRunner.runOnMainThread {
                listener?.onAdLoaded(
                    if (Utils.config.reportEcpm) it.crackleAd.eCpm
                    else 0.0
                )
            }
            // A non-local return out of loadAd, which works because let is inline. Without it the
            // method would go on to start a second load for an ad it already holds.
            return
        }

        // When BidFloorStore.hasRate matches the format name and the current bidPrice, the load
        // fails at once with noFill and no request is sent. sfp registers the very value it
        // assigns to bidPrice, so a loadAd right after sfp(x) asks hasRate about x.
        if (BidFloorStore.hasRate(AdFormat.I.name, bidPrice)) {
            TaskRunner.runOnMainThread {
                listener?.onAdFailedToLoad(AdErrors.noFill)
            }
            return
        }

        // Re-resolved here so that a unit configured after construction is used. After
        // releaseInstance, adUnitId is null at this point.
        adUnitInfo = Utils.findAdUnitInfo(AdFormat.I, adUnitId)

        // The request id is the current time in milliseconds (one past the last id within a
        // millisecond), as a string.
        FullScreenAdManager.loadFullScreenAd(
            bidPrice,
            NoFillChecker.newRequestId(),
            InterstitialLoadAndCacheRef(this),
            InterstitialLoadReference(this),
            InterstitialCacheAction(this),
            adUnitInfo,
            listener
        )

        // Reached only when a load was actually started. Neither early return above records a
        // request.
        AdEventRecorder.trackAdRequest(
            adUnitInfo.adUnitId
        )
    }

    /**
     * Clears the per-instance state but keeps context and adUnitInfo. A later load needs a new
     * setListener call and runs with a null ad unit id.
     */
    @Keep
    fun releaseInstance() {
        adUnitId = null
        listener = null
        ad = null
        bidPrice = 0.0
    }

    // -------- Bidding sdk ---------

    @Keep
    fun sendBidPrice(bidPrice: Double) {
        // The price is stored one step above the bid, for example 1.50 becomes 1.51. The stored
        // value is the one sent by sendWinNotice and used as the load floor.
        this.bidPrice = bidPrice + 0.01
    }

    /**
     * Unlike sendLossNotice, this keeps the instance's state, so the held ad can still be shown
     * afterwards.
     */
    @Keep
    fun sendWinNotice() {
        // The win notice sends the stored price, which includes the 0.01 step, and an empty id
        // when none was given. An expired ad is dropped first.
        ad = ad.validOrNull()
        BidNotifier.sendWinNotice(
            AdFormat.I,
            adUnitId ?: "",
            bidPrice,
            ad
        )
    }

    /**
     * The overloads fill in LostToHigherBid and 0.0 for whatever the caller leaves out, and all of
     * them end in the two-argument version.
     */
    @Keep
    fun sendLossNotice() {
        sendLossNotice(BidLossReason.LostToHigherBid, 0.0)
    }

    @Keep
    fun sendLossNotice(bidPrice: Double) {
        sendLossNotice(BidLossReason.LostToHigherBid, bidPrice)
    }

    @Keep
    fun sendLossNotice(bidLossReason: BidLossReason) {
        sendLossNotice(bidLossReason, 0.0)
    }

    @Keep
    fun sendLossNotice(bidLossReason: BidLossReason, bidPrice: Double) {
        // In this overload, bidPrice is the parameter and not the field, so the loss notice
        // carries the caller's price and not the stored one.
        ad = ad.validOrNull()

        BidNotifier.sendLossNotice(
            AdFormat.I,
            adUnitId ?: "",
            bidPrice,
            ad
        )
        // A loss also releases the instance, so the held ad, listener, id and price are all
        // dropped after the notice has been sent.
        releaseInstance()
    }

    @Keep
    fun setListener(listener: CrackleAdListener) {
        this.listener = listener
    }

    /**
     * Registers the floor for the format name and makes it the instance's price without the 0.01
     * step. It replaces any price set by sendBidPrice, and the loadAd check on hasRate uses this
     * same value.
     */
    @Keep
    fun sfp(floorPrice: Double) {
        BidFloorStore.addRate(AdFormat.I.name, floorPrice)
        bidPrice = floorPrice
    }

    @Keep
    fun showAd(activity: Activity) {
        // Refreshes the held ad first, so an ad that validOrNull rejects is passed to the manager
        // as null.
        ad = ad.validOrNull()

        // The reference and show action wrap this instance, so whatever the manager does with the
        // ad after showing it works on this same object.
        FullScreenAdManager.showFullScreenAd(
            activity,
            ad,
            adUnitInfo,
            bidPrice,
            listener,
            InterstitialLoadAndCacheRef(this),
            InterstitialShowAction(activity, this)
        )
    }

    // A finished request reports no fill unless it got an ad; otherwise loading starts for it
    fun loadAdForRequest(adRequestId: String) {
        // If trackAdRequest returns false, the waterfall starts with shouldNotifyFill set to true.
        // Its completion callback repeats the full-screen load for the same request id and bid
        // price, so this instance's references pick up anything the waterfall cached.
        when {
            !NoFillChecker.trackAdRequest(adRequestId) -> {
                // The completion callback looks in the cache again (as the rewarded ad does): a
                // loaded ad is handed over there, else this method settles as no fill.
                Companion.loadAdWithDefaults(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    bidPrice,
                    true,
                    { FullScreenAdManager.loadFullScreenAd(bidPrice, adRequestId, InterstitialLoadAndCacheRef(this), InterstitialLoadReference(this), InterstitialCacheAction(this), adUnitInfo, listener) }
                )
            }
            // Reached only when trackAdRequest returns true. If tryMarkAdReturned succeeds, this
            // method does nothing more.
            AdReturnTracker.tryMarkAdReturned(adRequestId) -> {}
            else -> {
                // Reached when neither earlier branch applies. The listener is told noFill on the
                // main thread.
                TaskRunner.runOnMainThread { listener?.onAdFailedToLoad(AdErrors.noFill) }
            }
        }
    }

    companion object {
        /**
         * A single flag shared by every instance and every load. In this class it is only passed
         * to checkFrequencyCap.
         */
        private val loadInProgress = AtomicBoolean(false)

        /**
         * Counts every onUrlReloaded call, including those that hit the 30-second guard. Nothing
         * in this class resets it.
         */
        internal var adShowCount: Int = 0
        /**
         * Holds the launch runnable while an ad is being shown instead of it. The other branches
         * reset it to a no-op, and this class never runs it.
         */
        internal var reloadAction: Runnable = Runnable { }

        @Keep
        fun onUrlReloaded(activity: Activity, url: String, launchNewActivity: Runnable) {
            // The count goes up before the time check, so reloads inside the 30-second window
            // still count toward urlReloadThreshold.
            adShowCount++
            if (System.currentTimeMillis() - AdEventRecorder.lastShownTime.get() < 30000L) {
                launchNewActivity.run()
                return
            }
            // The URL is stored only after the time guard, so it records the reload that may lead
            // to an ad.
            Utils.contentUrl.set(url)
            reloadAction = launchNewActivity
            // A fresh instance without an ad unit id. It holds no ad of its own, so isReady
            // depends on what hasCachedAd finds for the unit at a price of 0.0.
            val interstitialAd = CrackleInterstitialAd(activity)
            when {
                // Below the threshold, the content opens directly. With a threshold of 3 and no
                // recent ad, the first two reloads (counts 1 and 2) skip the ad, and the third
                // goes on to the readiness check.
                adShowCount < Utils.config.urlReloadThreshold -> {
                    launchNewActivity.run()
                    reloadAction = Runnable { }
                }
                // The ad is shown and launchNewActivity is not run here. It stays in reloadAction
                // for whatever runs it after the ad.
                interstitialAd.isReady() -> {
                    interstitialAd.showAd(activity)
                }
                else -> {
                    // Nothing is ready, so a load starts for a later reload and the content opens
                    // at once. The instance has no listener, so this load reports to no one.
                    interstitialAd.loadAd()
                    launchNewActivity.run()
                    reloadAction = Runnable { }
                }
            }
        }

        /**
         * Starts the waterfall with defaults: a new request id, no listener, a floor of 0.0, no
         * fill notification and retry count 0. The delayed retry in loadFromSsps relies on these
         * defaults, so retries never call a completion callback.
         */
        internal fun loadAdWithDefaults(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = NoFillChecker.newRequestId(),
            listener: CrackleAdListener? = null,
            floorPrice: Double = 0.0,
            shouldNotifyFill: Boolean = false,
            onAdLoadCompleted: () -> Unit = {},
            retryCount: Int = 0
        ) {
            try {
                // The frequency cap decides: once a capped unit's interval has passed, the first
                // callback starts the waterfall at attempt 0, index 0; an uncapped unit goes through
                // the second, the tier check with the outer request id.
                AdEventReporter.checkFrequencyCap(
                    adUnitInfo,
                    null,
                    listener,
                    shouldNotifyFill,
                    loadInProgress,
                    {
                        // The capped unit's delayed reload: a new request id, no fill awaited, no bid.
                        val requestId = NoFillChecker.newRequestId(); val notifyFill = false
                        // The delayed path starts from an empty in-app bid and internalError as
                        // the error carried along.
                        val crackleInAppBid = CrackleInAppBid(); val adsError = AdErrors.internalError
                        loadFromSspList(
                            context,
                            adUnitInfo,
                            requestId,
                            listener,
                            floorPrice,
                            notifyFill,
                            onAdLoadCompleted,
                            0,
                            0,
                            crackleInAppBid,
                            false,
                            adsError,
                            retryCount
                        )
                    },
                    {
                        // The go-ahead starts the waterfall with the outer request id (as the
                        // other full-screen loaders do).
                        val crackleInAppBid = CrackleInAppBid()
                        loadFromSspList(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            floorPrice,
                            shouldNotifyFill,
                            onAdLoadCompleted,
                            0,
                            0,
                            crackleInAppBid,
                            false,
                            AdErrors.internalError,
                            retryCount
                        )
                    }
                )
                // This is recorded only if checkFrequencyCap returns without throwing.
                AdEventRecorder.trackLoadStart(adUnitInfo.adUnitId)
            } catch (e: Throwable) {
                // Step code "1". A throw here also skips trackLoadStart.
                ErrorLogger.report(e.stackTraceToString(), "CrackleInterstitialAd_static_Function", "1")
                // A caller waiting on fill, such as loadAdForRequest, still gets its completion
                // callback when the frequency-cap step throws.
                if (shouldNotifyFill) {
                    onAdLoadCompleted()
                }
            }
        }

        /**
         * Runs when an SSP times out while concurrency is 1 (scheduled by createAdRequest), or at
         * once when loadFromSsp skips an SSP. It decides where the waterfall goes after that SSP.
         */
        internal fun loadFromFallbackSsp(
            isAdStatusReturned: AtomicBoolean,
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            floorPrice: Double,
            shouldNotifyFill: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            totalSsp: Int,
            tierIndex: Int,
            crackleInAppBid: CrackleInAppBid,
            isQuickRetry: Boolean,
            sspSequence: String,
            retryCount: Int,
            headerBid: HeaderBid?
        ) {
            try {
                // Goes on only if no ad has been marked returned for the request and this call is
                // the first to flip the flag. The flag is also handed to the
                // InterstitialLoadListener from createAdRequest, and getAndSet lets this body run
                // at most once per flag. When loadFromSsp calls with a fresh flag, only the
                // AdReturnTracker check can stop it.
                if (!AdReturnTracker.isAdReturned(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
                    // There are three cases, tried in order. With fill wanted and a valid bid from
                    // a different SSP, that bidder is asked at once at its bid price. Otherwise,
                    // if SSPs remain, the list is walked again from the next index. Otherwise, on
                    // the last SSP, the bidder is asked if its bid is valid and comes from another
                    // SSP.
                    if (
                        shouldNotifyFill
                        && crackleInAppBid.isBidValid()
                        && crackleInAppBid.sspName != sspName
                    ) {
                        // If the bid's SSP name has no entry in sspByName, nothing is loaded and
                        // this path ends quietly.
                        Utils.sspByName[crackleInAppBid.sspName]?.let { ssp ->
                            ssp.loadFromSsp(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                floorPrice,
                                true,
                                onAdLoadCompleted,
                                index,
                                totalSsp,
                                tierIndex,
                                crackleInAppBid.price,
                                crackleInAppBid,
                                isQuickRetry,
                                sspSequence, retryCount, headerBid
                            )
                        }
                    } else if (index < totalSsp - 1) {
                        // Re-enters at index + 1 with attempt reset to 0. The bid is cleared if it
                        // came from the SSP that just failed. For example, with totalSsp 3, index
                        // 1 moves on to start index 2, while index 2 falls to the last-bidder
                        // case.
                        loadFromSspList(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            floorPrice,
                            shouldNotifyFill,
                            onAdLoadCompleted,
                            0,
                            index + 1,
                            crackleInAppBid.clearBidIfSspMatches(sspName),
                            isQuickRetry,
                            AdErrors.internalError,
                            retryCount
                        )
                    } else if (
                        crackleInAppBid.isBidValid()
                        && crackleInAppBid.sspName != sspName
                    ) {
                        Utils.sspByName[crackleInAppBid.sspName]?.let { ssp ->
                            ssp.loadFromSsp(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                floorPrice,
                                shouldNotifyFill,
                                onAdLoadCompleted,
                                index,
                                totalSsp,
                                tierIndex,
                                crackleInAppBid.price,
                                crackleInAppBid,
                                isQuickRetry,
                                sspSequence, retryCount, headerBid
                            )
                        }
                    }
                }
            } catch (e: Throwable) {
                // Step code "5". It settles a waiting caller so that a thrown fallback does not
                // leave it hanging.
                ErrorLogger.report(e.stackTraceToString(), "CrackleInterstitialAd_static_Function", "5")
                if (shouldNotifyFill) {
                    onAdLoadCompleted()
                }
            }
        }

        /**
         * Builds the usable SSP list for this pass and then chooses one of four paths: a bid
         * round, a batch of queued SSPs, the in-app bidder, or loadFromSsps. attempt limits
         * empty-list waits, startIndex marks progress through the sorted queue, and isQuickRetry
         * marks that the bid round is already done.
         */
        internal fun loadFromSspList(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            floorPrice: Double,
            shouldNotifyFill: Boolean,
            onAdLoadCompleted: () -> Unit,
            attempt: Int,
            startIndex: Int,
            crackleInAppBid: CrackleInAppBid,
            isQuickRetry: Boolean,
            adsError: AdsError,
            retryCount: Int
        ) {
            try {
                // SSP "13" serves header bids only and is not part of the waterfall
                val sspList =
                    Utils.sspByName
                        .entries
                        .filter {
                            // Keeps only SSPs named in the unit's settings, minus "13". The later
                            // filters then drop SSPs that support neither interstitials nor
                            // bidding.
                            adUnitInfo.sspSettings.sspNames.contains(it.key)
                                    && it.key != "13"
                        }
                        .filter { it.value.isInterstitialSupported || it.value.isBidSupported }
                        .filter {
                            // Each SSP must have an ad unit at the highest of three floors. For
                            // example, a request floor of 0.5, a bid of 1.2 and a unit floor of
                            // 0.8 give 1.2, so an ad unit is needed at 1.2.
                            adUnitInfo.hasFloorPriceAdUnit(
                                context,
                                it.key,
                                maxOf(
                                    floorPrice,
                                    crackleInAppBid.price,
                                    adUnitInfo.floorPrice
                                )
                            )
                        }
                        .filter {
                            // Frequency-capped SSPs are dropped per pass, so an SSP can come back
                            // on a later pass or retry.
                            !FrequencyCapStore.isFrequencyCapped(it.key, adUnitInfo)
                        }

                if (sspList.isNotEmpty()) {
                    // With concurrency 1, bids are requested first and only once. Both the error
                    // and the success callbacks re-enter with isQuickRetry set to true, which
                    // skips this block the next time.
                    if (adUnitInfo.concurrency == 1 && !isQuickRetry) {
                        val bidders = sspList
                            .filter { it.value.isBidSupported }.map { it.value }
                            .toMutableList()
                        if (bidders.isNotEmpty()) {
                            // The bid queue is sorted with an empty request id, while the
                            // waterfall queue below uses the real one.
                            val bidQueue = SspSelector.sortSspSelection(
                                bidders,
                                adUnitInfo,
                                "",
                                crackleInAppBid,
                                floorPrice
                            )
                            // On error, the old bid is kept and the error is carried along. On
                            // success, the returned bid replaces crackleInAppBid and raises the
                            // floor used by the filters above on the next pass.
                            BidRequester.requestBids(
                                context,
                                bidQueue,
                                adUnitInfo,
                                shouldNotifyFill,
                                { error: AdsError ->
                                    loadFromSspList(
                                        context,
                                        adUnitInfo,
                                        adRequestId,
                                        listener,
                                        floorPrice,
                                        shouldNotifyFill,
                                        onAdLoadCompleted,
                                        attempt,
                                        startIndex,
                                        crackleInAppBid,
                                        true,
                                        error,
                                        retryCount
                                    )
                                },
                                { bid: CrackleInAppBid ->
                                    loadFromSspList(
                                        context,
                                        adUnitInfo,
                                        adRequestId,
                                        listener,
                                        floorPrice,
                                        shouldNotifyFill,
                                        onAdLoadCompleted,
                                        attempt,
                                        startIndex,
                                        bid,
                                        true,
                                        adsError,
                                        retryCount
                                    )
                                })
                            // The rest of the pass waits for one of the bid callbacks, which calls
                            // this method again.
                            return
                        }
                    }

                    // With concurrency 1, the bidders were already covered by the bid round, so
                    // only non-bidding SSPs are queued. Otherwise every listed SSP is queued.
                    val sspSelectionQueue =
                        (
                            if (adUnitInfo.concurrency == 1)
                                sspList.filter { !it.value.isBidSupported }
                            else
                                sspList
                        ).map { it.value }.toMutableList()

                    // Despite its name, this is the sorted list of SspBid entries. Each entry
                    // pairs an SSP with the floor (fp) it is asked at, and startIndex indexes into
                    // it.
                    val nextIndex = SspSelector.sortSspSelection(
                        sspSelectionQueue,
                        adUnitInfo,
                        adRequestId,
                        crackleInAppBid,
                        floorPrice
                    )

                    // Builds the order string passed to each SSP load. With concurrency 1 it is
                    // the bid winner, then the queue, then the other bidders, joined with no
                    // separator; for example, bid from A, queue B and C, and bidder D give "ABCD".
                    // Otherwise it is just the queue's names.
                    val selectionTrace =
                        if (adUnitInfo.concurrency == 1) {
                            val otherBidders = sspList
                                .filter {
                                    it.value.isBidSupported
                                            && it.value.name != crackleInAppBid.sspName
                                }
                                .map { it.value }
                                .toMutableList()
                            buildString {
                                append(crackleInAppBid.sspName)
                                nextIndex.forEach { sspBid ->
                                    append(sspBid.ssp.name)
                                }
                                otherBidders.forEach { ssp ->
                                    append(ssp.name)
                                }
                            }
                        } else nextIndex.joinToString("") { sspBid ->
                            sspBid.ssp.name
                        }

                    // The in-app bidder counts as one more participant
                    val tierCount = nextIndex.size + (if (crackleInAppBid.sspName.length <= 0) 0 else 1)

                    // Requests go out in batches of concurrency starting at startIndex. Each
                    // request gets its own index i, the queue size and the tier count, so the
                    // failure path knows where to resume and how many responses to wait for.
                    if (startIndex < nextIndex.size) {
                        // With concurrency 2 and a queue of 3, start index 0 asks entries 0 and 1.
                        // Start index 2 asks entry 2, and getOrNull skips index 3.
                        for (i in startIndex until (adUnitInfo.concurrency + startIndex)) {
                            nextIndex.getOrNull(i)?.let {
                                // Each SSP is asked at the floor it was given by the sort, with no
                                // header bid.
                                it.ssp.loadFromSsp(
                                    context,
                                    adUnitInfo,
                                    adRequestId,
                                    listener,
                                    floorPrice,
                                    shouldNotifyFill,
                                    onAdLoadCompleted,
                                    i,
                                    nextIndex.size,
                                    tierCount,
                                    it.fp,
                                    crackleInAppBid,
                                    isQuickRetry,
                                    selectionTrace, retryCount, null
                                )
                            }
                        }
                        // The batch's responses, timeouts or skips drive the next step, so this
                        // pass must end here.
                        return
                    }

                    // The queue is used up, so the in-app bid is tried next. If the bidder did not
                    // survive the filters above, the pass falls through to loadFromSsps.
                    if (crackleInAppBid.isBidValid()) {
                        sspList.find { it.key == crackleInAppBid.sspName }?.value?.let {
                            it.loadFromSsp(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                floorPrice,
                                shouldNotifyFill,
                                onAdLoadCompleted,
                                startIndex,
                                nextIndex.size,
                                tierCount,
                                crackleInAppBid.price,
                                crackleInAppBid,
                                isQuickRetry,
                                selectionTrace, retryCount, null
                            )
                            // Returns from loadFromSspList, not just the let block, so
                            // loadFromSsps is not reached as well.
                            return
                        }
                    }

                    // Nothing left to ask in the list. The in-house and retry step runs with a
                    // floor of 0.0, an empty sequence and no header bid.
                    loadFromSsps(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        floorPrice,
                        shouldNotifyFill,
                        onAdLoadCompleted,
                        startIndex,
                        nextIndex.size,
                        tierCount,
                        0.0,
                        crackleInAppBid,
                        isQuickRetry,
                        "",
                        retryCount,
                        null
                    )
                } else {
                    // When no SSP passes the filters, the first pass (attempt 0) waits 200 ms and
                    // tries once more with attempt 1. The next empty pass goes to loadFromSsps.
                    // loadFromFallbackSsp resets attempt to 0, so each of its re-entries can wait
                    // once again.
                    if (attempt < 1) {
                        TaskRunner.runBackgroundTaskWithDelay(
                            {
                                loadFromSspList(
                                    context,
                                    adUnitInfo,
                                    adRequestId,
                                    listener,
                                    floorPrice,
                                    shouldNotifyFill,
                                    onAdLoadCompleted,
                                    attempt + 1,
                                    startIndex,
                                    crackleInAppBid,
                                    isQuickRetry,
                                    adsError,
                                    retryCount
                                )
                            },
                            200L
                        )
                    } else {
                        loadFromSsps(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            floorPrice,
                            shouldNotifyFill,
                            onAdLoadCompleted,
                            startIndex,
                            0,
                            0,
                            0.0,
                            crackleInAppBid,
                            isQuickRetry,
                            "",
                            retryCount,
                            null
                        )
                    }
                }
            } catch (e: Throwable) {
                // Step code "2". It settles a waiting caller if building or walking the list
                // throws.
                ErrorLogger.report(e.stackTraceToString(), "CrackleInterstitialAd_static_Function", "2")
                if (shouldNotifyFill) {
                    onAdLoadCompleted()
                }
            }
        }

        /**
         * The last step of a waterfall pass. It tries the in-house source through SSP "13", then
         * may schedule a retry, and finally settles a waiting caller.
         */
        internal fun loadFromSsps(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            floorPrice: Double,
            shouldNotifyFill: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            totalSsp: Int,
            tierIndex: Int,
            adRequestFloorPrice: Double,
            crackleInAppBid: CrackleInAppBid,
            isQuickRetry: Boolean,
            sspSequence: String,
            retryCount: Int,
            headerBid: HeaderBid?
        ) {
            try {
                // Only a pass without a header bid tries in-house. The in-house load passes its
                // result on as headerBid, so when it fails and comes back here it skips this block
                // instead of looping.
                if (headerBid == null) {
                    // The in-house pick uses the higher of the request floor and the unit floor.
                    // If there is no pick or no "13" entry, the pass goes on to the retry.
                    val adRequest = adUnitInfo.selectInHouseInfo(
                        maxOf(floorPrice, adUnitInfo.floorPrice)
                    )
                    if (adRequest != null) {
                        val category = Utils.sspByName["13"]
                        if (category != null) {
                            category.loadFromSsp(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                floorPrice,
                                shouldNotifyFill,
                                onAdLoadCompleted,
                                index,
                                totalSsp,
                                tierIndex,
                                adRequestFloorPrice,
                                crackleInAppBid,
                                isQuickRetry,
                                sspSequence,
                                retryCount, adRequest
                            )
                            // The in-house load now owns the rest of the pass, so the retry and
                            // the completion below wait until it fails or is skipped.
                            return
                        }
                    }
                }

                // Retries only units that shouldCacheAd accepts and only up to maxRetries. With
                // maxRetries 2, retry count 0 schedules retry 1, count 1 schedules retry 2, and
                // count 2 schedules nothing.
                if (
                    Utils.shouldCacheAd(adUnitInfo)
                    && retryCount < adUnitInfo.maxRetries
                ) {
                    // The delay is looked up for the number of the retry about to run, not for the
                    // one just finished.
                    val delay = AdMediationManager.getRetryDelay(retryCount + 1)
                    TaskRunner.runBackgroundTaskWithDelay(
                        {
                            // The retry keeps the request id, listener and floor, but by default
                            // does not notify fill and uses an empty completion. It also skips
                            // nothing: the frequency-cap check runs again.
                            loadAdWithDefaults(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                floorPrice,
                                retryCount = retryCount + 1
                            )
                        },
                        delay
                    )
                }

                // The completion runs whether or not a retry was scheduled, so a waiting caller
                // settles on this pass.
                if (shouldNotifyFill) {
                    onAdLoadCompleted()
                }
            } catch (e: Throwable) {
                // Step code "7".
                ErrorLogger.report(e.stackTraceToString(), "CrackleInterstitialAd_static_Function", "7")
                if (shouldNotifyFill) {
                    onAdLoadCompleted()
                }
            }
        }

        // Continues only once every request of the current step has responded
        internal fun loadWithTierCheck(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            floorPrice: Double,
            shouldNotifyFill: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            totalSsp: Int,
            tierIndex: Int,
            adRequestFloorPrice: Double,
            crackleInAppBid: CrackleInAppBid,
            isQuickRetry: Boolean,
            sspSequence: String,
            retryCount: Int,
            headerBid: HeaderBid?
        ) {
            try {
                // Counts failures per request id. The count is shared by every SSP of the current
                // batch, because they all report under the same id.
                RequestCounter.incrementErrorCount(adRequestId)
                // The number of failures that ends a step. With concurrency 1 it is the full tier
                // count. Otherwise it is capped by concurrency; for example, concurrency 3 and a
                // tier count of 5 need 3 failures.
                val realTier =
                    if (adUnitInfo.concurrency == 1)
                        tierIndex
                    else
                        minOf(tierIndex, adUnitInfo.concurrency)

                // Only the failure that makes the count equal to the target goes on, and the
                // counter is removed so the next step starts from zero. Earlier failures in the
                // same batch only add to the count.
                if (RequestCounter.getErrorCount(adRequestId) == realTier) {
                    RequestCounter.removeErrorCount(adRequestId)
                    loadFromSsps(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        floorPrice,
                        shouldNotifyFill,
                        onAdLoadCompleted,
                        index,
                        totalSsp,
                        tierIndex,
                        adRequestFloorPrice,
                        crackleInAppBid,
                        isQuickRetry,
                        sspSequence,
                        retryCount, headerBid
                    )
                }
            } catch (e: Throwable) {
                // Step code "6".
                ErrorLogger.report(e.stackTraceToString(), "CrackleInterstitialAd_static_Function", "6")
                if (shouldNotifyFill) {
                    onAdLoadCompleted()
                }
            }
        }

        /**
         * Builds the listener for one SSP request and, when a timeout is configured, arms a timer
         * that moves the waterfall on if no result arrives in time. The timer and the returned
         * listener share one flag.
         */
        internal fun createAdRequest(
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            floorPrice: Double,
            shouldNotifyFill: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            totalSsp: Int,
            tierIndex: Int,
            crackleInAppBid: CrackleInAppBid,
            isQuickRetry: Boolean,
            sspSequence: String,
            retryCount: Int,
            startTime: Long,
            headerBid: HeaderBid?,
            shouldTrackAdRequest: Boolean
        ): InterstitialLoadListener {
            // Created outside the try, so the returned listener gets a flag even if arming the
            // timer throws.
            val isAdStatusReturned = AtomicBoolean(false)
            try {
                val timeout = adUnitInfo.adTimeout
                // No timer for a zero timeout or for in-house (header bid) loads.
                // loadFromSspInstance passes true for shouldTrackAdRequest.
                if (timeout != 0L && headerBid == null && shouldTrackAdRequest) {
                    // With concurrency 1, every request gets its own timer. It runs the fallback
                    // choice for this SSP when the timeout ends.
                    if (adUnitInfo.concurrency == 1) {
                        TaskRunner.runBackgroundTaskWithDelay(
                            {
                                loadFromFallbackSsp(
                                    isAdStatusReturned,
                                    sspName,
                                    context,
                                    adUnitInfo,
                                    adRequestId,
                                    listener,
                                    floorPrice,
                                    shouldNotifyFill,
                                    onAdLoadCompleted,
                                    index,
                                    totalSsp,
                                    tierIndex,
                                    crackleInAppBid,
                                    isQuickRetry,
                                    sspSequence,
                                    retryCount, headerBid
                                )
                            },
                            timeout
                        )
                    } else if (index == 0) {
                        // With concurrency above 1, only the request with index 0 arms a timer.
                        // Batches starting past index 0 arm none here.
                        TaskRunner.runBackgroundTaskWithDelay(
                            {
                                // No result before the timeout: go on with the next step
                                if (!AdReturnTracker.isAdReturned(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
                                    // On timeout, the waterfall jumps straight to the in-house and
                                    // retry step, at a floor of 0.0.
                                    loadFromSsps(
                                        context,
                                        adUnitInfo,
                                        adRequestId,
                                        listener,
                                        floorPrice,
                                        shouldNotifyFill,
                                        onAdLoadCompleted,
                                        index,
                                        totalSsp,
                                        tierIndex,
                                        0.0,
                                        crackleInAppBid,
                                        isQuickRetry,
                                        sspSequence,
                                        retryCount, headerBid
                                    )
                                }
                            },
                            timeout
                        )
                    }
                }
            } catch (e: Throwable) {
                // Step code "4". Even after this report, the listener below is still built and
                // returned to the caller.
                ErrorLogger.report(e.stackTraceToString(), "CrackleInterstitialAd_static_Function", "4")
                if (shouldNotifyFill) {
                    onAdLoadCompleted()
                }
            }

            // The listener receives the whole request context, including the shared flag and start
            // time, so it can continue the waterfall itself.
            return InterstitialLoadListener(
                adRequestId,
                crackleInAppBid,
                sspName,
                shouldNotifyFill,
                onAdLoadCompleted,
                isAdStatusReturned,
                adUnitInfo,
                startTime,
                context,
                listener,
                floorPrice,
                index,
                totalSsp,
                tierIndex,
                isQuickRetry,
                sspSequence,
                retryCount, headerBid
            )
        }

        /**
         * Asks this SSP for one ad, or skips it. It requests a bid first when the SSP can bid and
         * concurrency is not 1, loads directly otherwise, and hands off to the failure path when
         * the SSP is not allowed or has no ad id.
         */
        fun SSP.loadFromSsp(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            floorPrice: Double,
            shouldNotifyFill: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            totalSsp: Int,
            tierIndex: Int,
            adRequestFloorPrice: Double,
            crackleInAppBid: CrackleInAppBid,
            isQuickRetry: Boolean,
            sspSequence: String,
            retryCount: Int,
            headerBid: HeaderBid?
        ) {
            try {
                // When this SSP won the in-app bid and concurrency is 1, the bid's label is used
                // as the ad id. Otherwise the unit's ad id for this SSP at the request floor is
                // used, and an empty result means there is nothing to load.
                val adEventId: String =
                    if (
                        crackleInAppBid.sspName == name
                        && adUnitInfo.concurrency == 1
                    ) {
                        crackleInAppBid.label
                    } else {
                        adUnitInfo.getFloorPriceAdUnit(
                            context,
                            name,
                            adRequestFloorPrice
                        )
                    }
                // Uses both parts of the pair: second decides whether this SSP may be asked, and
                // first is passed on as the consent list for reporting.
                val consentResponse = context.getSspList(AdFormat.I)
                // Loads only if this SSP is in the allowed list and there is either an ad id or a
                // header bid to load with.
                if (
                    name in consentResponse.second
                    && (adEventId.isNotEmpty() || headerBid != null)
                ) {
                    if (
                        isBidSupported
                        && adUnitInfo.concurrency != 1
                    ) {
                        // Asks this SSP alone for a bid at its queue floor. Failure counts toward
                        // the tier check, while success loads with the bid's label and price.
                        val bidQueue = listOf(SspBid(this, adRequestFloorPrice))
                        BidRequester.requestBids(
                            context,
                            bidQueue,
                            adUnitInfo,
                            shouldNotifyFill,
                            { _: AdsError ->
                                loadWithTierCheck(
                                    context,
                                    adUnitInfo,
                                    adRequestId,
                                    listener,
                                    floorPrice,
                                    shouldNotifyFill,
                                    onAdLoadCompleted,
                                    index,
                                    totalSsp,
                                    tierIndex,
                                    adRequestFloorPrice,
                                    crackleInAppBid,
                                    isQuickRetry,
                                    sspSequence,
                                    retryCount,
                                    headerBid
                                )
                            },
                            { bid: CrackleInAppBid ->
                                loadFromSspInstance(
                                    context,
                                    adUnitInfo,
                                    adRequestId,
                                    listener,
                                    floorPrice,
                                    shouldNotifyFill,
                                    onAdLoadCompleted,
                                    index,
                                    totalSsp,
                                    tierIndex,
                                    isQuickRetry,
                                    sspSequence,
                                    retryCount, headerBid,
                                    bid.label,
                                    bid.price,
                                    bid,
                                    consentResponse.first,
                                    !isBidSupported
                                )
                            }
                        )
                    } else {
                        // Loads directly. A header bid's own ad unit id takes precedence over the
                        // floor-price id.
                        loadFromSspInstance(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            floorPrice,
                            shouldNotifyFill,
                            onAdLoadCompleted,
                            index,
                            totalSsp,
                            tierIndex,
                            isQuickRetry,
                            sspSequence,
                            retryCount, headerBid,
                            headerBid?.adUnitId ?: adEventId,
                            adRequestFloorPrice,
                            crackleInAppBid,
                            consentResponse.first,
                            !isBidSupported
                        )
                    }
                } else if (headerBid != null) {
                    // A skipped in-house load goes on to the retry step at once, as its failure
                    // does.
                    loadFromSsps(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        floorPrice,
                        shouldNotifyFill,
                        onAdLoadCompleted,
                        index,
                        totalSsp,
                        tierIndex,
                        0.0,
                        crackleInAppBid,
                        isQuickRetry,
                        sspSequence,
                        retryCount, headerBid
                    )
                } else {
                    // A skipped SSP with concurrency 1 runs the fallback choice at once, with a
                    // fresh flag. The tier check below still runs in both cases.
                    if (adUnitInfo.concurrency == 1) {
                        loadFromFallbackSsp(
                            AtomicBoolean(false),
                            name,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            floorPrice,
                            shouldNotifyFill,
                            onAdLoadCompleted,
                            index,
                            totalSsp,
                            tierIndex,
                            crackleInAppBid,
                            isQuickRetry,
                            sspSequence,
                            retryCount, headerBid
                        )
                    }
                    // Counts the skip as a failure, so the step can end even when no request was
                    // sent.
                    loadWithTierCheck(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        floorPrice,
                        shouldNotifyFill,
                        onAdLoadCompleted,
                        index,
                        totalSsp,
                        tierIndex,
                        adRequestFloorPrice,
                        crackleInAppBid,
                        isQuickRetry,
                        sspSequence,
                        retryCount, headerBid
                    )
                }
            } catch (e: Throwable) {
                // Step code "3".
                ErrorLogger.report(e.stackTraceToString(), "CrackleInterstitialAd_static_Function", "3")
                if (shouldNotifyFill) {
                    onAdLoadCompleted()
                }
            }
        }

        /**
         * Sends the actual ad request to the SSP. It creates the listener and timeout, assembles
         * the reporting objects and extras, and records load time and the request.
         */
        private fun SSP.loadFromSspInstance(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            floorPrice: Double,
            shouldNotifyFill: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            totalSsp: Int,
            tierIndex: Int,
            isQuickRetry: Boolean,
            sspSequence: String,
            retryCount: Int,
            headerBid: HeaderBid?,
            adEventId: String,
            adRequestFloorPrice: Double,
            crackleInAppBid: CrackleInAppBid,
            consent: List<String>,
            shouldRecordLoadTime: Boolean
        ) {
            try {
                // The start time is taken just before the request is made and travels in the
                // listener.
                val adLoadListener =
                    createAdRequest(
                        name,
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        floorPrice,
                        shouldNotifyFill,
                        onAdLoadCompleted,
                        index,
                        totalSsp,
                        tierIndex,
                        crackleInAppBid,
                        isQuickRetry,
                        sspSequence,
                        retryCount,
                        System.currentTimeMillis(),
                        headerBid,
                        true
                    )

                // The action objects bind this SSP and unit to the event and eCpm reports for this
                // load.
                val loadType = ReportSspEventAction(
                    context,
                    adUnitInfo,
                    this,
                    headerBid
                )

                val placementId = ReportEcpmAction(
                    adUnitInfo,
                    this
                )

                // With a header bid, its non-null per-format ad ids are passed. Otherwise the
                // bid's extras are passed.
                val maxInThreshold = headerBid?.let {
                    // A header bid's per-format ids are passed without their nulls. If there is no
                    // header bid, the bid's extras are passed instead.
                    listOfNotNull(
                        it.bannerAdId,
                        it.interstitialAdId,
                        it.rewardedAdId,
                        it.nativeAdId,
                        it.appOpenAdId,
                        it.rewardedInterstitialAdId
                    )
                } ?: crackleInAppBid.extras

                // The reporting bundle carries the same ad id, floor, sequence and consent used to
                // choose this request.
                loadInterstitialAd(
                    context,
                    adEventId,
                    adLoadListener,
                    loadType,
                    placementId,
                    adRequestFloorPrice,
                    maxInThreshold,
                    adUnitInfo.adTimeout,
                    Utils.buildReportingBundle(
                        context,
                        this,
                        adEventId,
                        floorPrice,
                        sspSequence,
                        shouldNotifyFill,
                        consent
                    ),
                    adUnitInfo.extraParams,
                    if (isFSNSupported) {
                        // For SSPs with isFSNSupported, a second ad unit id is looked up at the
                        // same floor with the extra flag set. Others get an empty string.
                        adUnitInfo.getFloorPriceAdUnit(
                            context,
                            name,
                            adRequestFloorPrice,
                            true
                        )
                    } else "",
                    adUnitInfo.adUnitId
                )

                // The callers pass !isBidSupported, so load time for the frequency cap is recorded
                // only for SSPs that cannot bid.
                if (shouldRecordLoadTime) {
                    FrequencyCapStore.recordLoadTime(name, adUnitInfo)
                }

                // Recorded after loadInterstitialAd returns. If that call throws, the request is
                // not counted.
                AdEventRecorder.trackSspRequest(
                    adUnitInfo.adUnitId,
                    name,
                    shouldNotifyFill
                )
            } catch (e: Throwable) {
                // Step code "3F". It settles a waiting caller when sending the request throws.
                ErrorLogger.report(e.stackTraceToString(), "CrackleInterstitialAd_static_Function", "3F")
                if (shouldNotifyFill) {
                    onAdLoadCompleted()
                }
            }
        }
    }
}
