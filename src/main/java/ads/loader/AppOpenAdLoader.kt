/*
 * Loads an app-open ad for one ad unit by walking a waterfall of SSPs. loadAd first passes a
 * frequency-cap check, then loadWaterfall filters the registered SSPs, may run one bid round,
 * sorts the rest and starts them in batches of adUnitInfo.concurrency through loadFromSsp and
 * loadAppOpenFromSsp. startAdLoad gives each load an AtomicBoolean, shared by its timeout task and
 * the AdListenerWrapper handed to the adapter, so whichever claims it first advances the chain
 * through handleLoadFailure or loadIfNotReturned. Failures are counted per adRequestId in
 * RequestCounter. When the list runs out, loadWithSspFallback tries the in-house SSP "13", then
 * schedules a retry and, for cache loads, calls onAdLoadCompleted.
 */
package ads.loader

import android.content.Context
import app.ads.AdEventReporter
import app.ads.AdEventTracker
import app.ads.NoFillChecker
import app.ads.clearBidIfSspMatches
import app.ads.isBidValid
import app.ads.AdReturnTracker
import app.ads.BidManager2
import app.ads.BidPricing
import app.ads.ErrorLogger as ErrorReporter
import app.ads.getFloorPriceAdUnit
import app.ads.hasFloorPriceAdUnit
import app.ads.selectInHouseInfo
import app.ads.FrequencyCap
import app.ads.RequestCounter
import app.ads.SspFloorPrice
import app.ads.getSspList
import app.ads.AdCache as Utils
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds no fields. All chain state travels in parameters or in the shared helpers AdReturnTracker,
 * RequestCounter, FrequencyCap and Utils.sspMap.
 */
object AppOpenAdLoader {

    /**
     * Timeout task for batch loads, scheduled by startAdLoad for the load at index 0. It claims
     * the load's flag and ends the chain through loadWithSspFallback with floor 0.0, with adConfig
     * passed as postLoadConfig.
     */
    fun loadIfNotReturned(adRequestId: String, isAdStatusReturned: AtomicBoolean, context: Context, adUnitInfo: AdUnitInfo, listener: CrackleAdListener?, price: Double, isCacheLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, totalSSPs: Int, uniqueSSPIndex: Int, adConfig: AdConfig2, bidRequest: Boolean, sspSequence: String, currentRetry: Int, overrideSequence: SequenceOverrides?) {
        // Nothing is done once AdReturnTracker reports this request id as returned.
        if (!AdReturnTracker.isAdReturned(adRequestId)) {
            // getAndSet claims the flag atomically, so this task and the listener wrapper for the
            // same load cannot both move the chain on.
            if (!isAdStatusReturned.getAndSet(true)) {
                loadWithSspFallback(context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, currentIndex, totalSSPs, uniqueSSPIndex, 0.0, adConfig, bidRequest, sspSequence, currentRetry, overrideSequence)
            }
        }
    }

    /**
     * Reuses the same adRequestId. isCacheLoad falls back to false and onAdLoadCompleted to an
     * empty lambda, so a retried load never invokes the original completion callback.
     */
    fun retryLoadAd(context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, price: Double, currentRetry: Int) {
        // retryCount becomes loadWaterfall's currentRetry. For example, currentRetry 0 gives 1,
        // which loadWithSspFallback later compares with maxRetries.
        loadAd(context, adUnitInfo, adRequestId, listener, price, retryCount = currentRetry + 1)
    }

    /**
     * Timeout task for concurrency-1 loads. It forwards unchanged to handleLoadFailure, with
     * adConfig as postLoadConfig, so a timeout moves on in the same way as a reported failure.
     */
    fun continueAdLoad(isAdStatusReturned: AtomicBoolean, sspName: String, context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, price: Double, isCacheLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, totalSSPs: Int, uniqueSSPIndex: Int, adConfig: AdConfig2, bidRequest: Boolean, sspSequence: String, currentRetry: Int, overrideSequence: SequenceOverrides?) {
        handleLoadFailure(isAdStatusReturned, sspName, context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, currentIndex, totalSSPs, uniqueSSPIndex, adConfig, bidRequest, sspSequence, currentRetry, overrideSequence)
    }

