/*
 * Runs a banner ad load across the cached supply sources for one ad unit. requestAd hands off to
 * AdEventReporter.checkFrequencyCap. loadFromSspMap filters AdCache.sspMap, then either sends
 * bid-capable sources to BidManager2 (tier 1) or loads the next tierId sources from the sorted
 * list. loadFromSsp picks an ad unit id and either bids or calls loadBannerFromSsp, which pairs an
 * AdViewCallback from createAdRequest with ssp.loadBannerAd. Failures and timeouts come back
 * through handleFallback and loadIfAllowed to completeAdLoad, which tries the in-house source and
 * then retries or completes. Per request, state is shared through the AtomicBoolean guards and
 * through RequestCounter and AdReturnTracker, which are keyed by adRequestId.
 */
package ads.loader

import android.content.Context
import app.ads.AdCache
import app.ads.AdEventReporter
import app.ads.AdEventTracker
import app.ads.AdKeyBuilder
import app.ads.AdPolicy
import app.ads.AdReturnTracker
import app.ads.BidManager2
import app.ads.BidPricing
import app.ads.ErrorLogger as ErrorReporter
import app.ads.FloorPriceUtils
import app.ads.FrequencyCap
import app.ads.NoFillChecker
import app.ads.RequestCounter
import app.ads.SspFloorPrice
import app.ads.getSspList
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the waterfall steps that recurse into each other. The companion methods reach the instance
 * methods either through CrackleAdView.adLoader or through an instance passed in explicitly. Most
 * methods catch Throwable, report it with their own code string, and call onAdLoadCompleted when
 * fromAutoRefresh is set, so an auto-refresh cycle is not left waiting after a crash.
 */
class AdLoader2 {

