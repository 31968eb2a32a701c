package ads.loader

import android.content.Context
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
import app.ads.AdCache as Utils
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2 as AdConfig
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.AdMediationManager as RetryPolicy
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP
import util.ThrowableUtils

/**
 * Drives the SSP sequence for native and format-based ads: it filters eligible SSPs, runs bid
 * rounds, loads SSPs in price order, handles failures and timeouts, and schedules retries. Every
 * method catches Throwable, reports it with its own call-site code and, when autoShow is set,
 * completes the request, so exceptions never reach the caller.
 */
class AdLoaderEngine {

    /**
     * Loads a native ad for a single ad unit from the eligible SSPs.
     *
     * SSPs are filtered by the ad unit's SSP set, native or bid support, floor price and frequency cap. In mode 1 a
     * bid round is requested first unless [shouldSkipBid] is set; otherwise the SSPs are sorted by price and loaded
     * starting at [count].
     *
     * @param context The Android context used when preparing and loading ads.
     * @param adUnitInfo Ad unit configuration including mode, SSP set, pricing and frequency rules.
     * @param adRequestId Identifier for the overall ad request.
     * @param listener Optional listener to receive ad callbacks.
     * @param floorPrice Minimum price used when evaluating SSP floor prices.
     * @param onAdLoadCompleted Callback invoked on failure when [autoShow] is true.
     * @param index Number of retries already made while no SSP was eligible.
     * @param count Position in the sorted SSP list to start loading from.
     */
    fun loadSspsForUnit(
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        floorPrice: Double,
        autoShow: Boolean,
        onAdLoadCompleted: () -> Unit,
        index: Int,
        count: Int,
        crackleInAppBid: AdConfig,
        shouldSkipBid: Boolean,
        adsError: AdsError,
        maximumValue: Int
    ) {
        try {
            // Only SSPs named in the ad unit's set are eligible; "13" is left out so it is only
            // reached through tryLoadSsp.
            val sspList = Utils.sspMap.filter { adUnitInfo.sspSet.backing.contains(it.key) }
                .filter { it.key != "13" }
                .filter { it.value.isNativeAdSupported() || it.value.isBidSupported() }
                .filter {
                    // An SSP must have an ad unit at the highest of the three floors. For example,
                    // a caller floor of 0.5, a bid price of 1.2 and a unit floor of 0.8 check
                    // against 1.2.
                    FloorPriceUtils.hasFloorPriceAdUnit(
                        adUnitInfo,
                        context,
                        it.key,
                        maxOf(floorPrice, maxOf(crackleInAppBid.price, adUnitInfo.floorPrice))
                    )
                }
                .filter { !FrequencyCap.isFrequencyCapped(it.key, adUnitInfo) }
                .takeIf { it.isNotEmpty() }

            if (sspList != null) {
                // The bid round takes over the load. The return leaves any continuation to the
                // actions handed to requestBids, which carry the same request state.
                if (adUnitInfo.mode == 1 && !shouldSkipBid) {
                    val bidderSsps = sspList.filter { it.value.isBidSupported() }.map { it.value }
                    if (bidderSsps.isNotEmpty()) {
                        // The bid round is sorted with an empty request id, while the price list
                        // below uses adRequestId.
                        val sortedSsps = BidPricing.sortSspSelection(
                            bidderSsps,
                            adUnitInfo,
                            "",
                            crackleInAppBid,
                            floorPrice
                        )
                        BidManager2.requestBids(
                            context,
                            sortedSsps,
                            adUnitInfo,
                            autoShow,
                            AdLoadFailureHandler(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                floorPrice,
                                autoShow,
                                onAdLoadCompleted,
                                index,
                                count,
                                crackleInAppBid,
                                maximumValue
                            ),
                            AdViewFailureHandler(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                floorPrice,
                                autoShow,
                                onAdLoadCompleted,
                                index,
                                count,
                                adsError,
                                maximumValue
                            )
                        )
                        return
                    }
                }

                // In mode 1 bidders are left out of the price-sorted list; they were offered the
                // bid round and appear only at the end of sspSequence.
                val priceList = BidPricing.sortSspSelection(
                    if (adUnitInfo.mode == 1)
                        sspList.filter { !it.value.isBidSupported() }.map { it.value }
                    else
                        sspList.map { it.value },
                    adUnitInfo, adRequestId, crackleInAppBid, floorPrice
                )

                // In mode 1 the sequence is the in-app bid's name, then the priced SSPs, then the
                // other bidders, joined without separators. For example, bid "A", priced "B" and
                // "C", and bidders "A" and "D" give "ABCD".
                val sspSequence = if (adUnitInfo.mode == 1) {
                    StringBuilder().apply {
                        append(crackleInAppBid.name)
                        priceList.forEach { append(it.ssp.name) }
                        sspList.filter { it.value.isBidSupported() && it.value.name != crackleInAppBid.name }
                            .map { it.value }.forEach { append(it.name) }
                    }.toString()
                } else {
                    priceList.joinToString("") { it.ssp.name }
                }

                // The number of sequence slots, with one extra slot for the in-app bid when it has
                // a name. For example, 3 priced SSPs plus a named bid gives n = 4. It is passed on
                // as maximumValue and used as the finish count.
                val n = priceList.size + (if (crackleInAppBid.name.isNotEmpty()) 1 else 0)

                if (count < priceList.size) {
                    // mode is the number of SSPs loaded in parallel from position count. For
                    // example, mode 3 with count 0 loads positions 0, 1 and 2; with only two
                    // priced SSPs, getOrNull skips position 2. In mode 1 exactly one SSP is
                    // loaded, and the next one only after a failure.
                    for (i in count until count + adUnitInfo.mode) {
                        priceList.getOrNull(i)?.let { entry ->
                            CrackleAdLoader.loaderHelper.loadUnitFromSsp(
                                entry.ssp, context, adUnitInfo, adRequestId, listener, floorPrice,
                                autoShow, onAdLoadCompleted, i, priceList.size, n, entry.price, crackleInAppBid,
                                shouldSkipBid, sspSequence, maximumValue
                            )
                        }
                    }
                } else {
                    // All priced positions are used up, so the in-app bid's SSP is tried last if
                    // the policy allows it and the SSP is still eligible. The return skips the
                    // retry so the request is not completed twice.
                    if (AdPolicy.isPolicyEnabled(crackleInAppBid)) {
                        sspList.filter { it.key == crackleInAppBid.name }.firstNotNullOfOrNull { it.value }?.let { ssp ->
                            CrackleAdLoader.loaderHelper.loadUnitFromSsp(
                                ssp, context, adUnitInfo, adRequestId, listener, floorPrice,
                                autoShow, onAdLoadCompleted, count, priceList.size, n, crackleInAppBid.price,
                                crackleInAppBid, shouldSkipBid, sspSequence, maximumValue
                            )
                            return
                        }
                    }
                    // No SSP is left. The carried retry count (maximumValue) is used as
                    // scheduleRetry's index.
                    scheduleRetry(
                        context, adUnitInfo, listener, floorPrice,
                        autoShow, onAdLoadCompleted, maximumValue
                    )
                }
            } else {
                // An empty eligible list gets one retry after 200 ms. retryLoadSspsForUnit raises
                // index to 1, so a second empty result goes to scheduleRetry instead.
                if (index < 1) {
                    MainThreadRunner.runBackgroundTaskWithDelay({
                        retryLoadSspsForUnit(
                            this,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            floorPrice,
                            autoShow,
                            onAdLoadCompleted,
                            index,
                            count,
                            crackleInAppBid,
                            shouldSkipBid,
                            adsError,
                            maximumValue
                        )
                    }, 200)
                } else {
                    scheduleRetry(
                        context, adUnitInfo, listener, floorPrice,
                        autoShow, onAdLoadCompleted, maximumValue
                    )
                }
            }
        } catch (e: Throwable) {
            // The last argument names the call site, so every catch in this class passes its own
            // code.
            ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "2")
            if (autoShow) onAdLoadCompleted()
        }
    }

    /**
     * Loads an ad for the given ad formats from the eligible SSPs.
     *
     * SSPs are filtered by the ad unit's SSP set, support for the first format or bidding, floor price and frequency
     * cap. In mode 1 a bid round is requested first unless [shouldSkipBid] is set; otherwise the SSPs are sorted by
     * price and loaded starting at [count].
     *
     * @param context Android context used for SSP lookups and loading.
     * @param adFormat List of ad formats to try; the first one decides SSP support.
     * @param index Number of retries already made while no SSP was eligible.
     * @param count Position in the sorted SSP list to start loading from.
     */
    fun loadSspsForFormats(
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        floorPrice: Double,
        autoShow: Boolean,
        onAdLoadCompleted: () -> Unit,
        index: Int,
        count: Int,
        crackleInAppBid: AdConfig,
        shouldSkipBid: Boolean,
        adsError: AdsError,
        maximumValue: Int
    ) {
        try {
            val sspList = Utils.sspMap.filter { adUnitInfo.sspSet.backing.contains(it.key) }
                .filter { it.key != "13" }
                .filter {
                    // Support is checked against the first format only. An empty list throws here
                    // and ends up in the catch.
                    it.value.isBannerAdSupported(adFormat[0]) || it.value.isBidSupported()
                }
                .filter {
                    FloorPriceUtils.hasFloorPriceAdUnit(
                        adUnitInfo,
                        context,
                        it.key,
                        maxOf(floorPrice, maxOf(crackleInAppBid.price, adUnitInfo.floorPrice))
                    )
                }
                .filter { !FrequencyCap.isFrequencyCapped(it.key, adUnitInfo) }
                .takeIf { it.isNotEmpty() }

            if (sspList != null) {
                if (adUnitInfo.mode == 1 && !shouldSkipBid) {
                    val bidderSsps = sspList.filter { it.value.isBidSupported() }.map { it.value }
                    if (bidderSsps.isNotEmpty()) {
                        // The bid round is sorted with an empty request id, while the price list
                        // below uses adRequestId.
                        val sortedSsps = BidPricing.sortSspSelection(bidderSsps, adUnitInfo, "", crackleInAppBid, floorPrice)
                        BidManager2.requestBids(
                            context,
                            sortedSsps,
                            adUnitInfo,
                            autoShow,
                            RetryBannerLoadAction(
                                context, adFormat, adUnitInfo, adRequestId, listener,
                                floorPrice, autoShow, onAdLoadCompleted, index, count, crackleInAppBid, maximumValue
                            ),
                            AdViewLoadHandler(
                                context, adFormat, adUnitInfo, adRequestId, listener,
                                floorPrice, autoShow, onAdLoadCompleted, index, count, adsError, maximumValue
                            )
                        )
                        return
                    }
                }

                val priceList = BidPricing.sortSspSelection(
                    if (adUnitInfo.mode == 1)
                        sspList.filter { !it.value.isBidSupported() }.map { it.value }
                    else
                        sspList.map { it.value },
                    adUnitInfo, adRequestId, crackleInAppBid, floorPrice
                )

                val sspSequence = if (adUnitInfo.mode == 1) {
                    StringBuilder().apply {
                        append(crackleInAppBid.name)
                        priceList.forEach { append(it.ssp.name) }
                        sspList.filter { it.value.isBidSupported() && it.value.name != crackleInAppBid.name }
                            .map { it.value }.forEach { append(it.name) }
                    }.toString()
                } else {
                    priceList.joinToString("") { it.ssp.name }
                }
                val n = priceList.size + (if (crackleInAppBid.name.isNotEmpty()) 1 else 0)

                // count is the next position to load. Once it passes the priced list, only the
                // in-app bid's SSP or the in-house and retry fallback is left.
                if (count < priceList.size) {
                    for (i in count until count + adUnitInfo.mode) {
                        priceList.getOrNull(i)?.let { entry ->
                            CrackleAdLoader.loaderHelper.loadFromSsp(
                                entry.ssp, context, adFormat, adUnitInfo, adRequestId, listener,
                                floorPrice, autoShow, onAdLoadCompleted, i, priceList.size, n, entry.price,
                                crackleInAppBid, shouldSkipBid, sspSequence, maximumValue,
                                overrides = null
                            )
                        }
                    }
                } else {
                    // The return skips tryLoadSsp, so the request is not completed twice while the
                    // in-app bid's SSP is loading.
                    if (AdPolicy.isPolicyEnabled(crackleInAppBid)) {
                        sspList.filter { it.key == crackleInAppBid.name }.firstNotNullOfOrNull { it.value }?.let { ssp ->
                            CrackleAdLoader.loaderHelper.loadFromSsp(
                                ssp, context, adFormat, adUnitInfo, adRequestId, listener,
                                floorPrice, autoShow, onAdLoadCompleted, count, priceList.size, n,
                                crackleInAppBid.price, crackleInAppBid, shouldSkipBid, sspSequence,
                                maximumValue, overrides = null
                            )
                            return
                        }
                    }
                    // Unlike the native path, the format path falls back to tryLoadSsp, which can
                    // still try the in-house SSP before scheduling a retry. The price is 0.0 and
                    // the sequence is "".
                    tryLoadSsp(
                        context, adFormat, adUnitInfo, adRequestId, listener, floorPrice,
                        autoShow, onAdLoadCompleted, count, priceList.size, n,
                        0.0, crackleInAppBid, shouldSkipBid, "", maximumValue, null
                    )
                }
            } else {
                // An empty eligible list gets one retry after 200 ms. retryLoadSspsForFormats
                // raises index to 1, so a second empty result goes to tryLoadSsp instead.
                if (index < 1) {
                    MainThreadRunner.runBackgroundTaskWithDelay({
                        retryLoadSspsForFormats(
                            this, context, adFormat, adUnitInfo, adRequestId, listener,
                            floorPrice, autoShow, onAdLoadCompleted, index, count, crackleInAppBid,
                            shouldSkipBid, adsError, maximumValue
                        )
                    }, 200)
                } else {
                    // Still nothing eligible after the retry. A list size of 0 and a single slot
                    // for the in-house attempt are passed so tryLoadSsp can still reach the
                    // in-house SSP before a retry is scheduled.
                    tryLoadSsp(
                        context, adFormat, adUnitInfo, adRequestId, listener, floorPrice,
                        autoShow, onAdLoadCompleted, count, 0, 1,
                        0.0, crackleInAppBid, shouldSkipBid, "", maximumValue, null
                    )
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "9")
            if (autoShow) onAdLoadCompleted()
        }
    }

    /**
     * Loads an ad for the given formats from a single SSP.
     *
     * Bid-capable SSPs outside mode 1 go through a bid request first; other SSPs are loaded directly. When the SSP is
     * not configured for the format or has no ad unit, the next SSP in the sequence is tried.
     *
     * @param sspSequence Names of the SSPs in the order they are tried; forwarded for tracking.
     * @param overrides Optional in-house override; when set it supplies the ad unit and key values.
     */
    fun loadFromSsp(
        ssp: SSP,
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        floorPrice: Double,
        autoShow: Boolean,
        onAdLoadCompleted: () -> Unit,
        index: Int,
        count: Int,
        maximumValue: Int,
        price: Double,
        crackleInAppBid: AdConfig,
        shouldSkipBid: Boolean,
        sspSequence: String,
        maxCount: Int,
        overrides: SequenceOverrides?
    ) {
        try {
            // In mode 1 the in-app bid's own SSP loads with the bid's label. Every other SSP looks
            // up the ad unit that matches its price.
            val adUnit = if (crackleInAppBid.name == ssp.name && adUnitInfo.mode == 1) {
                crackleInAppBid.label
            } else {
                FloorPriceUtils.getFloorPriceAdUnit(adUnitInfo, context, ssp.name, price)
            }

            // first holds the formats later used for the reporting bundle. second holds the SSP
            // names configured for this format.
            val adUnitIds = context.getSspList(adFormat[0])
            val configuredSspNames = adUnitIds.second

            // An override supplies its own ad unit, so an empty floor ad unit is accepted only
            // when overrides are given.
            if (ssp.name in configuredSspNames && (adUnit.isNotEmpty() || overrides != null)) {
                // Outside mode 1 a bid-capable SSP gets its own one-SSP bid round with its price
                // as the floor. In mode 1 bidders were already offered the round in
                // loadSspsForFormats.
                if (ssp.isBidSupported() && adUnitInfo.mode != 1) {
                    BidManager2.requestBids(
                        context,
                        listOf(SspFloorPrice(ssp, price)),
                        adUnitInfo,
                        autoShow,
                        BidFormatLoadAction(
                            context, adFormat, adUnitInfo, adRequestId, listener,
                            floorPrice, autoShow, onAdLoadCompleted, index, count,
                            maximumValue, price, crackleInAppBid, shouldSkipBid, sspSequence, maxCount, overrides
                        ),
                        BannerAdLoadAction(
                            adUnitIds, ssp, context, adUnitInfo, adFormat, adRequestId,
                            listener, floorPrice, autoShow, onAdLoadCompleted, index, count,
                            maximumValue, shouldSkipBid, sspSequence, maxCount, overrides
                        )
                    )
                } else {
                    // The override's ad unit wins over the floor ad unit. The last argument
                    // records frequency-cap load time only for SSPs that do not bid.
                    loadUnifiedFromSsp(
                        ssp, context, adUnitInfo, adFormat, adRequestId, listener,
                        floorPrice, autoShow, onAdLoadCompleted, index, count, maximumValue,
                        shouldSkipBid, sspSequence, maxCount, overrides,
                        overrides?.adUnitId ?: adUnit, price,
                        crackleInAppBid, adUnitIds.first, !ssp.isBidSupported()
                    )
                }
            } else {
                if (adUnitInfo.mode == 1) {
                    // Callers pass a fresh flag, so only AdReturnTracker can stop this hand-off.
                    // In mode 1 the failure moves the sequence on, and the attempt is still
                    // counted below.
                    handleSspFailure(
                        AtomicBoolean(false), ssp.name, context, adFormat, adUnitInfo,
                        adRequestId, listener, floorPrice, autoShow, onAdLoadCompleted,
                        index, count, maximumValue, crackleInAppBid, shouldSkipBid,
                        sspSequence, maxCount, overrides
                    )
                }
                // Positional arguments pass the sequence size as maximumValue, which
                // checkAndLoadFormats uses as the number of attempts to wait for.
                checkAndLoadFormats(
                    context, adFormat, adUnitInfo, adRequestId, listener, floorPrice,
                    autoShow, onAdLoadCompleted, index, count, maximumValue, price,
                    crackleInAppBid, shouldSkipBid, sspSequence, maxCount, overrides
                )
            }
        } catch (e: Throwable) {
            ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "10")
            if (autoShow) onAdLoadCompleted()
        }
    }

    /**
     * Loads a native ad from a single SSP.
     *
     * Bid-capable SSPs outside mode 1 go through a bid request first; other SSPs are loaded directly. When the SSP is
     * not configured for native ads or has no ad unit, the next SSP in the sequence is tried.
     *
     * @param sspSequence Names of the SSPs in the order they are tried; forwarded for tracking.
     */
    fun loadUnitFromSsp(
        ssp: SSP,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        floorPrice: Double,
        autoShow: Boolean,
        onAdLoadCompleted: () -> Unit,
        index: Int,
        count: Int,
        maximumValue: Int,
        price: Double,
        crackleInAppBid: AdConfig,
        shouldSkipBid: Boolean,
        sspSequence: String,
        maxCount: Int,
    ) {
        try {
            val adUnit = if (crackleInAppBid.name == ssp.name && adUnitInfo.mode == 1) {
                crackleInAppBid.label
            } else {
                FloorPriceUtils.getFloorPriceAdUnit(adUnitInfo, context, ssp.name, price)
            }

            val adUnitIds = context.getSspList(AdFormat.N)
            val configuredSspNames = adUnitIds.second

            // No override exists for native loads, so an empty ad unit always counts as a failure
            // here.
            if (ssp.name in configuredSspNames && adUnit.isNotEmpty()) {
                // Outside mode 1 a bid-capable SSP gets its own one-SSP bid round with its price
                // as the floor.
                if (ssp.isBidSupported() && adUnitInfo.mode != 1) {
                    BidManager2.requestBids(
                        context,
                        listOf(SspFloorPrice(ssp, price)),
                        adUnitInfo,
                        autoShow,
                        AdLoadFailureAction(
                            context, adUnitInfo, adRequestId, listener, floorPrice,
                            autoShow, onAdLoadCompleted, maxCount, maximumValue
                        ),
                        BannerSspLoadAction(
                            adUnitIds, ssp, context, adUnitInfo, adRequestId, listener,
                            floorPrice, autoShow, onAdLoadCompleted, index, count, maximumValue,
                            shouldSkipBid, sspSequence, maxCount
                        )
                    )
                } else {
                    // The last argument records frequency-cap load time only for SSPs that do not
                    // bid.
                    loadNativeFromSsp(
                        ssp, context, adUnitInfo, adRequestId, listener, floorPrice,
                        autoShow, onAdLoadCompleted, index, count, maximumValue,
                        shouldSkipBid, sspSequence, maxCount, adUnit, price,
                        crackleInAppBid, adUnitIds.first, !ssp.isBidSupported()
                    )
                }
            } else {
                if (adUnitInfo.mode == 1) {
                    handleUnitSspFailure(
                        AtomicBoolean(false), ssp.name, context, adUnitInfo, adRequestId,
                        listener, floorPrice, autoShow, onAdLoadCompleted, index, count,
                        maximumValue, crackleInAppBid, shouldSkipBid, sspSequence, maxCount
                    )
                }
                // Positional arguments shift here: the retry count (maxCount) becomes
                // checkAndLoadUnit's index, and maximumValue (the sequence size n) becomes its
                // count, which is the number of finished attempts the counter waits for.
                checkAndLoadUnit(
                    context, adUnitInfo, adRequestId, listener, floorPrice, autoShow, onAdLoadCompleted,
                    maxCount, maximumValue
                )
            }
        } catch (e: Throwable) {
            ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "3")
            if (autoShow) onAdLoadCompleted()
        }
    }

    /**
     * Handle a failed or timed-out SSP for an ad request, at most once per [isAdStatusReturned] flag.
     *
     * When no ad was returned yet, the in-app bid's SSP is tried for auto-shown requests, otherwise the next SSP in
     * the sequence, and after the last one the in-app bid's SSP.
     *
     * @param isAdStatusReturned Flag that makes sure a failure is only processed once.
     * @param sspName Name of the SSP that failed.
     */
    fun handleSspFailure(
        isAdStatusReturned: AtomicBoolean,
        sspName: String,
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        floorPrice: Double,
        autoShow: Boolean,
        onAdLoadCompleted: () -> Unit,
        index: Int,
        count: Int,
        maximumValue: Int,
        crackleInAppBid: AdConfig,
        shouldSkipBid: Boolean,
        sspSequence: String,
        maxCount: Int,
        overrides: SequenceOverrides?
    ) {
        try {
            // The tracker is checked before the flag, so a request that already returned an ad
            // leaves the flag untouched. Only the first caller that wins getAndSet goes on to the
            // fallback.
            if (AdReturnTracker.isAdReturned(adRequestId)) return
            if (isAdStatusReturned.getAndSet(true)) return

            // The in-app bid's SSP is tried first only for auto-shown requests with the policy on
            // whose failed SSP is not already that bid's SSP. All other cases walk the sequence.
            if (!autoShow || !AdPolicy.isPolicyEnabled(crackleInAppBid) || crackleInAppBid.name == sspName) {
                // Positions are 0-based. For example, with count 3, a failure at index 1 moves on
                // to index 2, and a failure at index 2 falls through to the in-app bid's SSP.
                if (index < count - 1) {
                    // Restarts the format load at the next position. index resets to 0 so the one
                    // empty-list retry is available again, count becomes index + 1, the in-app bid
                    // is replaced by what AdPolicy.nextIndex returns for the failed SSP, and the
                    // retry count travels in maximumValue.
                    loadSspsForFormats(
                        context, adFormat, adUnitInfo, adRequestId, listener, floorPrice,
                        autoShow, onAdLoadCompleted, 0, index + 1, AdPolicy.nextIndex(crackleInAppBid, sspName),
                        shouldSkipBid, AdErrors.internalError, maxCount
                    )
                } else if (AdPolicy.isPolicyEnabled(crackleInAppBid) && crackleInAppBid.name != sspName) {
                    Utils.sspMap[crackleInAppBid.name]?.let { ssp ->
                        CrackleAdLoader.loaderHelper.loadFromSsp(
                            ssp, context, adFormat, adUnitInfo, adRequestId, listener,
                            floorPrice, autoShow, onAdLoadCompleted, index, count, maximumValue,
                            crackleInAppBid.price, crackleInAppBid, shouldSkipBid, sspSequence,
                            maxCount, overrides
                        )
                    }
                }
            } else {
                // This branch is reached only when autoShow is already true, so the literal true
                // passes the same value; the failed SSP is skipped and the in-app bid's SSP is
                // loaded straight away.
                Utils.sspMap[crackleInAppBid.name]?.let { ssp ->
                    CrackleAdLoader.loaderHelper.loadFromSsp(
                        ssp, context, adFormat, adUnitInfo, adRequestId, listener,
                        floorPrice, true, onAdLoadCompleted, index, count, maximumValue,
                        crackleInAppBid.price, crackleInAppBid, shouldSkipBid, sspSequence,
                        maxCount, overrides
                    )
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "12")
            if (autoShow) onAdLoadCompleted()
        }
    }

    /**
     * Handle a failed or timed-out SSP for a native ad request, at most once per [isAdStatusReturned] flag.
     *
     * When no ad was returned yet, the in-app bid's SSP is tried for auto-shown requests, otherwise the next SSP in
     * the sequence, and after the last one the in-app bid's SSP.
     *
     * @param isAdStatusReturned Flag that makes sure a failure is only processed once.
     * @param sspName Name of the SSP that failed.
     */
    fun handleUnitSspFailure(
        isAdStatusReturned: AtomicBoolean,
        sspName: String,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        floorPrice: Double,
        autoShow: Boolean,
        onAdLoadCompleted: () -> Unit,
        index: Int,
        count: Int,
        maximumValue: Int,
        crackleInAppBid: AdConfig,
        shouldSkipBid: Boolean,
        sspSequence: String,
        maxCount: Int
    ) {
        try {
            if (AdReturnTracker.isAdReturned(adRequestId)) return
            if (isAdStatusReturned.getAndSet(true)) return

            // The in-app bid's SSP is tried first only for auto-shown requests with the policy on
            // whose failed SSP is not already that bid's SSP. All other cases walk the sequence.
            if (!autoShow || !AdPolicy.isPolicyEnabled(crackleInAppBid) || crackleInAppBid.name == sspName) {
                if (index < count - 1) {
                    // Restarts the unit load at the next position. index resets to 0 so the one
                    // empty-list retry is available again, count becomes index + 1, the in-app bid
                    // is replaced by what AdPolicy.nextIndex returns for the failed SSP, and the
                    // retry count travels in maximumValue.
                    loadSspsForUnit(
                        context, adUnitInfo, adRequestId, listener, floorPrice,
                        autoShow, onAdLoadCompleted, 0, index + 1, AdPolicy.nextIndex(crackleInAppBid, sspName),
                        shouldSkipBid, AdErrors.internalError, maxCount
                    )
                } else if (AdPolicy.isPolicyEnabled(crackleInAppBid) && crackleInAppBid.name != sspName) {
                    Utils.sspMap[crackleInAppBid.name]?.let { ssp ->
                        CrackleAdLoader.loaderHelper.loadUnitFromSsp(
                            ssp, context, adUnitInfo, adRequestId, listener, floorPrice,
                            autoShow, onAdLoadCompleted, index, count, maximumValue,
                            crackleInAppBid.price, crackleInAppBid, shouldSkipBid, sspSequence, maxCount
                        )
                    }
                }
            } else {
                // This branch is reached only when autoShow is already true, so the literal true
                // passes the same value.
                Utils.sspMap[crackleInAppBid.name]?.let { ssp ->
                    CrackleAdLoader.loaderHelper.loadUnitFromSsp(
                        ssp, context, adUnitInfo, adRequestId, listener, floorPrice,
                        true, onAdLoadCompleted, index, count, maximumValue,
                        crackleInAppBid.price, crackleInAppBid, shouldSkipBid, sspSequence, maxCount
                    )
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "5")
            if (autoShow) onAdLoadCompleted()
        }
    }

    companion object {
        /**
         * Creates the AdRequest for a native load from one SSP and, when the ad unit has a delay, schedules the
         * timeout handling that moves on to the next SSP.
         *
         * @param sspName Name of the SSP handling the request
         * @param sspSequence Names of the SSPs in the order they are tried
         * @param requestStartTime Time the request was started
         * @return An AdRequest holding the request data and the flag telling whether an ad status was returned
         */
        @JvmStatic
        fun createAdRequest(
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            count: Int,
            maximumValue: Int,
            crackleInAppBid: AdConfig,
            shouldSkipBid: Boolean,
            sspSequence: String,
            maxCount: Int,
            requestStartTime: Long
        ): AdViewListener2 {
            // The same flag goes into the returned request and into the delayed task, so the
            // timeout and the request's own handling share one state.
            val isAdStatusReturned = AtomicBoolean(false)

            try {
                // A delay of 0 schedules no timeout. In mode 1 every attempt gets one that moves
                // on to the next SSP. In other modes only the first slot of a parallel batch
                // (index 0) schedules it, so each batch has a single timeout.
                if (adUnitInfo.delay != 0L) {
                    if (adUnitInfo.mode == 1) {
                        MainThreadRunner.runBackgroundTaskWithDelay({
                            retryUnitWithSsp(
                                isAdStatusReturned,
                                sspName,
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                floorPrice,
                                autoShow,
                                onAdLoadCompleted,
                                index,
                                count,
                                maximumValue,
                                crackleInAppBid,
                                shouldSkipBid,
                                sspSequence,
                                maxCount
                            )
                        }, adUnitInfo.delay)
                    } else if (index == 0) {
                        MainThreadRunner.runBackgroundTaskWithDelay({
                            loadUnitIfNotReturned(
                                adRequestId,
                                isAdStatusReturned,
                                context,
                                adUnitInfo,
                                listener,
                                floorPrice,
                                autoShow,
                                onAdLoadCompleted,
                                maxCount
                            )
                        }, adUnitInfo.delay)
                    }
                }
            } catch (e: Throwable) {
                // A failure while scheduling the timeout is reported, but a request object is
                // still returned so the load can go ahead.
                ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "4")
                if (autoShow) onAdLoadCompleted()
            }

            return AdViewListener2(
                adRequestId,
                crackleInAppBid,
                sspName,
                autoShow,
                onAdLoadCompleted,
                isAdStatusReturned,
                adUnitInfo,
                requestStartTime,
                context,
                listener,
                floorPrice,
                index,
                count,
                maximumValue,
                shouldSkipBid,
                sspSequence,
                maxCount
            )
        }

        /**
         * Create a DelayedAdRequest for the given ad formats and, when the ad unit has a delay and no overrides are
         * given, schedule the timeout handling that moves on to the next SSP.
         *
         * @param sspName Name of the SSP performing the request.
         * @param adFormat List of ad formats to request.
         * @param sspSequence Names of the SSPs in the order they are tried.
         * @return An initialized DelayedAdRequest instance containing request metadata and a flag indicating whether an ad status has been returned.
         */
        @JvmStatic
        fun createDelayedRequest(
            sspName: String,
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            count: Int,
            maximumValue: Int,
            crackleInAppBid: AdConfig,
            shouldSkipBid: Boolean,
            sspSequence: String,
            maxCount: Int,
            overrides: SequenceOverrides?,
            requestStartTime: Long
        ): AdViewListener {
            val isAdStatusReturned = AtomicBoolean(false)

            try {
                // Override (in-house) loads get no timeout. Their outcome is handled only through
                // the callbacks and the counted failure path.
                if (adUnitInfo.delay != 0L && overrides == null) {
                    if (adUnitInfo.mode == 1) {
                        MainThreadRunner.runBackgroundTaskWithDelay({
                            retryWithSsp(
                                isAdStatusReturned,
                                sspName,
                                context,
                                adFormat,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                floorPrice,
                                autoShow,
                                onAdLoadCompleted,
                                index,
                                count,
                                maximumValue,
                                crackleInAppBid,
                                shouldSkipBid,
                                sspSequence,
                                maxCount,
                                overrides
                            )
                        }, adUnitInfo.delay)
                    } else if (index == 0) {
                        MainThreadRunner.runBackgroundTaskWithDelay({
                            loadIfNotReturned(
                                adRequestId,
                                isAdStatusReturned,
                                context,
                                adFormat,
                                adUnitInfo,
                                listener,
                                floorPrice,
                                autoShow,
                                onAdLoadCompleted,
                                index,
                                count,
                                maximumValue,
                                crackleInAppBid,
                                shouldSkipBid,
                                sspSequence,
                                maxCount,
                                overrides
                            )
                        }, adUnitInfo.delay)
                    }
                }
            } catch (e: Throwable) {
                // A failure while scheduling the timeout is reported, but a request object is
                // still returned so the load can go ahead.
                ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "11")
                if (autoShow) onAdLoadCompleted()
            }

            return AdViewListener(
                adRequestId,
                crackleInAppBid,
                sspName,
                autoShow,
                onAdLoadCompleted,
                isAdStatusReturned,
                adUnitInfo,
                requestStartTime,
                context,
                adFormat,
                listener,
                floorPrice,
                index,
                count,
                maximumValue,
                shouldSkipBid,
                sspSequence,
                maxCount,
                overrides
            )
        }

        /**
         * Loads an ad for the given formats, optionally notifying a listener.
         *
         * @param context Android context used during the load operation.
         * @param adFormat List of ad formats to request; nothing is loaded when it is empty.
         * @param adUnitInfo Configuration of the ad unit to load.
         * @param adRequestId Identifier for the ad request (defaults to a unique id based on the current time in milliseconds, as a string).
         * @param listener Optional callback to receive ad events; may be null.
         * @param floorPrice Minimum price threshold for accepted ads (0.0 by default).
         * @param autoShow When true, [onAdLoadCompleted] is invoked on failure.
         * @param onAdLoadCompleted Callback invoked when loading completes.
         * @param index Number of the retry attempt.
         */
        @JvmStatic
        fun loadAd(
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = NoFillChecker.newRequestId(),
            listener: CrackleAdViewAdListener? = null,
            floorPrice: Double = 0.0,
            autoShow: Boolean = false,
            onAdLoadCompleted: () -> Unit = {},
            index: Int = 0
        ) {
            try {
                // An empty format list would fail on adFormat[0] later, so the request is
                // completed at once.
                if (adFormat.isEmpty()) {
                    if (autoShow) onAdLoadCompleted()
                    return
                }

                AdEventReporter.checkFrequencyCap(
                    adUnitInfo,
                    listener,
                    null,
                    autoShow,
                    CrackleAdLoader.isInitialized,
                    LoadAdAction(
                        context, adFormat, adUnitInfo, listener, floorPrice,
                        onAdLoadCompleted, index
                    ),
                    LoadAdViewFallbackAction(
                        context, adFormat, adUnitInfo, adRequestId, listener,
                        floorPrice, autoShow, onAdLoadCompleted, index
                    )
                )
                // The request is tracked after the reporter call has been handed both actions.
                AdEventTracker.trackRequest(adUnitInfo.adUnitId)
            } catch (e: Throwable) {
                ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "8")
                if (autoShow) onAdLoadCompleted()
            }
        }

        /**
         * Tries the in-house SSP when no overrides are given and an in-house entry matches the floor price; otherwise
         * schedules a new load attempt when the ad unit allows it and completes the request.
         *
         * @param context Android context used for loading.
         * @param adFormat List of ad formats to request.
         * @param sspSequence Names of the SSPs in the order they are tried.
         * @param maxCount Number of retries already made; compared with the ad unit's maximum retries.
         * @param overrides In-house override already in use; when set, the in-house SSP is not tried again.
         */
        @JvmStatic
        fun tryLoadSsp(
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            count: Int,
            maximumValue: Int,
            price: Double,
            crackleInAppBid: AdConfig,
            shouldSkipBid: Boolean,
            sspSequence: String,
            maxCount: Int,
            overrides: SequenceOverrides?
        ) {
            try {
                // A non-null override means this request is already the in-house attempt. Skipping
                // the in-house branch here stops the in-house load from looping back through
                // checkAndLoadFormats into itself.
                if (overrides == null) {
                    val inHouseOverride = FloorPriceUtils.selectInHouseInfo(
                        adUnitInfo,
                        maxOf(floorPrice, adUnitInfo.floorPrice)
                    )
                    if (inHouseOverride != null) {
                        // The "13" entry is only reached here, with an override attached. It is
                        // filtered out of the regular SSP lists, so it never competes on price.
                        Utils.sspMap["13"]?.let { sspInhouse ->
                            CrackleAdLoader.loaderHelper.loadFromSsp(
                                sspInhouse, context, adFormat, adUnitInfo,
                                adRequestId, listener, floorPrice, autoShow, onAdLoadCompleted,
                                index, count, maximumValue, price, crackleInAppBid,
                                shouldSkipBid, sspSequence, maxCount, inHouseOverride
                            )
                            // Returning hands completion and retry scheduling to the in-house
                            // load. Its own failure path comes back here with overrides set and
                            // then falls through to the retry.
                            return
                        }
                    }
                }
                // maxCount carries the retry count. For example, with maxRetries 2, attempts at 0
                // and 1 schedule a retry and attempt 2 does not.
                if (Utils.shouldCacheAd(adUnitInfo) && maxCount < adUnitInfo.maxRetries) {
                    MainThreadRunner.runBackgroundTaskWithDelay(
                        { retryLoad(context, adFormat, adUnitInfo, listener, floorPrice, maxCount) },
                        RetryPolicy.getRetryDelay(maxCount + 1)
                    )
                }
                // Completion runs whether or not a retry was scheduled.
                if (autoShow) onAdLoadCompleted()
            } catch (e: Throwable) {
                ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "14")
                if (autoShow) onAdLoadCompleted()
            }
        }

        /**
         * Starts a new ad load attempt with a new adRequestId, increasing the retry count.
         *
         * @param maxCount Current retry count which will be incremented for the next attempt.
         */
        @JvmStatic
        fun retryLoad(
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            maxCount: Int
        ) {
            // Each retry gets a new request id, so RequestCounter and AdReturnTracker start fresh.
            // It runs with autoShow false and an empty completion, so the original caller's
            // callback is not called again.
            loadAd(
                context, adFormat, adUnitInfo, NoFillChecker.newRequestId(),
                listener, floorPrice, index = maxCount + 1
            )
        }

        /**
         * Loads a native ad for the ad unit, notifying the provided listener.
         *
         * @param adUnitInfo Configuration of the ad unit to load.
         * @param adRequestId Identifier for the ad request (defaults to a unique id based on the current time in milliseconds, as a string).
         * @param listener Optional callback to receive ad events.
         * @param floorPrice Minimum price threshold for accepted ads.
         * @param index Number of the retry attempt.
         */
        @JvmStatic
        fun loadAdUnit(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = NoFillChecker.newRequestId(),
            listener: CrackleAdViewAdListener? = null,
            floorPrice: Double = 0.0,
            autoShow: Boolean = false,
            onAdLoadCompleted: () -> Unit = {},
            index: Int = 0
        ) {
            try {

                AdEventReporter.checkFrequencyCap(
                    adUnitInfo,
                    listener,
                    null,
                    autoShow,
                    CrackleAdLoader.isReady,
                    AdViewRetryAction(context, adUnitInfo, listener, floorPrice, onAdLoadCompleted, index),
                    AdLoaderInvokeAction(context, adUnitInfo, adRequestId, listener, floorPrice, autoShow, onAdLoadCompleted, index)
                )
                // The request is tracked after the reporter call has been handed both actions.
                AdEventTracker.trackRequest(adUnitInfo.adUnitId)
            } catch (e: Throwable) {
                ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "1")
                if (autoShow) onAdLoadCompleted()
            }
        }

        /**
         * Counts a finished native SSP attempt and, once all parallel attempts of the request are done, schedules a
         * retry and completes the request.
         *
         * @param adRequestId Identifier of the ad request used to count finished attempts.
         * @param index Retry index passed on to the retry scheduling.
         * @param count Number of SSPs in the sequence; limited by the mode outside mode 1.
         */
        @JvmStatic
        fun checkAndLoadUnit(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            count: Int
        ) {
            try {
                RequestCounter.incrementErrorCount(adRequestId)
                // The counter waits for every slot in mode 1 and for at most mode parallel
                // attempts otherwise. For example, mode 3 with count 5 waits for 3, and mode 3
                // with count 2 waits for 2.
                val processedCount = if (adUnitInfo.mode == 1) count else minOf(count, adUnitInfo.mode)

                // The check is equality, so the retry fires once, when the last attempt of the
                // batch reports. The counter is removed first so later counts for this request
                // start again from zero.
                if (RequestCounter.getErrorCount(adRequestId) == processedCount) {
                    RequestCounter.removeErrorCount(adRequestId)
                    scheduleRetry(context, adUnitInfo, listener, floorPrice, autoShow, onAdLoadCompleted, index)
                }
            } catch (e: Throwable) {
                ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "6")
                if (autoShow) onAdLoadCompleted()
            }
        }

        /**
         * Reloads the given ad unit with a new adRequestId.
         *
         * @param index Current retry index; the new load uses the next one.
         */
        @JvmStatic
        fun retryLoadAdUnit(
            context: Context,
            adUnitInfo: AdUnitInfo,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            index: Int
        ) {
            // Each retry gets a new request id and runs with autoShow false and an empty
            // completion, so the original caller's callback is not called again.
            loadAdUnit(
                context, adUnitInfo, NoFillChecker.newRequestId(),
                listener, floorPrice, index = index + 1
            )
        }

        /**
         * Schedules a delayed reload of the native ad unit when caching is enabled and the maximum retries haven't been
         * reached, then invokes `onAdLoadCompleted` if `autoShow` is true.
         *
         * @param index Current retry index; used to compute the retry delay.
         */
        @JvmStatic
        fun scheduleRetry(
            context: Context,
            adUnitInfo: AdUnitInfo,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int
        ) {
            try {
                // Retries need caching enabled and stop when index reaches maxRetries. For
                // example, maxRetries 3 allows retries scheduled at index 0, 1 and 2, with delays
                // from getRetryDelay(1) to getRetryDelay(3).
                if (Utils.shouldCacheAd(adUnitInfo) && index < adUnitInfo.maxRetries) {
                    MainThreadRunner.runBackgroundTaskWithDelay(
                        { retryLoadAdUnit(context, adUnitInfo, listener, floorPrice, index) },
                        RetryPolicy.getRetryDelay(index + 1)
                    )
                }
                // Completion runs whether or not a retry was scheduled. The retry is a new
                // request, not part of this one.
                if (autoShow) onAdLoadCompleted()
            } catch (e: Throwable) {
                ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "7")
                if (autoShow) onAdLoadCompleted()
            }
        }

        /**
         * Retry loading SSPs for the given ad formats with the retry index incremented.
         *
         * @param loaderHelper The AdLoaderEngine instance to perform the retry call.
         * @param context Android Context used for accessing resources and services.
         * @param adFormat List of ad formats to request.
         */
        @JvmStatic
        fun retryLoadSspsForFormats(
            loaderHelper: AdLoaderEngine,
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            count: Int,
            crackleInAppBid: AdConfig,
            shouldSkipBid: Boolean,
            adsError: AdsError,
            maximumValue: Int
        ) {
            loaderHelper.loadSspsForFormats(
                context, adFormat, adUnitInfo, adRequestId, listener, floorPrice,
                autoShow, onAdLoadCompleted, index + 1, count, crackleInAppBid,
                shouldSkipBid, adsError, maximumValue
            )
        }

        /**
         * Retry loading native ads from SSPs with the retry index incremented.
         *
         * @param loaderHelper The AdLoaderEngine instance to call loadSspsForUnit on.
         * @param context Android Context used for operations requiring application/context resources.
         */
        @JvmStatic
        fun retryLoadSspsForUnit(
            loaderHelper: AdLoaderEngine,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            count: Int,
            crackleInAppBid: AdConfig,
            shouldSkipBid: Boolean,
            adsError: AdsError,
            maximumValue: Int
        ) {
            loaderHelper.loadSspsForUnit(
                context, adUnitInfo, adRequestId, listener, floorPrice,
                autoShow, onAdLoadCompleted, index + 1, count, crackleInAppBid,
                shouldSkipBid, adsError, maximumValue
            )
        }

        /**
         * Continues the ad load for the given formats if no ad has been returned for the request yet.
         *
         * Uses AtomicBoolean.getAndSet to avoid duplicate loads.
         *
         * @param sspSequence Names of the SSPs in the order they are tried.
         */
        @JvmStatic
        fun loadIfNotReturned(
            adRequestId: String,
            isAdStatusReturned: AtomicBoolean,
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            count: Int,
            maximumValue: Int,
            crackleInAppBid: AdConfig,
            shouldSkipBid: Boolean,
            sspSequence: String,
            maxCount: Int,
            overrides: SequenceOverrides?
        ) {
            // Short-circuit order: the flag is claimed only when no ad was returned yet. The
            // in-house or retry step runs at price 0.0 rather than the timed-out SSP's price.
            if (!AdReturnTracker.isAdReturned(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
                tryLoadSsp(
                    context, adFormat, adUnitInfo, adRequestId, listener, floorPrice,
                    autoShow, onAdLoadCompleted, index, count, maximumValue, 0.0, crackleInAppBid,
                    shouldSkipBid, sspSequence, maxCount, overrides
                )
            }
        }

        /**
         * Schedules a retry of the native ad unit if no ad has been returned for the request yet.
         *
         * @param context Android Context used for resources and services.
         * @param index Retry index passed on to the retry scheduling.
         */
        @JvmStatic
        fun loadUnitIfNotReturned(
            adRequestId: String,
            isAdStatusReturned: AtomicBoolean,
            context: Context,
            adUnitInfo: AdUnitInfo,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int
        ) {
            // Short-circuit order: the flag is claimed only when no ad was returned yet, so only
            // one of the racing handlers schedules the retry.
            if (!AdReturnTracker.isAdReturned(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
                scheduleRetry(context, adUnitInfo, listener, floorPrice, autoShow, onAdLoadCompleted, index)
            }
        }

        /**
         * Handles a failed or timed-out SSP for an ad request by delegating to AdLoaderEngine.handleSspFailure.
         *
         * @param sspName The identifier of the SSP that failed.
         * @param sspSequence Names of the SSPs in the order they are tried.
         */
        @JvmStatic
        fun retryWithSsp(
            isAdStatusReturned: AtomicBoolean,
            sspName: String,
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            count: Int,
            maximumValue: Int,
            crackleInAppBid: AdConfig,
            shouldSkipBid: Boolean,
            sspSequence: String,
            maxCount: Int,
            overrides: SequenceOverrides?
        ) {
            CrackleAdLoader.loaderHelper.handleSspFailure(
                isAdStatusReturned, sspName, context, adFormat, adUnitInfo, adRequestId,
                listener, floorPrice, autoShow, onAdLoadCompleted, index, count,
                maximumValue, crackleInAppBid, shouldSkipBid, sspSequence, maxCount, overrides
            )
        }

        /**
         * Handles a failed or timed-out SSP for a native ad request by delegating to
         * AdLoaderEngine.handleUnitSspFailure.
         *
         * @param sspName The identifier of the SSP that reported the failure
         * @param sspSequence Names of the SSPs in the order they are tried
         */
        @JvmStatic
        fun retryUnitWithSsp(
            isAdStatusReturned: AtomicBoolean,
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            count: Int,
            maximumValue: Int,
            crackleInAppBid: AdConfig,
            shouldSkipBid: Boolean,
            sspSequence: String,
            maxCount: Int
        ) {
            CrackleAdLoader.loaderHelper.handleUnitSspFailure(
                isAdStatusReturned, sspName, context, adUnitInfo, adRequestId, listener,
                floorPrice, autoShow, onAdLoadCompleted, index, count, maximumValue,
                crackleInAppBid, shouldSkipBid, sspSequence, maxCount
            )
        }

        /**
         * Loads a native ad from the given SSP and records the load.
         *
         * @param sspSequence Names of the SSPs in the order they are tried.
         * @param adUnit The ad unit identifier for the specific SSP.
         * @param price Floor or bid price associated with this load attempt.
         * @param isRegularMode When true, the load time is recorded for the frequency cap.
         */
        @JvmStatic
        fun loadNativeFromSsp(
            ssp: SSP,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            count: Int,
            maximumValue: Int,
            shouldSkipBid: Boolean,
            sspSequence: String,
            maxCount: Int,
            adUnit: String,
            price: Double,
            crackleInAppBid: AdConfig,
            adFormats: List<String>,
            isRegularMode: Boolean
        ) {
            try {
                // The timeout is scheduled inside createAdRequest before loadNativeAd runs. An
                // exception from the load does not cancel it.
                val adRequest = createAdRequest(
                    ssp.name, context, adUnitInfo, adRequestId, listener, floorPrice,
                    autoShow, onAdLoadCompleted, index, count, maximumValue, crackleInAppBid,
                    shouldSkipBid, sspSequence, maxCount, System.currentTimeMillis()
                )

                ssp.loadNativeAd(
                    context,
                    adUnit,
                    adRequest,
                    SspEventTracker(context, adUnitInfo, ssp),
                    PriceReportAction(adUnitInfo, ssp),
                    price,
                    crackleInAppBid.extras,
                    adUnitInfo.delay,
                    Utils.buildReportingBundle(context, ssp, adUnit, floorPrice, sspSequence, autoShow, adFormats),
                    adUnitInfo.priority,
                    adUnitInfo.adUnitId,
                    adRequestId,
                )

                // Only non-bidding SSPs record a load time for the frequency cap, which the
                // eligibility filter checks on later loads.
                if (isRegularMode) {
                    FrequencyCap.recordLoadTime(ssp.name, adUnitInfo)
                }
                // The SSP load is tracked after the load call returns without throwing.
                AdEventTracker.trackSspLoad(adUnitInfo.adUnitId, ssp.name, autoShow)
            } catch (e: Throwable) {
                ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "3F")
                if (autoShow) onAdLoadCompleted()
            }
        }

        /**
         * Loads a unified ad from the given SSP and records the load.
         *
         * Unless the ad unit allows shuffling, the unified formats are passed on as fresh instances.
         *
         * @param sspSequence Names of the SSPs in the order they are tried.
         * @param overrides Optional in-house override; its values replace the in-app bid's key values.
         * @param adFormats2 Formats used for the reporting bundle.
         * @param isRegularMode When true, the load time is recorded for the frequency cap.
         */
        @JvmStatic
        fun loadUnifiedFromSsp(
            ssp: SSP,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adFormat: List<AdFormat>,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            count: Int,
            maximumValue: Int,
            shouldSkipBid: Boolean,
            sspSequence: String,
            maxCount: Int,
            overrides: SequenceOverrides?,
            adUnit: String,
            price: Double,
            crackleInAppBid: AdConfig,
            adFormats2: List<String>,
            isRegularMode: Boolean
        ) {
            try {
                // Unless shuffle is set, Unified and LargeUnified are replaced by new default
                // instances and AdaptiveUnified by a new one with the same width and unitId. All
                // other formats are passed through unchanged.
                val adFormatList: List<AdFormat> = if (!adUnitInfo.shuffle) {
                    adFormat.map { format ->
                        when (format) {
                            is AdFormat.U -> AdFormat.U()
                            is AdFormat.LU -> AdFormat.LU()
                            is AdFormat.AU -> {
                                AdFormat.AU(
                                    width = format.width,
                                    unitId = format.unitId
                                )
                            }

                            else -> format
                        }
                    }
                } else {
                    adFormat
                }

                // The request is built from the caller's adFormat list. Only the list handed to
                // loadUnifiedAd is rebuilt when shuffle is off.
                val adRequest = createDelayedRequest(
                    ssp.name, context, adFormat, adUnitInfo, adRequestId,
                    listener, floorPrice, autoShow, onAdLoadCompleted, index, count,
                    maximumValue, crackleInAppBid, shouldSkipBid, sspSequence,
                    maxCount, overrides, System.currentTimeMillis()
                )
                ssp.loadUnifiedAd(
                    context,
                    adUnit,
                    adFormatList,
                    adRequest,
                    ReportSspFailureAction(context, adUnitInfo, ssp, overrides),
                    PriceReportAction(adUnitInfo, ssp),
                    price,
                    overrides?.let { adOverride ->
                        listOfNotNull(
                            adOverride.firstExtra, adOverride.secondExtra, adOverride.thirdExtra,
                            adOverride.fourthExtra, adOverride.fifthExtra, adOverride.sixthExtra
                        )
                    } ?: crackleInAppBid.extras,
                    adUnitInfo.delay,
                    Utils.buildReportingBundle(context, ssp, adUnit, floorPrice, sspSequence, autoShow, adFormats2),
                    adUnitInfo.priority,
                    AdKeyBuilder.isNormalBannerAdCall(ssp.name, adUnitInfo),
                    adUnitInfo.adUnitId,
                    adUnitInfo.sspOrder.backing.find { it.sspName == ssp.name }?.sspUnitId ?: "",
                    adRequestId
                )

                // Only non-bidding SSPs record a load time for the frequency cap, which the
                // eligibility filter checks on later loads.
                if (isRegularMode) {
                    FrequencyCap.recordLoadTime(ssp.name, adUnitInfo)
                }
                // The SSP load is tracked after the load call returns without throwing.
                AdEventTracker.trackSspLoad(adUnitInfo.adUnitId, ssp.name, autoShow)
            } catch (e: Throwable) {
                ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "10F")
                if (autoShow) onAdLoadCompleted()
            }
        }

        /**
         * Counts a finished SSP attempt for the given formats and, once all parallel attempts of the request are done,
         * continues with tryLoadSsp.
         *
         * @param context The Android Context used for resource and service access.
         * @param maximumValue Number of SSPs in the sequence; limited by the mode outside mode 1.
         * @param sspSequence Names of the SSPs in the order they are tried.
         */
        @JvmStatic
        fun checkAndLoadFormats(
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            autoShow: Boolean,
            onAdLoadCompleted: () -> Unit,
            index: Int,
            count: Int,
            maximumValue: Int,
            price: Double,
            crackleInAppBid: AdConfig,
            shouldSkipBid: Boolean,
            sspSequence: String,
            maxCount: Int,
            overrides: SequenceOverrides?
        ) {
            try {
                RequestCounter.incrementErrorCount(adRequestId)
                // The counter waits for every slot in mode 1 and for at most mode parallel
                // attempts otherwise. For example, mode 2 with 4 slots waits for 2.
                val processedCount = if (adUnitInfo.mode == 1) maximumValue else minOf(maximumValue, adUnitInfo.mode)
                // The check is equality, so the continuation fires once, for the last attempt of
                // the batch. The counter is removed before moving on.
                if (RequestCounter.getErrorCount(adRequestId) == processedCount) {
                    RequestCounter.removeErrorCount(adRequestId)
                    tryLoadSsp(
                        context, adFormat, adUnitInfo, adRequestId, listener, floorPrice,
                        autoShow, onAdLoadCompleted, index, count, maximumValue, price, crackleInAppBid,
                        shouldSkipBid, sspSequence, maxCount, overrides
                    )
                }
            } catch (e: Throwable) {
                ErrorReporter.report(ThrowableUtils.getStackTrace(e), "CrackleAdLoader_static_Function", "13")
                if (autoShow) onAdLoadCompleted()
            }
        }

    }
}