    /**
     * adRequestId defaults to a new request id (the current time in milliseconds, as a string).
     */
    fun loadAd(context: Context, adUnitInfo: AdUnitInfo, adRequestId: String = NoFillChecker.newRequestId(), listener: CrackleAdListener? = null, price: Double = 0.0, isCacheLoad: Boolean = false, onAdLoadCompleted: () -> Unit = {}, retryCount: Int = 0) {
        try {
            // The first callback reloads without adRequestId or isCacheLoad, so it gets a fresh
            // timestamp id and isCacheLoad false. The second starts the waterfall at retryCount 0,
            // startIndex 0, originalFloor false, with a fresh config.
            AdEventReporter.checkFrequencyCap(adUnitInfo, null, listener, isCacheLoad, CrackleAppOpenAd.initialized,
                { loadAd(context, adUnitInfo, listener = listener, price = price, onAdLoadCompleted = onAdLoadCompleted, retryCount = retryCount) },
                { loadWaterfall(context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, 0, 0, AdConfig2(), false, AdErrors.internalError, retryCount) })

            // Tracked after checkFrequencyCap returns, once for each loadAd call, so a reload
            // through the first callback is counted again.
            AdEventTracker.trackRequest(adUnitInfo.adUnitId)
        } catch (e: Throwable) {
            // Error code "1". For cache loads the completion callback still runs when loading
            // throws.
            ErrorReporter.report(e.stackTraceToString(), "CrackleAppOpenAd_static_Function", "1")
            if (isCacheLoad) onAdLoadCompleted.invoke()
        }
    }