    /**
     * retryNumber counts the delayed retries made when no source survives filtering. callNumber is
     * the index in the sorted source list where this pass starts loading. Each time handleFallback
     * moves on, it calls back in here with callNumber set to the failed index plus one.
     */
    fun loadFromSspMap(
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener?,
        price: Double,
        fromAutoRefresh: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        retryNumber: Int,
        callNumber: Int,
        crackleInAppBid: AdConfig2,
        isFromBid: Boolean,
        adsError: AdsError,
        autoRetryNumber: Int
    ) {
        try {
            // "13" is left out here; completeAdLoad loads it with in-house info.
            val sspMap = AdCache.sspMap.filterKeys {
                // Keeps a source only if all of these hold: it is enabled for the unit; it
                // supports the first format's banner or supports bidding; it has a floor-price ad
                // unit at the highest of the three prices; and it is not frequency capped. For
                // example, price 0.5, in-app bid 1.2 and in-house floor 0.8 give a threshold of
                // 1.2. adFormat[0] needs a non-empty list, which requestAd checks.
                adUnitInfo.sspSettings.enabledSsps.contains(it) && it != "13"
            }
                .filter { entry ->
                    entry.value.isBannerAdSupported(adFormat[0]) || entry.value.isBidSupported()
                }
                .filter { entry ->
                    FloorPriceUtils.hasFloorPriceAdUnit(
                        adUnitInfo,
                        context,
                        entry.key,
                        maxOf(price, crackleInAppBid.price, adUnitInfo.inhouseBidFloorPrice)
                    )
                }
                .filterKeys { !FrequencyCap.isFrequencyCapped(it, adUnitInfo) }

            // The filtering is repeated on every pass, so a source capped or priced out since the
            // last pass drops out of the list, and the indexes shift with it.
            if (sspMap.isNotEmpty()) {
                // Tier 1 path: try bids first.
                if (adUnitInfo.tierId == 1) {
                    // The bid round runs only when this pass is not already the result of one
                    // (isFromBid false). BidManager2 receives the error handler and the load
                    // callback, both built from this call's arguments so they can continue the
                    // flow.
                    if (!isFromBid) {
                        val bidEligibleSsps = sspMap.filter { it.value.isBidSupported() }.map { it.value }.toList()
                        if (bidEligibleSsps.isNotEmpty()) {
                            // Unlike the standard path below, the bid ordering is computed with an
                            // empty request id.
                            val bidRequestSsps = BidPricing.sortSspSelection(bidEligibleSsps, adUnitInfo, "", crackleInAppBid, price)
                            BidManager2.requestBids(
                                context,
                                bidRequestSsps,
                                adUnitInfo,
                                fromAutoRefresh,
                                AdViewErrorHandler(
                                    context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, price,
                                    fromAutoRefresh, isFirstAdRequest, onAdLoadCompleted, refreshAd, retryNumber,
                                    callNumber, crackleInAppBid, autoRetryNumber
                                ),
                                AdViewLoadCallback(
                                    context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, price,
                                    fromAutoRefresh, isFirstAdRequest, onAdLoadCompleted, refreshAd, retryNumber,
                                    callNumber, adsError, autoRetryNumber
                                )
                            )
                            // Returns so that tier 1 does not also start the sequential load in
                            // the same pass while bids are outstanding.
                            return
                        }
                    }
                }

                // Standard path: sort SSPs by priority using BidPricing.
                val sortedSsps = BidPricing.sortSspSelection(
                    if (adUnitInfo.tierId == 1) sspMap.filter { !it.value.isBidSupported() }.map { it.value }.toList()
                    else sspMap.map { it.value }.toList(),
                    adUnitInfo,
                    adRequestId,
                    crackleInAppBid,
                    price
                )

                // Create bid name string for reporting.
                val bidName = if (adUnitInfo.tierId == 1) {
                    "${crackleInAppBid.name}${sortedSsps.joinToString("") { it.ssp.name }}${sspMap.filter { it.value.isBidSupported() && it.value.name != crackleInAppBid.name }.map { it.value }.joinToString("") { it.name }}"
                } else {
                    sortedSsps.joinToString("") { it.ssp.name }
                }
                // Counts the named in-app bid as one more slot. For example, 3 sorted sources plus
                // a named bid give 4. loadIfAllowed compares this total with the failure count for
                // tier 1.
                val sspListSize = sortedSsps.size + if (crackleInAppBid.name.isNotEmpty()) 1 else 0

                // Load the next tierId SSPs, starting at callNumber.
                if (callNumber < sortedSsps.size) {
                    // Starts tierId loads at once from callNumber. getOrNull skips indexes past
                    // the end: with tierId 3, callNumber 2 and 4 sources, indexes 2 and 3 load and
                    // 4 is skipped. Tier 1 loads one at a time, and i becomes the sspIndex that
                    // handleFallback later advances.
                    for (i in callNumber until callNumber + adUnitInfo.tierId) {
                        sortedSsps.getOrNull(i)?.let { sspFloorPrice ->
                            CrackleAdView.adLoader.loadFromSsp(
                                sspFloorPrice.ssp,
                                context,
                                adFormat,
                                adUnitInfo,
                                adRequestId,
                                crackleAdViewAdListener,
                                price,
                                fromAutoRefresh,
                                isFirstAdRequest,
                                onAdLoadCompleted,
                                refreshAd,
                                i,
                                sortedSsps.size,
                                sspListSize,
                                sspFloorPrice.floorPrice,
                                crackleInAppBid,
                                isFromBid,
                                bidName,
                                autoRetryNumber,
                                null
                            )
                        }
                    }
                } else {
                    // All sorted SSPs were tried: fall back to the in-app bid's SSP.
                    if (AdPolicy.isAllowed(crackleInAppBid)) {
                        // The lookup uses the filtered map, so the in-app bid's source is only
                        // loaded here if it passed every filter above. It loads at the bid's own
                        // price.
                        sspMap[crackleInAppBid.name]?.let { ssp ->
                            CrackleAdView.adLoader.loadFromSsp(
                                ssp,
                                context,
                                adFormat,
                                adUnitInfo,
                                adRequestId,
                                crackleAdViewAdListener,
                                price,
                                fromAutoRefresh,
                                isFirstAdRequest,
                                onAdLoadCompleted,
                                refreshAd,
                                callNumber,
                                sortedSsps.size,
                                sspListSize,
                                crackleInAppBid.price,
                                crackleInAppBid,
                                isFromBid,
                                bidName,
                                autoRetryNumber,
                                null
                            )
                        }
                    } else {
                        // Complete the ad load.
                        completeAdLoad(
                            context,
                            adFormat,
                            adUnitInfo,
                            adRequestId,
                            crackleAdViewAdListener,
                            price,
                            fromAutoRefresh,
                            isFirstAdRequest,
                            onAdLoadCompleted,
                            refreshAd,
                            callNumber,
                            sortedSsps.size,
                            sspListSize,
                            0.0,
                            crackleInAppBid,
                            isFromBid,
                            "",
                            autoRetryNumber,
                            null
                        )
                    }
                }
            } else {
                // Handle no SSPs available.
                if (retryNumber < 1) {
                    // The first time no source survives, one retry is scheduled after 200 ms.
                    // retryRequestStep raises retryNumber to 1, so a second empty result goes
                    // straight to completeAdLoad.
                    MainThreadRunner.runBackgroundTaskWithDelay(
                        {
                            // Passes this instance so the companion method can call loadFromSspMap
                            // again.
                            retryRequestStep(
                                this, context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, price,
                                fromAutoRefresh, isFirstAdRequest, onAdLoadCompleted, refreshAd, retryNumber,
                                callNumber, crackleInAppBid, isFromBid, adsError, autoRetryNumber
                            )
                        }, 200L
                    )
                } else {
                    // Counts are 0 and the sequence is empty because nothing was sorted.
                    // completeAdLoad can still try the in-house source.
                    completeAdLoad(
                        context,
                        adFormat,
                        adUnitInfo,
                        adRequestId,
                        crackleAdViewAdListener,
                        price,
                        fromAutoRefresh,
                        isFirstAdRequest,
                        onAdLoadCompleted,
                        refreshAd,
                        callNumber,
                        0,
                        0,
                        0.0,
                        crackleInAppBid,
                        isFromBid,
                        "",
                        autoRetryNumber,
                        null
                    )
                }
            }
        } catch (e: Throwable) {
            // Code "2" marks failures raised in loadFromSspMap.
            ErrorReporter.report(e.stackTraceToString(), "CrackleAdView_static_Function", "2")
            if (fromAutoRefresh) onAdLoadCompleted()
        }
    }

    /**
     * Loads one source. floorPrice is the price the ad unit id was chosen for. inhouseBid, when
     * present, supplies its own ad unit id and extras. sspIndex, sspCount and totalSspCount are
     * passed on so that failures can find the next step.
     */
    fun loadFromSsp(
        ssp: SSP,
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener?,
        price: Double,
        fromAutoRefresh: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        sspIndex: Int,
        sspCount: Int,
        totalSspCount: Int,
        floorPrice: Double,
        crackleInAppBid: AdConfig2,
        isFromBid: Boolean,
        sspSequence: String,
        autoRetryNumber: Int,
        inhouseBid: SequenceOverrides?
    ) {
        try {
            val adUnitFromFloor: String
            // In tier 1, the in-app bid's own source uses the bid's label as its ad unit. Every
            // other case looks up the ad unit for this source at floorPrice. An empty result means
            // no matching unit.
            if (crackleInAppBid.name == ssp.name && adUnitInfo.tierId == 1) {
                adUnitFromFloor = crackleInAppBid.label
            } else {
                adUnitFromFloor = FloorPriceUtils.getFloorPriceAdUnit(adUnitInfo, context, ssp.name, floorPrice)
            }
            // Of the pair returned, the second list decides whether this source may load. The
            // first list is forwarded as enabledSspNames for reporting.
            val sspLists = context.getSspList(adFormat[0])
            // The load needs the source in that list and also either a floor-price ad unit or an
            // in-house override that carries its own ad unit id.
            if (sspLists.second.contains(ssp.name) && (adUnitFromFloor.isNotEmpty() || inhouseBid != null)) {
                // Outside tier 1, a bid-capable source bids on its own at its floor, and
                // SspBidBannerLoad then carries the banner load. In tier 1 these sources were
                // already grouped into the bid round in loadFromSspMap, so they load directly
                // here.
                if (ssp.isBidSupported() && adUnitInfo.tierId != 1) {
                    BidManager2.requestBids(
                        context,
                        listOf(SspFloorPrice(ssp, floorPrice)),
                        adUnitInfo,
                        fromAutoRefresh,
                        AdViewLoadHandler2(
                            context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, price,
                            fromAutoRefresh, isFirstAdRequest, onAdLoadCompleted, refreshAd, sspIndex, sspCount,
                            totalSspCount, floorPrice, crackleInAppBid, isFromBid, sspSequence, autoRetryNumber,
                            inhouseBid
                        ),
                        SspBidBannerLoad(
                            sspLists, ssp, context, isFirstAdRequest, adUnitInfo, adFormat, adRequestId,
                            crackleAdViewAdListener, price, fromAutoRefresh, onAdLoadCompleted, refreshAd,
                            sspIndex, sspCount, totalSspCount, isFromBid, sspSequence, autoRetryNumber, inhouseBid
                        )
                    )
                } else {
                    // The override's ad unit id wins over the floor-price one. Frequency is
                    // recorded only for sources that do not bid.
                    loadBannerFromSsp(
                        ssp, context, isFirstAdRequest, adUnitInfo, adFormat, adRequestId,
                        crackleAdViewAdListener, price, fromAutoRefresh, onAdLoadCompleted, refreshAd,
                        sspIndex, sspCount, totalSspCount, isFromBid, sspSequence, autoRetryNumber,
                        inhouseBid, inhouseBid?.adUnitId ?: adUnitFromFloor, floorPrice, crackleInAppBid,
                        sspLists.first, !ssp.isBidSupported()
                    )
                }
            } else {
                // When the source cannot load, tier 1 first gets a fallback step. It runs under a
                // fresh guard, so only AdReturnTracker can block it. Every tier then counts the
                // failure through loadIfAllowed.
                if (adUnitInfo.tierId == 1) {
                    handleFallback(
                        AtomicBoolean(false), ssp.name, context, adFormat, adUnitInfo, adRequestId,
                        crackleAdViewAdListener, price, fromAutoRefresh, isFirstAdRequest, onAdLoadCompleted,
                        refreshAd, sspIndex, sspCount, totalSspCount, crackleInAppBid,
                        isFromBid, sspSequence, autoRetryNumber, inhouseBid
                    )
                }
                loadIfAllowed(
                    context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, price,
                    fromAutoRefresh, isFirstAdRequest, onAdLoadCompleted, refreshAd, sspIndex,
                    sspCount, totalSspCount, floorPrice, crackleInAppBid,
                    isFromBid, sspSequence, autoRetryNumber, inhouseBid
                )
            }
        } catch (e: Throwable) {
            // Code "3" marks failures raised in loadFromSsp.
            ErrorReporter.report(e.stackTraceToString(), "CrackleAdView_static_Function", "3")
            if (fromAutoRefresh) onAdLoadCompleted()
        }
    }