    /**
     * retryCount counts delayed retries when no SSP passes the filters, and only 0 and 1 occur
     * here. startIndex is the position in the sorted order. originalFloor turns true once the bid
     * round has run. partnerError is only carried through the recursion. currentRetry is the
     * whole-load retry count used by loadWithSspFallback.
     */
    fun loadWaterfall(context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, price: Double, isCacheLoad: Boolean, onAdLoadCompleted: () -> Unit, retryCount: Int, startIndex: Int, postLoadConfig: AdConfig2, originalFloor: Boolean, partnerError: AdsError, currentRetry: Int) {
        try {
            // Shared registry of SSPs keyed by name. The in-house entry "13" is also looked up
            // here by loadWithSspFallback.
            val sspInfoList = Utils.sspMap

            // "13" is left out here; loadWithSspFallback picks it separately
            val filtered =
                sspInfoList.entries.filter { adUnitInfo.sspSettings.sspNames.contains(it.key) && it.key != "13" }
                    .filter { it.value.isAppOpenSupported || it.value.isBidSupported }
                    .filter {
                        // The floor checked is the largest of the three prices. For example, price
                        // 0.5, config price 1.2 and unit floor 0.8 check each SSP at 1.2.
                        adUnitInfo.hasFloorPriceAdUnit(
                            context, it.key, maxOf(price, maxOf(postLoadConfig.price, adUnitInfo.floorPrice))
                        )
                    }.filter {
                        // Drops SSPs under their cap for this unit. loadAppOpenFromSsp records
                        // load times for the same check.
                        !FrequencyCap.isFrequencyCapped(it.key, adUnitInfo)
                    }

            // When nothing passes the filters, the else branches below retry once after a delay
            // and then fall back.
            if (filtered.isNotEmpty()) {
                // With concurrency 1, bid-capable SSPs are asked for bids before the waterfall. Both
                // callbacks come back here with originalFloor true, so the bid round happens once.
                // The first callback keeps the config and passes its argument as partnerError. The
                // second uses its argument as the new postLoadConfig.
                if (adUnitInfo.concurrency == 1 && !originalFloor) {
                    // When no filtered SSP can bid, the round is skipped and the waterfall runs
                    // with originalFloor still false.
                    val attemptBid = filtered.filter { it.value.isBidSupported }.map { it.value }.toList()
                    if (attemptBid.isNotEmpty()) {
                        // Sorted with an empty request id, unlike the waterfall sort below, which
                        // passes adRequestId.
                        val sortedOrder = BidPricing.sortSspSelection(
                            attemptBid, adUnitInfo,
                            "", postLoadConfig, price
                        )
                        // The SSPs bid in sorted order.
                        BidManager2.requestBids(
                            context,
                            sortedOrder,
                            adUnitInfo,
                            isCacheLoad,
                            {
                                loadWaterfall(
                                    context,
                                    adUnitInfo,
                                    adRequestId,
                                    listener,
                                    price,
                                    isCacheLoad,
                                    onAdLoadCompleted,
                                    retryCount,
                                    startIndex,
                                    postLoadConfig,
                                    true,
                                    it,
                                    currentRetry
                                )
                            },
                            {
                                loadWaterfall(
                                    context,
                                    adUnitInfo,
                                    adRequestId,
                                    listener,
                                    price,
                                    isCacheLoad,
                                    onAdLoadCompleted,
                                    retryCount,
                                    startIndex,
                                    it,
                                    true,
                                    partnerError,
                                    currentRetry
                                )
                            }
                        )
                        // Returns so the waterfall does not start yet. It starts only from one of
                        // the bid callbacks.
                        return
                    }
                }
                // With concurrency 1, bidders already took part in the bid round, so only
                // non-bidding SSPs are sorted into the waterfall. Larger batches sort every
                // filtered SSP.
                val whitelistedSsps =
                    if (adUnitInfo.concurrency == 1) filtered.filter { !it.value.isBidSupported }.map { it.value }.toList()
                    else filtered.map { it.value }.toList()
                // Each sorted entry carries its SSP and the floor price it is loaded at.
                val sortedOrderPresentable = BidPricing.sortSspSelection(whitelistedSsps, adUnitInfo, adRequestId, postLoadConfig, price)

                // Names are joined with no separator. With concurrency 1, the config network comes
                // first, then the sorted SSPs, then the bidders other than the config network. For
                // example, config "A", sorted "B","C" and bidders "A","D" give "ABCD".
                val mediationChain = when {
                    adUnitInfo.concurrency == 1 -> {
                        val bidSsps = filtered.filter { it.value.isBidSupported && it.value.name != postLoadConfig.sspName }.map { it.value }.toList()
                        buildString {
                            append(postLoadConfig.sspName)
                            sortedOrderPresentable.forEach { append(it.ssp.name) }
                            bidSsps.forEach { append(it.name) }
                        }
                    }

                    else -> {
                        sortedOrderPresentable.joinToString("") { it.ssp.name }
                    }
                }
                // Becomes uniqueSSPIndex, the failure threshold in loadSspWithLimit. For example,
                // 3 sorted SSPs and config network "A" give 4, and an empty config name gives 3.
                val extractedSSPCount = sortedOrderPresentable.size + (if (postLoadConfig.sspName.isNotEmpty()) 1 else 0)

                // When startIndex has reached the size, the sorted list is used up and the bid
                // winner or fallback is tried below.
                if (startIndex < sortedOrderPresentable.size) {
                    // starts the next concurrency SSPs of the sorted order
                    val endIndex = startIndex + adUnitInfo.concurrency
                    // endIndex may run past the list; getOrNull skips the missing indices. For
                    // example, size 5, concurrency 2 and startIndex 4 start only index 4.
                    for (i in startIndex until endIndex) {
                        // Each load gets its index as currentIndex and the list size as totalSSPs,
                        // which handleLoadFailure uses to choose the next index. originalFloor is
                        // passed as bidRequest and the chain string as sspSequence.
                        sortedOrderPresentable.getOrNull(i)?.let { next ->
                            loadFromSsp(next.ssp, context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, i, sortedOrderPresentable.size, extractedSSPCount, next.floorPrice, postLoadConfig, originalFloor, mediationChain, currentRetry, null)
                        }
                    }
                    // Returns so the bid-winner and fallback steps below do not run alongside the
                    // batch.
                    return
                }
                // After the list is used up, a valid bid config loads its own network at the bid
                // price.
                if (postLoadConfig.isBidValid()) {
                    // Looked up among filtered only, so a config network that is capped or below
                    // the floor goes to fallback instead.
                    val fallbackSsp = filtered.firstOrNull { it.key == postLoadConfig.sspName }?.value
                    fallbackSsp?.let {
                        loadFromSsp(it, context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, startIndex, sortedOrderPresentable.size, extractedSSPCount, postLoadConfig.price, postLoadConfig, originalFloor, mediationChain, currentRetry, null)
                        return
                    }
                }
                // Fallback gets floor 0.0 and an empty sequence string.
                loadWithSspFallback(context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, startIndex, sortedOrderPresentable.size, extractedSSPCount, 0.0, postLoadConfig, originalFloor, "", currentRetry, null)
            } else if (retryCount < 1) {
                // Tried once: retryCount starts at 0, so the second empty result goes to the else
                // branch. handleLoadFailure restarts with retryCount 0, so each restart may retry
                // once again.
                MainThreadRunner.runBackgroundTaskWithDelay({
                    loadWaterfall(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        price,
                        isCacheLoad,
                        onAdLoadCompleted,
                        retryCount + 1,
                        startIndex,
                        postLoadConfig,
                        originalFloor,
                        partnerError,
                        currentRetry
                    )
                }, 200)
            } else {
                // totalSSPs and uniqueSSPIndex are 0 here because no SSP was sorted.
                loadWithSspFallback(
                    context, adUnitInfo, adRequestId, listener, price, isCacheLoad,
                    onAdLoadCompleted, startIndex, 0, 0, 0.0, postLoadConfig, originalFloor, "", currentRetry, null
                )
            }
        } catch (e: Throwable) {
            ErrorReporter.report(e.stackTraceToString(), "CrackleAppOpenAd_static_Function", "2")
            if (isCacheLoad) onAdLoadCompleted.invoke()
        }
    }

    /**
     * Decides whether an SSP can be loaded, bids for it first if needed, or skips it and counts
     * the skip as a failure.
     */
    fun loadFromSsp(sspAdapter: SSP, context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, price: Double, isCacheLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, totalSSPs: Int, uniqueSSPIndex: Int, floorPrice: Double, postLoadConfig: AdConfig2, bidRequest: Boolean, sspSequence: String, currentRetry: Int, overrideSequence: SequenceOverrides?) {
        try {
            // With concurrency 1, the SSP that matches the config network uses the config label as
            // its ad unit id. Any other SSP looks up the unit for floorPrice.
            var adUnitId: String = if (postLoadConfig.sspName == sspAdapter.name && adUnitInfo.concurrency == 1) {
                postLoadConfig.label
            } else {
                adUnitInfo.getFloorPriceAdUnit(context, sspAdapter.name, floorPrice)
            }
            // The second list holds the SSP names allowed for the app-open format. An SSP missing
            // from it is skipped.
            val presentablePair = context.getSspList(AdFormat.AO)

            // A load needs the name to be allowed and either an ad unit id or an in-house
            // override, whose own adUnitId can replace the id.
            if (presentablePair.second.contains(sspAdapter.name) && (adUnitId.isNotEmpty() || overrideSequence != null)) {
                // In batch mode a bidder runs its own single bid request. With concurrency 1,
                // bidders already took part in the round in loadWaterfall.
                if (sspAdapter.isBidSupported && adUnitInfo.concurrency != 1) {
                    val floorPriceList = listOf(SspFloorPrice(sspAdapter, floorPrice))
                    // When there is no bid, the failure is only counted through loadSspWithLimit,
                    // with no load.
                    BidManager2.requestBids(context, floorPriceList, adUnitInfo, isCacheLoad, {
                        loadSspWithLimit(context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, currentIndex, totalSSPs, uniqueSSPIndex, floorPrice, postLoadConfig, bidRequest, sspSequence, currentRetry, overrideSequence)
                    }, {
                        // When the bid comes back, the load uses its label and price, its config
                        // replaces postLoadConfig, and fallbackEnabled is false, so no timeout or
                        // load time is recorded.
                        loadAppOpenFromSsp(
                            sspAdapter,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            price,
                            isCacheLoad,
                            onAdLoadCompleted,
                            currentIndex,
                            totalSSPs,
                            uniqueSSPIndex,
                            bidRequest,
                            sspSequence,
                            currentRetry,
                            overrideSequence,
                            it.label,
                            it.price,
                            it,
                            presentablePair.second,
                            false
                        )
                    })
                } else {
                    // The override's ad unit id takes precedence over the looked-up one when it is
                    // present.
                    overrideSequence?.adUnitId?.let { adUnitId = it }
                    loadAppOpenFromSsp(
                        sspAdapter,
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        price,
                        isCacheLoad,
                        onAdLoadCompleted,
                        currentIndex,
                        totalSSPs,
                        uniqueSSPIndex,
                        bidRequest,
                        sspSequence,
                        currentRetry,
                        overrideSequence,
                        adUnitId,
                        floorPrice,
                        postLoadConfig,
                        presentablePair.second,
                        !sspAdapter.isBidSupported
                    )
                }
            } else if (overrideSequence != null) {
                // A skipped in-house load ends the chain at once, as its failure does.
                loadWithSspFallback(context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, currentIndex, totalSSPs, uniqueSSPIndex, floorPrice, postLoadConfig, bidRequest, sspSequence, currentRetry, overrideSequence)
            } else {
                // A fresh flag is used so this skip is not stopped by an earlier claim. With
                // concurrency 1 the chain moves on through handleLoadFailure, and loadSspWithLimit
                // is still called after it.
                if (adUnitInfo.concurrency == 1) handleLoadFailure(AtomicBoolean(false), sspAdapter.name, context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, currentIndex, totalSSPs, uniqueSSPIndex, postLoadConfig, bidRequest, sspSequence, currentRetry, overrideSequence)
                loadSspWithLimit(context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, currentIndex, totalSSPs, uniqueSSPIndex, floorPrice, postLoadConfig, bidRequest, sspSequence, currentRetry, overrideSequence)
            }
        } catch (e: Throwable) {
            ErrorReporter.report(e.stackTraceToString(), "CrackleAppOpenAd_static_Function", "3")
            if (isCacheLoad) onAdLoadCompleted.invoke()
        }
    }