    /**
     * Picks what runs after a source fails or times out. The work is done at most once per guard,
     * and only if no ad has been returned for the request. There are three branches in order. On
     * auto-refresh it jumps to the in-app bid's source. If later sorted indexes exist, it moves to
     * the next one. At the last index it falls to the in-app bid's source. The name check keeps
     * the source that just failed from being loaded again.
     */
    fun handleFallback(
        isAdStatusReturned: AtomicBoolean,
        sspName: String,
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener?,
        price: Double,
        fromAutoRefresh: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        sspIndex: Int,
        sspCount: Int,
        totalSspCount: Int,
        crackleInAppBid: AdConfig2,
        isFromBid: Boolean,
        sspSequence: String,
        autoRetryNumber: Int,
        inhouseBid: SequenceOverrides?
    ) {
        try {
            // getAndSet(true) lets only the first caller proceed. For example, when a timeout and
            // a load callback share the same guard, whichever arrives second does nothing.
            if (!AdReturnTracker.isAdReturned(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
                // Worked case for the branches below: with sspCount 3, a failure at index 1
                // reloads the map from callNumber 2. A failure at index 2 reaches the last branch.
                if (fromAutoRefresh && AdPolicy.isAllowed(crackleInAppBid) && crackleInAppBid.name != sspName) {
                    // This lookup uses the unfiltered AdCache.sspMap, so the in-app bid's source
                    // is loaded even if loadFromSspMap's filters would have excluded it.
                    AdCache.sspMap[crackleInAppBid.name]?.let { ssp ->
                        CrackleAdView.adLoader.loadFromSsp(
                            ssp,
                            context,
                            adFormat,
                            adUnitInfo,
                            adRequestId,
                            crackleAdViewAdListener,
                            price,
                            true,
                            isFirstAdRequest,
                            onAdLoadCompleted,
                            refreshAd,
                            sspIndex,
                            sspCount,
                            totalSspCount,
                            crackleInAppBid.price,
                            crackleInAppBid,
                            isFromBid,
                            sspSequence,
                            autoRetryNumber,
                            inhouseBid
                        )
                    }
                } else if (sspIndex < sspCount - 1) {
                    // Move on to the next SSP in the sorted list.
                    loadFromSspMap(
                        context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, price,
                        fromAutoRefresh, isFirstAdRequest, onAdLoadCompleted, refreshAd,
                        0, sspIndex + 1, AdPolicy.nextConfig(crackleInAppBid, sspName),
                        isFromBid, AdErrors.internalError, autoRetryNumber
                    )
                } else if (AdPolicy.isAllowed(crackleInAppBid) && crackleInAppBid.name != sspName) {
                    AdCache.sspMap[crackleInAppBid.name]?.let { ssp ->
                        CrackleAdView.adLoader.loadFromSsp(
                            ssp,
                            context,
                            adFormat,
                            adUnitInfo,
                            adRequestId,
                            crackleAdViewAdListener,
                            price,
                            fromAutoRefresh,
                            isFirstAdRequest,
                            onAdLoadCompleted,
                            refreshAd,
                            sspIndex,
                            sspCount,
                            totalSspCount,
                            crackleInAppBid.price,
                            crackleInAppBid,
                            isFromBid,
                            sspSequence,
                            autoRetryNumber,
                            inhouseBid
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            // Code "5" marks failures raised in handleFallback.
            ErrorReporter.report(e.stackTraceToString(), "CrackleAdView_static_Function", "5")
            if (fromAutoRefresh) onAdLoadCompleted()
        }
    }

    companion object {

        /**
         * Creates the per-load guard, optionally arms a timeout, and returns an AdViewCallback
         * that holds the same guard, so the timeout and the callback can race for it. A timeout is
         * armed only when the unit's delay is non-zero and there is no in-house override. In tier
         * 1 the timeout advances the waterfall through forwardAdLoad. In higher tiers only the
         * source at index 0 arms one, and it completes the whole load through startAdRequest.
         */
        fun createAdRequest(
            sspName: String,
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            price: Double,
            fromAutoRefresh: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            sspIndex: Int,
            sspCount: Int,
            totalSspCount: Int,
            crackleInAppBid: AdConfig2,
            isFromBid: Boolean,
            sspSequence: String,
            autoRetryNumber: Int,
            startTime: Long,
            inhouseBid: SequenceOverrides?
        ): AdViewCallback {
            // Shared between the delayed task and the returned callback. getAndSet(true) on it is
            // what makes exactly one of them act.
            val isAdStatusReturned = AtomicBoolean(false)

            try {
                // Give up on the SSP if it has not answered within the ad unit's delay.
                if (adUnitInfo.delay != 0L && inhouseBid == null) {
                    if (adUnitInfo.tierId == 1) {
                        MainThreadRunner.runBackgroundTaskWithDelay(
                            {
                                forwardAdLoad(
                                    isAdStatusReturned,
                                    sspName,
                                    context,
                                    adFormat,
                                    adUnitInfo,
                                    adRequestId,
                                    crackleAdViewAdListener,
                                    price,
                                    fromAutoRefresh,
                                    isFirstAdRequest,
                                    onAdLoadCompleted,
                                    refreshAd,
                                    sspIndex,
                                    sspCount,
                                    totalSspCount,
                                    crackleInAppBid,
                                    isFromBid,
                                    sspSequence,
                                    autoRetryNumber,
                                    inhouseBid
                                )
                            }, adUnitInfo.delay
                        )
                    } else if (sspIndex == 0) {
                        MainThreadRunner.runBackgroundTaskWithDelay(
                            {
                                startAdRequest(
                                    adRequestId,
                                    isAdStatusReturned,
                                    context,
                                    adFormat,
                                    adUnitInfo,
                                    crackleAdViewAdListener,
                                    price,
                                    fromAutoRefresh,
                                    isFirstAdRequest,
                                    onAdLoadCompleted,
                                    refreshAd,
                                    sspIndex,
                                    sspCount,
                                    totalSspCount,
                                    crackleInAppBid,
                                    isFromBid,
                                    sspSequence,
                                    autoRetryNumber,
                                    inhouseBid
                                )
                            }, adUnitInfo.delay
                        )
                    }
                }
            } catch (e: Throwable) {
                ErrorReporter.report(e.stackTraceToString(), "CrackleAdView_static_Function", "4")
                if (fromAutoRefresh) onAdLoadCompleted()
            }

            // The callback is built even if arming the timeout threw, so the source load can still
            // report back.
            val adRequest = AdViewCallback(
                adRequestId,
                crackleInAppBid,
                sspName,
                fromAutoRefresh,
                isAdStatusReturned,
                onAdLoadCompleted,
                adUnitInfo,
                startTime,
                context,
                adFormat,
                crackleAdViewAdListener,
                price,
                isFirstAdRequest,
                refreshAd,
                sspIndex,
                sspCount,
                totalSspCount,
                isFromBid,
                sspSequence,
                autoRetryNumber,
                inhouseBid
            )
            return adRequest
        }

        /**
         * Last step of a load. Without an override, it picks in-house info at the higher of price
         * and the unit's in-house floor. If that info and source "13" both exist, it loads them
         * and returns. Otherwise it runs the no-fill path: refresh on the original request, an
         * optional delayed auto retry, and the completion signal.
         */
        fun completeAdLoad(
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            price: Double,
            fromAutoRefresh: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            sspIndex: Int,
            sspCount: Int,
            totalSspCount: Int,
            floorPrice: Double,
            crackleInAppBid: AdConfig2,
            isFromBid: Boolean,
            sspSequence: String,
            autoRetryNumber: Int,
            inhouseBid: SequenceOverrides?
        ) {
            try {
                // A non-null inhouseBid means the in-house attempt has already run and ended here,
                // so skipping the selection keeps it from being tried again for the same request.
                if (inhouseBid == null) {
                    val selectedInHouseInfo = FloorPriceUtils.selectInHouseInfo(
                        adUnitInfo,
                        maxOf(price, adUnitInfo.inhouseBidFloorPrice)
                    )
                    if (selectedInHouseInfo != null) {
                        AdCache.sspMap["13"]?.let { ssp ->
                            CrackleAdView.adLoader.loadFromSsp(
                                ssp,
                                context,
                                adFormat,
                                adUnitInfo,
                                adRequestId,
                                crackleAdViewAdListener,
                                price,
                                fromAutoRefresh,
                                isFirstAdRequest,
                                onAdLoadCompleted,
                                refreshAd,
                                sspIndex,
                                sspCount,
                                totalSspCount,
                                floorPrice,
                                crackleInAppBid,
                                isFromBid,
                                sspSequence,
                                autoRetryNumber,
                                selectedInHouseInfo
                            )
                            return
                        }
                    }
                }

                // No ad: request a refresh, schedule an automatic retry and report completion.
                if (autoRetryNumber == 0 && (!isFirstAdRequest.get() || AdMediationManager.configKey.isEmpty())) refreshAd()
                // Auto retries apply only to units that cache ads and only while under
                // maxAutoRetries. With a limit of 3, requests numbered 0, 1 and 2 schedule
                // follow-ups 1, 2 and 3, and request 3 stops. The refresh call above fires only on
                // the original request (autoRetryNumber 0).
                if (AdCache.shouldCacheAd(adUnitInfo) && autoRetryNumber < adUnitInfo.maxAutoRetries) {
                    MainThreadRunner.runBackgroundTaskWithDelay({
                        retryRequestAfterDelay(context, adFormat, adUnitInfo, crackleAdViewAdListener, price, autoRetryNumber)
                    }, AdMediationManager.retryIntervalMs(autoRetryNumber + 1))
                }
                // getAndSet(false) lets the first request signal completion once. After that,
                // completion is signalled only when configKey is empty.
                if (fromAutoRefresh && (isFirstAdRequest.getAndSet(false) || AdMediationManager.configKey.isEmpty())) onAdLoadCompleted()

            } catch (e: Throwable) {
                // Code "7" marks failures raised in completeAdLoad.
                ErrorReporter.report(e.stackTraceToString(), "CrackleAdView_static_Function", "7")
                if (fromAutoRefresh) onAdLoadCompleted()
            }
        }

        // Entry point. Called from the manager.
        fun requestAd(
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = NoFillChecker.newRequestId(),
            crackleAdViewAdListener: CrackleAdViewAdListener? = null,
            price: Double = 0.0,
            fromAutoRefresh: Boolean = false,
            isFirstAdRequest: AtomicBoolean = AtomicBoolean(false),
            onAdLoadCompleted: () -> Unit = {},
            refreshAd: () -> Unit = {},
            autoRetryNumber: Int = 0
        ) {
            // Every path below reads adFormat[0], so an empty list ends here, and auto-refresh
            // still gets its completion call.
            try {
                if (adFormat.isEmpty()) {
                    if (fromAutoRefresh) onAdLoadCompleted()
                    return
                }
                // The SDK state is read once and handed to the cap check, together with a deferred
                // reload action and an immediate load action. This method does not start a load
                // itself.
                val init = CrackleAdView.sdkInitialized
                val deferredAdViewLoad = AdViewReloadAction(
                    context, adFormat, adUnitInfo, crackleAdViewAdListener, price, onAdLoadCompleted, refreshAd,
                    autoRetryNumber
                )

                AdEventReporter.checkFrequencyCap(
                    adUnitInfo,
                    crackleAdViewAdListener,
                    null,
                    fromAutoRefresh,
                    init,
                    deferredAdViewLoad,
                    AdViewLoadAction(
                        context,
                        adFormat,
                        adUnitInfo,
                        adRequestId,
                        crackleAdViewAdListener,
                        price,
                        fromAutoRefresh,
                        isFirstAdRequest,
                        onAdLoadCompleted,
                        refreshAd,
                        autoRetryNumber
                    )
                )
                // The load is counted once the cap check returns, whichever action it chose,
                // unless the check threw.
                AdEventTracker.trackLoad(adUnitInfo.adUnitId)
            } catch (e: Throwable) {
                // Code "1" marks failures raised in requestAd.
                ErrorReporter.report(e.stackTraceToString(), "CrackleAdView_static_Function", "1")
                if (fromAutoRefresh) onAdLoadCompleted()
            }
        }

        /**
         * Timeout target for tiers above 1. If it claims the guard and no ad was returned, it
         * completes the load directly at floor 0.0. It does not add to RequestCounter, so the
         * parallel failure count is bypassed.
         */
        fun startAdRequest(
            adRequestId: String,
            isAdStatusReturned: AtomicBoolean,
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            price: Double,
            fromAutoRefresh: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            sspIndex: Int,
            sspCount: Int,
            totalSspCount: Int,
            crackleInAppBid: AdConfig2,
            isFromBid: Boolean,
            sspSequence: String,
            autoRetryNumber: Int,
            inhouseBid: SequenceOverrides?
        ) {
            if (!AdReturnTracker.isAdReturned(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
                completeAdLoad(
                    context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, price,
                    fromAutoRefresh, isFirstAdRequest, onAdLoadCompleted, refreshAd, sspIndex,
                    sspCount, totalSspCount, 0.0, crackleInAppBid, isFromBid,
                    sspSequence, autoRetryNumber, inhouseBid
                )
            }
        }

        // Starts a fresh request for the next automatic retry.
        fun retryRequestAfterDelay(
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            price: Double,
            autoRetryNumber: Int
        ) {
            // Each retry gets a new request id, so error counts and return tracking start empty.
            // fromAutoRefresh, isFirstAdRequest and both callbacks fall back to defaults, so
            // retries never call the original caller's onAdLoadCompleted or refreshAd.
            // toMutableList passes a copy of the formats.
            requestAd(
                context,
                adFormat.toMutableList(),
                adUnitInfo,
                NoFillChecker.newRequestId(),
                crackleAdViewAdListener,
                price,
                autoRetryNumber = autoRetryNumber + 1
            )
        }

        /**
         * Adds one to retryNumber, so loadFromSspMap's empty-map retry runs at most once.
         */
        fun retryRequestStep(
            instance: AdLoader2,
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            price: Double,
            fromAutoRefresh: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            retryNumber: Int,
            callNumber: Int,
            crackleInAppBid: AdConfig2,
            isFromBid: Boolean,
            adsError: AdsError,
            autoRetryNumber: Int
        ) {
            instance.loadFromSspMap(
                context,
                adFormat,
                adUnitInfo,
                adRequestId,
                crackleAdViewAdListener,
                price,
                fromAutoRefresh,
                isFirstAdRequest,
                onAdLoadCompleted,
                refreshAd,
                retryNumber + 1,
                callNumber,
                crackleInAppBid,
                isFromBid,
                adsError,
                autoRetryNumber
            )
        }

        /**
         * Tier 1 timeout target. It routes through CrackleAdView.adLoader to handleFallback with
         * the load's own guard, so a timeout and a late result cannot both move the waterfall.
         */
        fun forwardAdLoad(
            isAdStatusReturned: AtomicBoolean,
            sspName: String,
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            price: Double,
            fromAutoRefresh: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            sspIndex: Int,
            sspCount: Int,
            totalSspCount: Int,
            crackleInAppBid: AdConfig2,
            isFromBid: Boolean,
            sspSequence: String,
            autoRetryNumber: Int,
            inhouseBid: SequenceOverrides?
        ) {
            CrackleAdView.adLoader.handleFallback(
                isAdStatusReturned, sspName, context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener,
                price, fromAutoRefresh, isFirstAdRequest, onAdLoadCompleted, refreshAd, sspIndex,
                sspCount, totalSspCount, crackleInAppBid, isFromBid, sspSequence, autoRetryNumber, inhouseBid
            )
        }

        /**
         * Records one failure for the request id and completes when the count matches the parallel
         * width. That width is totalSspCount for tier 1 and the smaller of totalSspCount and
         * tierId otherwise. For example, tier 3 with 5 sources completes on the 3rd failure, and
         * tier 1 with a total of 4 completes on the 4th. The count is removed before completing,
         * so a later batch starts from zero.
         */
        fun loadIfAllowed(
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            price: Double,
            fromAutoRefresh: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            sspIndex: Int,
            sspCount: Int,
            totalSspCount: Int,
            floorPrice: Double,
            crackleInAppBid: AdConfig2,
            isFromBid: Boolean,
            sspSequence: String,
            autoRetryNumber: Int,
            inhouseBid: SequenceOverrides?
        ) {
            try {
                RequestCounter.incrementErrorCount(adRequestId)
                // Complete only once every SSP loaded in parallel has failed.
                val requestCounter = if (adUnitInfo.tierId == 1) totalSspCount else totalSspCount.coerceAtMost(adUnitInfo.tierId)
                if (RequestCounter.getErrorCount(adRequestId) == requestCounter) {
                    RequestCounter.removeErrorCount(adRequestId)
                    completeAdLoad(
                        context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, price,
                        fromAutoRefresh, isFirstAdRequest, onAdLoadCompleted, refreshAd, sspIndex,
                        sspCount, totalSspCount, floorPrice, crackleInAppBid, isFromBid,
                        sspSequence, autoRetryNumber, inhouseBid
                    )
                }
            } catch (e: Throwable) {
                // Code "6" marks failures raised in loadIfAllowed.
                ErrorReporter.report(e.stackTraceToString(), "CrackleAdView_static_Function", "6")
                if (fromAutoRefresh) onAdLoadCompleted()
            }
        }

        /**
         * Issues the actual banner request to the source. It wires up the callback, failure and
         * price reporting, extras and the reporting bundle, then records frequency and tracks the
         * load.
         */
        fun loadBannerFromSsp(
            ssp: SSP,
            context: Context,
            isFirstAdRequest: AtomicBoolean,
            adUnitInfo: AdUnitInfo,
            adFormat: List<AdFormat>,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            price: Double,
            fromAutoRefresh: Boolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            sspIndex: Int,
            sspCount: Int,
            totalSspCount: Int,
            isFromBid: Boolean,
            sspSequence: String,
            autoRetryNumber: Int,
            inhouseBid: SequenceOverrides?,
            adUnitFromFloor: String,
            floorPrice: Double,
            crackleInAppBid: AdConfig2,
            enabledSspNames: List<String>,
            recordFrequency: Boolean
        ) {
            try {
                // Formats are rebuilt with their defaults unless the original ones may be reused.
                val adFormatUpdated = if (isFirstAdRequest.get() && adUnitInfo.catchRequestError) {
                    adFormat
                } else {
                    adFormat.map {
                        when (it) {
                            is AdFormat.B -> AdFormat.B()
                            is AdFormat.LB -> AdFormat.LB()
                            is AdFormat.AB -> AdFormat.AB(it.width, it.type)
                            else -> it
                        }
                    }
                }

                // The callback receives the original formats, while the source receives
                // adFormatUpdated. The start time is taken here, just before the load call.
                val bannerAdCallback = createAdRequest(
                    ssp.name,
                    context,
                    adFormat,
                    adUnitInfo,
                    adRequestId,
                    crackleAdViewAdListener,
                    price,
                    fromAutoRefresh,
                    isFirstAdRequest,
                    onAdLoadCompleted,
                    refreshAd,
                    sspIndex,
                    sspCount,
                    totalSspCount,
                    crackleInAppBid,
                    isFromBid,
                    sspSequence,
                    autoRetryNumber,
                    System.currentTimeMillis(),
                    inhouseBid
                )

                // The failure-reporting action and the price-reporting action are passed to
                // loadBannerAd next to the callback.
                val sspRequestContext = ReportSspFailureAction(context, adUnitInfo, ssp, inhouseBid)

                val bannerAdCallbackWrapper = PriceReportAction(adUnitInfo, ssp)

                ssp.loadBannerAd(
                    context,
                    adUnitFromFloor,
                    adFormatUpdated,
                    bannerAdCallback,
                    sspRequestContext,
                    bannerAdCallbackWrapper,
                    floorPrice,
                    inhouseBid?.let {
                        // Extras come from the override's six fields with nulls dropped. Without
                        // an override, the in-app bid's extras are used.
                        listOfNotNull(it.firstExtra, it.secondExtra, it.thirdExtra, it.fourthExtra, it.fifthExtra, it.sixthExtra)
                    } ?: crackleInAppBid.extras,
                    adUnitInfo.delay,
                    AdCache.buildReportingBundle(context, ssp, adUnitFromFloor, price, sspSequence, fromAutoRefresh, enabledSspNames),
                    adUnitInfo.priority,
                    AdKeyBuilder.isNormalBannerAdCall(ssp.name, adUnitInfo),
                    adUnitInfo.adUnitId,
                    adRequestId
                )

                // Frequency is recorded only after loadBannerAd returns, so a load that throws
                // does not count toward the cap.
                if (recordFrequency) {
                    FrequencyCap.recordLoadTime(ssp.name, adUnitInfo)
                }
                // Tracking also runs only when the load call did not throw.
                AdEventTracker.trackSspLoad(adUnitInfo.adUnitId, ssp.name, fromAutoRefresh)
            } catch (e: Throwable) {
                // Code "3F" marks failures raised in loadBannerFromSsp.
                ErrorReporter.report(e.stackTraceToString(), "CrackleAdView_static_Function", "3F")
                if (fromAutoRefresh) onAdLoadCompleted()
            }
        }
    }
}