    /**
     * Moves the chain on after a load fails or times out, under the same returned-check and flag
     * claim as loadIfNotReturned. The order of branches matters: a cache load with a valid bid
     * from another network jumps to that network first, before any next index is tried.
     */
    fun handleLoadFailure(isAdStatusReturned: AtomicBoolean, sspName: String, context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, price: Double, isCacheLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, totalSSPs: Int, uniqueSSPIndex: Int, postLoadConfig: AdConfig2, bidRequest: Boolean, sspSequence: String, currentRetry: Int, overrideSequence: SequenceOverrides?) {
        try {
            // Skipped once the request id is marked as returned.
            if (!AdReturnTracker.isAdReturned(adRequestId)) {
                if (!isAdStatusReturned.getAndSet(true)) {
                    when {
                        (isCacheLoad && postLoadConfig.isBidValid() && postLoadConfig.sspName != sspName) -> {
                            // isCacheLoad is passed as true, which is what the condition already
                            // requires. A name missing from sspMap makes no call.
                            Utils.sspMap[postLoadConfig.sspName]?.let {
                                loadFromSsp(it, context, adUnitInfo, adRequestId, listener, price, true, onAdLoadCompleted, currentIndex, totalSSPs, uniqueSSPIndex, postLoadConfig.price, postLoadConfig, bidRequest, sspSequence, currentRetry, overrideSequence)
                            }
                        }

                        // For example, currentIndex 1 with totalSSPs 4 restarts at index 2.
                        // loadWaterfall filters and sorts again, so index 2 is counted in the new
                        // order.
                        currentIndex < totalSSPs - 1 -> {
                            // The waterfall restarts at the next index with retryCount 0 and the
                            // config from clearBidIfSspMatches.
                            loadWaterfall(context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, 0, currentIndex + 1, postLoadConfig.clearBidIfSspMatches(sspName), bidRequest, AdErrors.internalError, currentRetry)
                        }

                        // Reached at the last index: a valid bid from a different network is
                        // loaded at its bid price.
                        postLoadConfig.isBidValid() && postLoadConfig.sspName != sspName -> {
                            Utils.sspMap[postLoadConfig.sspName]?.let {
                                loadFromSsp(it, context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, currentIndex, totalSSPs, uniqueSSPIndex, postLoadConfig.price, postLoadConfig, bidRequest, sspSequence, currentRetry, overrideSequence)
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.report(e.stackTraceToString(), "CrackleAppOpenAd_static_Function", "5")
            if (isCacheLoad) onAdLoadCompleted.invoke()
        }
    }

    /**
     * Counts failures for one adRequestId and ends the chain once, when the count reaches the
     * threshold.
     */
    fun loadSspWithLimit(context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, price: Double, isCacheLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, totalSSPs: Int, uniqueSSPIndex: Int, floorPrice: Double, postLoadConfig: AdConfig2, bidRequest: Boolean, sspSequence: String, currentRetry: Int, overrideSequence: SequenceOverrides?) {
        try {
            // Every call counts, including skips from loadFromSsp and bid requests with no bid.
            RequestCounter.incrementErrorCount(adRequestId)

            // Batch loads cap the threshold at concurrency. For example, concurrency 3 with
            // uniqueSSPIndex 5 gives 3. With concurrency 1 the threshold is uniqueSSPIndex.
            val requestCount = if (adUnitInfo.concurrency == 1) uniqueSSPIndex else minOf(uniqueSSPIndex, adUnitInfo.concurrency)
            // An equality test, so only the call that reaches exactly the threshold falls back.
            if (RequestCounter.getErrorCount(adRequestId) == requestCount) {
                // The extra increment pushes the count past the threshold, so later failures for
                // this id never match again. For example, with threshold 3, the third failure
                // makes it 4 and the fourth makes it 5.
                RequestCounter.incrementErrorCount(adRequestId)
                loadWithSspFallback(context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, currentIndex, totalSSPs, uniqueSSPIndex, floorPrice, postLoadConfig, bidRequest, sspSequence, currentRetry, overrideSequence)
            }
        } catch (e: Throwable) {
            ErrorReporter.report(e.stackTraceToString(), "CrackleAppOpenAd_static_Function", "6")
            if (isCacheLoad) onAdLoadCompleted.invoke()
        }
    }

    /**
     * Ends a chain: one in-house attempt first, then an optional delayed retry of the whole load,
     * then the completion callback.
     */
    fun loadWithSspFallback(context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, price: Double, isCacheLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, totalSSPs: Int, uniqueSSPIndex: Int, floorPrice: Double, postLoadConfig: AdConfig2, bidRequest: Boolean, sspSequence: String, currentRetry: Int, overrideSequence: SequenceOverrides?) {
        try {
            // The in-house load passes its override along, so a second fallback in the same chain
            // skips this block.
            if (overrideSequence == null) {
                // For example, price 0.3 and unit floor 0.5 give 0.5.
                val effectiveBidPrice = maxOf(price, adUnitInfo.floorPrice)
                // The override info found for that price becomes overrideSequence for the in-house
                // SSP. A null result, or no "13" entry in sspMap, goes on to the retry.
                adUnitInfo.selectInHouseInfo(effectiveBidPrice)?.let {
                    Utils.sspMap["13"]?.let { inHouseSsp ->
                        loadFromSsp(inHouseSsp, context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, currentIndex, totalSSPs, uniqueSSPIndex, floorPrice, postLoadConfig, bidRequest, sspSequence, currentRetry, it)
                        return
                    }
                }
            }

            // Retries run only for units that Utils.shouldCacheAd accepts, and only while
            // currentRetry is below maxRetries. For example, with maxRetries 2, retries are
            // scheduled at currentRetry 0 and 1 but not at 2.
            if (Utils.shouldCacheAd(adUnitInfo)) {
                if (currentRetry < adUnitInfo.maxRetries) {
                    // The delay comes from AdMediationManager for the next attempt number.
                    MainThreadRunner.runBackgroundTaskWithDelay({ retryLoadAd(context, adUnitInfo, adRequestId, listener, price, currentRetry) }, AdMediationManager.getRetryDelay(currentRetry + 1))
                }
            }

            // Runs whether or not a retry was scheduled, so a cache load completes once for each
            // chain that reaches here.
            if (isCacheLoad) onAdLoadCompleted.invoke()
        } catch (e: Throwable) {
            ErrorReporter.report(e.stackTraceToString(), "CrackleAppOpenAd_static_Function", "7")
            if (isCacheLoad) onAdLoadCompleted.invoke()
        }
    }

    /**
     * Creates the per-load flag, may schedule a timeout task with it, and returns the wrapper that
     * the adapter receives as its listener. The wrapper is returned even when scheduling throws.
     */
    internal fun startAdLoad(sspName: String, context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, price: Double, isCacheLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, totalSSPs: Int, uniqueSSPIndex: Int, postLoadConfig: AdConfig2, bidRequest: Boolean, sspSequence: String, currentRetry: Int, startTime: Long, overrideSequence: SequenceOverrides?, fallbackEnabled: Boolean): AdListenerWrapper {
        val isAdStatusReturned = AtomicBoolean(false)
        try {
            // on timeout, moves on if the SSP has not reported back yet
            if (adUnitInfo.adTimeout != 0L) {
                // No timeout is set for in-house override loads or when fallbackEnabled is false,
                // as for bidders and loads at a bid price.
                if (overrideSequence == null) {
                    if (fallbackEnabled) {
                        // With concurrency 1, a timeout moves on to the next SSP through
                        // handleLoadFailure.
                        if (adUnitInfo.concurrency == 1) {
                            // The delay is adUnitInfo.adTimeout. continueAdLoad claims the same
                            // flag, so a load that already claimed it is not advanced twice.
                            MainThreadRunner.runBackgroundTaskWithDelay({
                                continueAdLoad(isAdStatusReturned, sspName, context, adUnitInfo, adRequestId, listener, price, isCacheLoad, onAdLoadCompleted, currentIndex, totalSSPs, uniqueSSPIndex, postLoadConfig, bidRequest, sspSequence, currentRetry, overrideSequence)
                            }, adUnitInfo.adTimeout)
                        } else {
                            // In batch mode only the load at index 0 sets a timeout, and that task
                            // ends the whole chain rather than moving to a next index.
                            if (currentIndex == 0) {
                                MainThreadRunner.runBackgroundTaskWithDelay({
                                    loadIfNotReturned(adRequestId, isAdStatusReturned, context, adUnitInfo, listener, price, isCacheLoad, onAdLoadCompleted, currentIndex, totalSSPs, uniqueSSPIndex, postLoadConfig, bidRequest, sspSequence, currentRetry, overrideSequence)
                                }, adUnitInfo.adTimeout)
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.report(e.stackTraceToString(), "CrackleAppOpenAd_static_Function", "4")
            if (isCacheLoad) onAdLoadCompleted.invoke()
        }

        // Receives the same isAdStatusReturned instance as the timeout task, together with the
        // chain state needed to continue after this load.
        return AdListenerWrapper(
            adRequestId,
            postLoadConfig,
            sspName,
            isCacheLoad,
            onAdLoadCompleted,
            isAdStatusReturned,
            adUnitInfo,
            startTime,
            context,
            listener,
            price,
            currentIndex,
            totalSSPs,
            uniqueSSPIndex,
            bidRequest,
            sspSequence,
            currentRetry,
            overrideSequence
        )
    }

    /**
     * Starts the adapter's load with the listener from startAdLoad, the reporting actions, the
     * extras and the reporting bundle, then records the load for frequency caps and tracking.
     */
    fun loadAppOpenFromSsp(sspAdapter: SSP, context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, price: Double, isCacheLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, totalSSPs: Int, uniqueSSPIndex: Int, bidRequest: Boolean, sspSequence: String, currentRetry: Int, overrideSequence: SequenceOverrides?, adUnitId: String, floorPrice: Double, postLoadConfig: AdConfig2, presentableSsps: List<String>, fallbackEnabled: Boolean) {
        try {
            // startAdLoad runs as an argument, so its timeout is scheduled before loadAppOpenAd is
            // called.
            sspAdapter.loadAppOpenAd(
                context,
                adUnitId,
                startAdLoad(
                    sspAdapter.name,
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    price,
                    isCacheLoad,
                    onAdLoadCompleted,
                    currentIndex,
                    totalSSPs,
                    uniqueSSPIndex,
                    postLoadConfig,
                    bidRequest,
                    sspSequence,
                    currentRetry,
                    System.currentTimeMillis(),
                    overrideSequence,
                    fallbackEnabled
                ),
                ReportSspEventAction(context, adUnitInfo, sspAdapter, overrideSequence),
                ReportEcpmAction(adUnitInfo, sspAdapter),
                floorPrice,
                overrideSequence?.let {
                    // Null extras are dropped. Without an override, the config's extras are used.
                    listOfNotNull(it.firstExtra, it.secondExtra, it.thirdExtra, it.fourthExtra, it.fifthExtra, it.sixthExtra)
                } ?: postLoadConfig.extras,
                adUnitInfo.adTimeout,
                Utils.buildReportingBundle(context, sspAdapter, adUnitId, price, sspSequence, isCacheLoad, presentableSsps),
                adUnitInfo.extraParams,
                adUnitInfo.adUnitId
            )
            // Only fallback-enabled loads record a time for the FrequencyCap check in
            // loadWaterfall.
            if (fallbackEnabled) FrequencyCap.recordLoadTime(sspAdapter.name, adUnitInfo)

            // Tracked only after loadAppOpenAd returns. If it throws, the catch reports code "3F"
            // instead.
            AdEventTracker.trackSspLoad(
                adUnitInfo.adUnitId,
                sspAdapter.name,
                isCacheLoad
            )
        } catch (e: Throwable) {
            ErrorReporter.report(e.stackTraceToString(), "CrackleAppOpenAd_static_Function", "3F")
            if (isCacheLoad) onAdLoadCompleted.invoke()
        }
    }
}
