/*
 * Loads a rewarded interstitial ad by walking ranked SSPs in groups, with bids, timeouts, an
 * in-house fallback and delayed retries. loadNextSspGroup filters and ranks the SSPs from
 * Utils.sspMap and starts each one through loadSspCandidate, which either requests a bid or calls
 * loadSspRewardedAd; that method builds an AdLoadRequest, with its timeout, through
 * createAdRequest. Failures move on through handleSspError and loadSspSequence, which counts
 * failures per adRequestId in RequestCounter before calling loadWithFallback. loadWithFallback
 * tries SSP "13" with sequence overrides and otherwise schedules a new loadRewardedAd. Each method
 * catches its own exceptions, reports them and completes the fetch callback.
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
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * The class holds no fields, so all waterfall state travels in the parameters. Instance methods
 * are reached through CrackleRewardedInterstitialAd.loader, while the companion functions are
 * static, and the two sets call each other back and forth. A change to one parameter list
 * therefore usually means changing calls on both sides.
 */
class RewardedInterstitialLoader {

    /**
     * Starts the group of SSPs that begins at startIndex in the ranked order. An SSP is eligible
     * if it is listed for the ad unit, supports rewarded interstitial or bidding, has a
     * floor-price ad unit at the current price and is not frequency capped. With concurrency 1 and
     * no FSN support, the bidding SSPs go to BidManager2 and the method stops there. Otherwise up
     * to concurrency SSPs load side by side. Once startIndex runs past the list, only the in-app
     * bid's SSP or the fallback is left.
     */
    fun loadNextSspGroup(
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdListener?,
        userRewardListener: CrackleUserRewardListener?,
        adImpressionListener: Double,
        isAdFetchNeeded: Boolean,
        onAdLoadCompleted: () -> Unit,
        retryCount: Int,
        startIndex: Int,
        crackleInAppBid: AdConfig2,
        isFSNSupported: Boolean,
        adsError: AdsError,
        loadAttempt: Int,
    ) {
        runCatching {
            // SSP "13" is only loaded through sequence overrides, never as part of a group
            val uniqueSsps = Utils.sspMap.entries
                .filter { it.key in adUnitInfo.sspSettings.sspNames && it.key != "13" }
                .filter { it.value.isRewardedInterstitialSupported || it.value.isBidSupported }
                .filter { entry ->
                    val sspName = entry.key
                    // The floor check uses the highest of the in-app bid price, the ad unit floor
                    // and adImpressionListener. Example: bid 1.2, floor 0.8 and
                    // adImpressionListener 1.5 give 1.5, so an SSP passes only if
                    // hasFloorPriceAdUnit finds an ad unit for 1.5.
                    val relevantFloor = max(crackleInAppBid.price, adUnitInfo.floorPrice)
                    adUnitInfo.hasFloorPriceAdUnit(
                        context = context,
                        sspName = sspName,
                        price = max(adImpressionListener, relevantFloor)
                    )
                }
                .filterNot { FrequencyCap.isFrequencyCapped(it.key, adUnitInfo) }
                .takeIf { it.isNotEmpty() } ?: run {
                // An empty list gets exactly one retry. The first call (retryCount 0) schedules
                // itself again 200 ms later with retryCount 1. If that call also finds nothing, it
                // falls back with sspCount and totalSspCount both 0.
                if (retryCount < 1) {
                    // The delayed call passes every argument unchanged except retryCount, which
                    // goes up by one.
                    MainThreadRunner.runBackgroundTaskWithDelay({
                        loadNextSspGroup(
                            context = context,
                            adUnitInfo = adUnitInfo,
                            adRequestId = adRequestId,
                            listener = listener,
                            userRewardListener = userRewardListener,
                            adImpressionListener = adImpressionListener,
                            isAdFetchNeeded = isAdFetchNeeded,
                            onAdLoadCompleted = onAdLoadCompleted,
                            retryCount = retryCount + 1,
                            startIndex = startIndex,
                            crackleInAppBid = crackleInAppBid,
                            isFSNSupported = isFSNSupported,
                            adsError = adsError,
                            loadAttempt = loadAttempt
                        )
                    }, 200L)
                } else {
                    // With the retry used up, the method skips the waterfall and goes to the
                    // fallback at startIndex with zero counts and no sequence string.
                    loadWithFallback(
                        context = context,
                        adUnitInfo = adUnitInfo,
                        adRequestId = adRequestId,
                        listener = listener,
                        userRewardListener = userRewardListener,
                        adImpressionListener = adImpressionListener,
                        isAdFetchNeeded = isAdFetchNeeded,
                        onAdLoadCompleted = onAdLoadCompleted,
                        sspIndex = startIndex,
                        sspCount = 0,
                        totalSspCount = 0,
                        sspPrice = 0.0,
                        crackleInAppBid = crackleInAppBid,
                        isFSNSupported = isFSNSupported,
                        sspSequence = "",
                        loadAttempt = loadAttempt,
                        sequenceOverrides = null
                    )
                }
                // runCatching takes an inline lambda, so this return leaves loadNextSspGroup
                // itself, and nothing below runs for an empty list.
                return
            }

            // Bidding SSPs are asked for bids first when the ad unit loads one SSP at a time
            if (adUnitInfo.concurrency == 1 && !isFSNSupported) {
                // This ranking passes an empty request id to sortSspSelection, while the waterfall
                // ranking below passes adRequestId. If no bidding SSP survived the filters, takeIf
                // gives null and execution falls through to the ranked waterfall.
                uniqueSsps.filter { it.value.isBidSupported }.map { it.value }.toList()
                    .takeIf { it.isNotEmpty() }?.let { bidSsps ->
                        val rankedBidSsps =
                            BidPricing.sortSspSelection(bidSsps, adUnitInfo, "", crackleInAppBid, adImpressionListener)
                        // The callbacks receive the waterfall position (retryCount, startIndex)
                        // and loadAttempt. The success callback also gets the in-app bid, and the
                        // failure callback gets adsError. From here on, these callbacks decide
                        // what loads next.
                        BidManager2.requestBids(
                            context,
                            rankedBidSsps,
                            adUnitInfo,
                            isAdFetchNeeded,
                            SspSuccessCallback(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                userRewardListener,
                                adImpressionListener,
                                isAdFetchNeeded,
                                onAdLoadCompleted,
                                retryCount,
                                startIndex,
                                crackleInAppBid,
                                loadAttempt
                            ),
                            SspFailureCallback(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                userRewardListener,
                                adImpressionListener,
                                isAdFetchNeeded,
                                onAdLoadCompleted,
                                retryCount,
                                startIndex,
                                adsError,
                                loadAttempt
                            )
                        )
                        // Leaves loadNextSspGroup, so the non-bidding SSPs are not started in this
                        // call.
                        return
                    }
            }

            // With concurrency 1, bidding SSPs are left out of the ranked list. They reach a load
            // only through the bid request above or as the in-app bid's SSP below. With higher
            // concurrency, all eligible SSPs are ranked together, and each bidding one is sent for
            // its own bid in loadSspCandidate.
            val sortedSsps = if (adUnitInfo.concurrency == 1) {
                uniqueSsps.filter { !it.value.isBidSupported }.map { it.value }.toList()
            } else {
                uniqueSsps.map { it.value }.toList()
            }.let { entrySequence ->
                BidPricing.sortSspSelection(entrySequence, adUnitInfo, adRequestId, crackleInAppBid, adImpressionListener)
            }

            // Builds the sequence string that every candidate receives and that ends up in the
            // reporting bundle. With concurrency 1 it is the in-app bid's SSP name, then the
            // ranked names, then the other bidding SSP names. Example: bid SSP "A", ranked "B","C"
            // and bidding "A","D" give "ABCD". With higher concurrency it is only the ranked
            // names, joined with no separator.
            val sortedSspString = if (adUnitInfo.concurrency == 1) {
                uniqueSsps
                    .filter { it.value.isBidSupported && it.value.name != crackleInAppBid.sspName }
                    .map { it.value }
                    .toList()
                    .let { filteredSsps ->
                        StringBuilder().apply {
                            append(crackleInAppBid.sspName)
                            sortedSsps.forEach {
                                append(it.ssp.name)
                            }
                            filteredSsps.forEach {
                                append(it.name)
                            }
                        }.toString()
                    }
            } else {
                sortedSsps.joinToString(separator = "") {
                    it.ssp.name
                }
            }

            // Counts the total slots for the request: the ranked SSPs plus one when the in-app bid
            // names an SSP. Example: 4 ranked SSPs and a bid give 5. With concurrency 1,
            // loadSspSequence waits for this many failures before falling back.
            val indexOffset = sortedSsps.size + (if (crackleInAppBid.sspName.length <= 0) 0 else 1)

            // Loads indexes startIndex through startIndex + concurrency - 1, and getOrNull skips
            // any index past the end. Example: 5 ranked SSPs, concurrency 2 and startIndex 4 load
            // only index 4. Each candidate gets its own index as sspIndex and its own floor price
            // fp as sspPrice.
            if (startIndex < sortedSsps.size) {
                (startIndex..<startIndex + adUnitInfo.concurrency).forEach { index ->
                    sortedSsps.getOrNull(index)?.let {
                        CrackleRewardedInterstitialAd.loader
                            .loadSspCandidate(
                                it.ssp,
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                userRewardListener,
                                adImpressionListener,
                                isAdFetchNeeded,
                                onAdLoadCompleted,
                                index,
                                sortedSsps.size,
                                indexOffset,
                                it.fp,
                                crackleInAppBid,
                                isFSNSupported,
                                sortedSspString,
                                loadAttempt,
                                null
                            )
                    }
                }
            } else {
                // Past the ranked list, only the in-app bid's SSP is still open. It is used only
                // if the bid is valid and that SSP survived the filters above. It loads at the bid
                // price instead of a ranked floor.
                val sspCandidate = if (crackleInAppBid.isBidValid()) {
                    uniqueSsps.firstOrNull { it.key == crackleInAppBid.sspName }
                } else null

                // Without such an SSP nothing is left to try, so the fallback gets the full ranked
                // count and the slot total.
                sspCandidate?.let {
                    CrackleRewardedInterstitialAd.loader
                        .loadSspCandidate(
                            it.value,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            userRewardListener,
                            adImpressionListener,
                            isAdFetchNeeded,
                            onAdLoadCompleted,
                            startIndex,
                            sortedSsps.size,
                            indexOffset,
                            crackleInAppBid.price,
                            crackleInAppBid,
                            isFSNSupported,
                            sortedSspString,
                            loadAttempt,
                            null
                        )
                } ?: loadWithFallback(
                    context = context,
                    adUnitInfo = adUnitInfo,
                    adRequestId = adRequestId,
                    listener = listener,
                    userRewardListener = userRewardListener,
                    adImpressionListener = adImpressionListener,
                    isAdFetchNeeded = isAdFetchNeeded,
                    onAdLoadCompleted = onAdLoadCompleted,
                    sspIndex = startIndex,
                    sspCount = sortedSsps.size,
                    totalSspCount = indexOffset,
                    sspPrice = 0.0,
                    crackleInAppBid = crackleInAppBid,
                    isFSNSupported = isFSNSupported,
                    sspSequence = "",
                    loadAttempt = loadAttempt,
                    sequenceOverrides = null
                )
            }
        }.onFailure {
            // Any exception during selection is reported with code "2". For fetch requests,
            // onAdLoadCompleted still runs, as it does in every failure handler in this class.
            ErrorReporter.report(
                it.stackTraceToString(),
                "CrackleRewardedInterstitialAd_static_Function",
                "2"
            )
            if (isAdFetchNeeded) {
                onAdLoadCompleted.invoke()
            }
        }
    }

    /**
     * Starts one SSP. The placement is the in-app bid's label when the bid belongs to this SSP and
     * concurrency is 1; otherwise it is the floor-price ad unit for sspPrice. An SSP that passes
     * the getSspList check is either sent for a bid (a bidding SSP with concurrency above 1) or
     * loaded directly. An SSP that fails the check is counted as a failure so the waterfall moves
     * on.
     */
    fun loadSspCandidate(
        sspInfo: SSP,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdListener?,
        userRewardListener: CrackleUserRewardListener?,
        adImpressionListener: Double,
        isAdFetchNeeded: Boolean,
        onAdLoadCompleted: () -> Unit,
        sspIndex: Int,
        sspCount: Int,
        totalSspCount: Int,
        sspPrice: Double,
        crackleInAppBid: AdConfig2,
        isFSNSupported: Boolean,
        sspSequence: String,
        loadAttempt: Int,
        sequenceOverrides: SequenceOverrides?,
    ) {
        runCatching {
            val placementId = when {
                crackleInAppBid.sspName == sspInfo.name && adUnitInfo.concurrency == 1 -> {
                    crackleInAppBid.label
                }
                else -> {
                    adUnitInfo.getFloorPriceAdUnit(
                        context = context,
                        sspName = sspInfo.name,
                        price = sspPrice
                    )
                }
            }

            // getSspList returns a pair. The second list decides whether this SSP may load, and
            // the first is passed to loadSspRewardedAd as successfulRequestList.
            val sspLists = context.getSspList(AdFormat.RI)

            when {
                // An SSP is loaded only if it appears in the second list from getSspList and has
                // a placement ID or a sequence override. Otherwise it is treated as failed.
                sspInfo.name in sspLists.second && (placementId.isNotEmpty() || sequenceOverrides != null) -> {
                    // In a parallel group, a bidding SSP asks for a single bid at its own floor
                    // price. The bid callbacks carry the same waterfall position and take over
                    // loading or failure handling.
                    if (sspInfo.isBidSupported && adUnitInfo.concurrency != 1) {
                        BidManager2.requestBids(
                            context,
                            listOf(SspFloorPrice(sspInfo, sspPrice)),
                            adUnitInfo,
                            isAdFetchNeeded,
                            BidSuccessCallback(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                userRewardListener,
                                adImpressionListener,
                                isAdFetchNeeded,
                                onAdLoadCompleted,
                                sspIndex,
                                sspCount,
                                totalSspCount,
                                sspPrice,
                                crackleInAppBid,
                                isFSNSupported,
                                sspSequence,
                                loadAttempt,
                                sequenceOverrides
                            ),
                            BidFailureCallback(
                                sspLists,
                                sspInfo,
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                userRewardListener,
                                adImpressionListener,
                                isAdFetchNeeded,
                                onAdLoadCompleted,
                                sspIndex,
                                sspCount,
                                totalSspCount,
                                isFSNSupported,
                                sspSequence,
                                loadAttempt,
                                sequenceOverrides
                            )
                        )
                    } else {
                        // Sequence overrides replace the placement with their own adUnitId. The
                        // load time for frequency capping is recorded only for non-bidding SSPs.
                        loadSspRewardedAd(
                            sspInfo = sspInfo,
                            context = context,
                            adUnitInfo = adUnitInfo,
                            adRequestId = adRequestId,
                            listener = listener,
                            userRewardListener = userRewardListener,
                            adImpressionListener = adImpressionListener,
                            isAdFetchNeeded = isAdFetchNeeded,
                            onAdLoadCompleted = onAdLoadCompleted,
                            sspIndex = sspIndex,
                            sspCount = sspCount,
                            totalSspCount = totalSspCount,
                            isFSNSupported = isFSNSupported,
                            sspSequence = sspSequence,
                            loadAttempt = loadAttempt,
                            sequenceOverrides = sequenceOverrides,
                            placementId = sequenceOverrides?.adUnitId ?: placementId,
                            sspPrice = sspPrice,
                            crackleInAppBid = crackleInAppBid,
                            successfulRequestList = sspLists.first,
                            recordFrequency = !sspInfo.isBidSupported
                        )
                    }
                }
                else -> {
                    // With concurrency 1, handleSspError gets a fresh flag, so its guard passes
                    // unless an ad was already returned for this request. It may then start the
                    // next SSP or the bid's SSP. loadSspSequence is still called below for every
                    // concurrency, counting this SSP as one failure toward the fallback.
                    if (adUnitInfo.concurrency == 1) {
                        handleSspError(
                            isAdStatusReturned = AtomicBoolean(false),
                            sspName = sspInfo.name,
                            context = context,
                            adUnitInfo = adUnitInfo,
                            adRequestId = adRequestId,
                            listener = listener,
                            userRewardListener = userRewardListener,
                            adImpressionListener = adImpressionListener,
                            isAdFetchNeeded = isAdFetchNeeded,
                            onAdLoadCompleted = onAdLoadCompleted,
                            sspIndex = sspIndex,
                            sspCount = sspCount,
                            totalSspCount = totalSspCount,
                            crackleInAppBid = crackleInAppBid,
                            isFSNSupported = isFSNSupported,
                            sspSequence = sspSequence,
                            loadAttempt = loadAttempt,
                            sequenceOverrides = sequenceOverrides
                        )
                    }

                    loadSspSequence(
                        context = context,
                        adUnitInfo = adUnitInfo,
                        adRequestId = adRequestId,
                        listener = listener,
                        userRewardListener = userRewardListener,
                        adImpressionListener = adImpressionListener,
                        isAdFetchNeeded = isAdFetchNeeded,
                        onAdLoadCompleted = onAdLoadCompleted,
                        sspIndex = sspIndex,
                        sspCount = sspCount,
                        totalSspCount = totalSspCount,
                        sspPrice = sspPrice,
                        crackleInAppBid = crackleInAppBid,
                        isFSNSupported = isFSNSupported,
                        sspSequence = sspSequence,
                        loadAttempt = loadAttempt,
                        sequenceOverrides = sequenceOverrides
                    )
                }
            }
        }.onFailure {
            // An exception from the placement lookup, getSspList or the bid request lands here
            // with code "3". In that case the SSP reaches neither handleSspError nor
            // loadSspSequence, so no failure is counted for it.
            ErrorReporter.report(
                it.stackTraceToString(),
                "CrackleRewardedInterstitialAd_static_Function",
                "3"
            )
            if (isAdFetchNeeded) onAdLoadCompleted.invoke()
        }
    }

    /**
     * Moves the waterfall on after one SSP failed or timed out. The method stops if an ad was
     * already returned for adRequestId. Otherwise, getAndSet lets only the first caller holding
     * this isAdStatusReturned through, so a timeout and a failure sharing a flag cannot both
     * advance. The branches are checked in order, and at most one runs.
     */
    fun handleSspError(
        isAdStatusReturned: AtomicBoolean,
        sspName: String,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdListener?,
        userRewardListener: CrackleUserRewardListener?,
        adImpressionListener: Double,
        isAdFetchNeeded: Boolean,
        onAdLoadCompleted: () -> Unit,
        sspIndex: Int,
        sspCount: Int,
        totalSspCount: Int,
        crackleInAppBid: AdConfig2,
        isFSNSupported: Boolean,
        sspSequence: String,
        loadAttempt: Int,
        sequenceOverrides: SequenceOverrides?,
    ) {
        runCatching {
            if (!AdReturnTracker.isAdReturned(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
                when {
                    // A fetch with a valid bid for a different SSP goes straight to that SSP at
                    // the bid price, ahead of any remaining ranked SSPs, with isAdFetchNeeded
                    // forced to true. If the bid's SSP is missing from Utils.sspMap, nothing
                    // loads, because the later branches are not tried once this one matches.
                    isAdFetchNeeded && crackleInAppBid.isBidValid() && crackleInAppBid.sspName != sspName -> {
                        val sspInfo = Utils.sspMap[crackleInAppBid.sspName]

                        if (sspInfo != null) {
                            CrackleRewardedInterstitialAd.loader.loadSspCandidate(
                                sspInfo = sspInfo,
                                context = context,
                                adUnitInfo = adUnitInfo,
                                adRequestId = adRequestId,
                                listener = listener,
                                userRewardListener = userRewardListener,
                                adImpressionListener = adImpressionListener,
                                isAdFetchNeeded = true,
                                onAdLoadCompleted = onAdLoadCompleted,
                                sspIndex = sspIndex,
                                sspCount = sspCount,
                                totalSspCount = totalSspCount,
                                sspPrice = crackleInAppBid.price,
                                crackleInAppBid = crackleInAppBid,
                                isFSNSupported = isFSNSupported,
                                sspSequence = sspSequence,
                                loadAttempt = loadAttempt,
                                sequenceOverrides = sequenceOverrides
                            )
                        }
                    }
                    // If ranked SSPs remain after this index, the next group starts at sspIndex +
                    // 1 with retryCount reset to 0. The bid first passes through
                    // clearBidIfSspMatches with the failed SSP's name. Example: sspIndex 1 with
                    // sspCount 4 starts at index 2, while sspIndex 3 with sspCount 4 fails this
                    // test.
                    sspIndex < sspCount - 1 -> {
                        loadNextSspGroup(
                            context = context,
                            adUnitInfo = adUnitInfo,
                            adRequestId = adRequestId,
                            listener = listener,
                            userRewardListener = userRewardListener,
                            adImpressionListener = adImpressionListener,
                            isAdFetchNeeded = isAdFetchNeeded,
                            onAdLoadCompleted = onAdLoadCompleted,
                            retryCount = 0,
                            startIndex = sspIndex + 1,
                            crackleInAppBid = crackleInAppBid.clearBidIfSspMatches(sspName),
                            isFSNSupported = isFSNSupported,
                            adsError = AdErrors.internalError,
                            loadAttempt = loadAttempt
                        )
                    }
                    // At the end of the ranked list, the in-app bid's SSP is the last option and
                    // loads at the bid price. If neither this nor an earlier branch applies,
                    // nothing is started here.
                    crackleInAppBid.isBidValid() && crackleInAppBid.sspName != sspName -> {
                        val sspInfo = Utils.sspMap[crackleInAppBid.sspName]

                        if (sspInfo != null) {
                            CrackleRewardedInterstitialAd.loader.loadSspCandidate(
                                sspInfo = sspInfo,
                                context = context,
                                adUnitInfo = adUnitInfo,
                                adRequestId = adRequestId,
                                listener = listener,
                                userRewardListener = userRewardListener,
                                adImpressionListener = adImpressionListener,
                                isAdFetchNeeded = isAdFetchNeeded,
                                onAdLoadCompleted = onAdLoadCompleted,
                                sspIndex = sspIndex,
                                sspCount = sspCount,
                                totalSspCount = totalSspCount,
                                sspPrice = crackleInAppBid.price,
                                crackleInAppBid = crackleInAppBid,
                                isFSNSupported = isFSNSupported,
                                sspSequence = sspSequence,
                                loadAttempt = loadAttempt,
                                sequenceOverrides = sequenceOverrides
                            )
                        }
                    }
                }
            }
        }.onFailure {
            // Reported with code "5". The flag may already be set by then, so a later timeout for
            // the same flag does nothing.
            ErrorReporter.report(
                it.stackTraceToString(),
                "CrackleRewardedInterstitialAd_static_Function",
                "5"
            )
            if (isAdFetchNeeded) onAdLoadCompleted.invoke()
        }
    }

    companion object {
        /**
         * Builds the AdLoadRequest handed to the SSP and arms its timeout. The new
         * isAdStatusReturned flag goes both into the returned request and into the timeout task,
         * whose getAndSet check passes only while the flag is still false. The timeout is armed
         * only for a fresh load with a nonzero adTimeout and no sequence overrides. With
         * concurrency 1 it runs handleSspError for this SSP. In parallel groups only sspIndex 0
         * arms one, and it goes to loadWithFallback.
         */
        @JvmStatic
        fun createAdRequest(
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            userRewardListener: CrackleUserRewardListener?,
            adImpressionListener: Double,
            isAdFetchNeeded: Boolean,
            onAdLoadCompleted: () -> Unit,
            sspIndex: Int,
            sspCount: Int,
            totalSspCount: Int,
            crackleInAppBid: AdConfig2,
            isFSNSupported: Boolean,
            sspSequence: String,
            loadAttempt: Int,
            requestStartTime: Long,
            sequenceOverrides: SequenceOverrides?,
            isFreshLoad: Boolean,
        ): AdLoadRequest {
            val isAdStatusReturned = AtomicBoolean(false)

            runCatching {
                // Schedules a timeout that moves on if no ad status came back in time
                if (adUnitInfo.adTimeout != 0L && sequenceOverrides == null && isFreshLoad) {
                    when {
                        adUnitInfo.concurrency == 1 -> {
                            // Once adTimeout has passed, handleSspError moves the waterfall on,
                            // unless an ad was returned or another path has already set this flag.
                            MainThreadRunner.runBackgroundTaskWithDelay(
                                {
                                    CrackleRewardedInterstitialAd.loader.handleSspError(
                                        isAdStatusReturned,
                                        sspName,
                                        context,
                                        adUnitInfo,
                                        adRequestId,
                                        listener,
                                        userRewardListener,
                                        adImpressionListener,
                                        isAdFetchNeeded,
                                        onAdLoadCompleted,
                                        sspIndex,
                                        sspCount,
                                        totalSspCount,
                                        crackleInAppBid,
                                        isFSNSupported,
                                        sspSequence,
                                        loadAttempt,
                                        sequenceOverrides
                                    )
                                },
                                adUnitInfo.adTimeout
                            )
                        }
                        // Other indexes in a parallel group arm no timeout. When this one fires
                        // unhandled, it falls back without waiting for the rest of the group to
                        // report.
                        sspIndex == 0 -> {
                            MainThreadRunner.runBackgroundTaskWithDelay(
                                {
                                    // Uses the same guard as handleSspError: it is skipped when an
                                    // ad was returned, and it sets the flag so any later getAndSet
                                    // on it fails.
                                    if (!AdReturnTracker.isAdReturned(adRequestId) &&
                                        !isAdStatusReturned.getAndSet(true)
                                    ) {
                                        loadWithFallback(
                                            context = context,
                                            adUnitInfo = adUnitInfo,
                                            adRequestId = adRequestId,
                                            listener = listener,
                                            userRewardListener = userRewardListener,
                                            adImpressionListener = adImpressionListener,
                                            isAdFetchNeeded = isAdFetchNeeded,
                                            onAdLoadCompleted = onAdLoadCompleted,
                                            sspIndex = sspIndex,
                                            sspCount = sspCount,
                                            totalSspCount = totalSspCount,
                                            sspPrice = 0.0,
                                            crackleInAppBid = crackleInAppBid,
                                            isFSNSupported = isFSNSupported,
                                            sspSequence = sspSequence,
                                            loadAttempt = loadAttempt,
                                            sequenceOverrides = sequenceOverrides
                                        )
                                    }
                                },
                                adUnitInfo.adTimeout
                            )
                        }
                    }
                }
            }.onFailure {
                // Reported with code "4". The request is still built and returned below, possibly
                // with no timeout armed.
                ErrorReporter.report(
                    it.stackTraceToString(),
                    "CrackleRewardedInterstitialAd_static_Function",
                    "4"
                )
                if (isAdFetchNeeded) {
                    onAdLoadCompleted.invoke()
                }
            }

            // The generic fields carry the waterfall state: retryCount is sspIndex, attempt is
            // sspCount, maxAttempts is totalSspCount, extra is sspSequence and index is
            // loadAttempt. The request is returned even if arming the timeout threw.
            return AdLoadRequest(
                adRequestId,
                crackleInAppBid,
                sspName,
                isAdFetchNeeded,
                onAdLoadCompleted,
                isAdStatusReturned,
                adUnitInfo,
                requestStartTime,
                context,
                listener,
                userRewardListener,
                adImpressionListener,
                sspIndex,
                sspCount,
                totalSspCount,
                isFSNSupported,
                sspSequence,
                loadAttempt,
                sequenceOverrides
            )
        }

        /**
         * Public entry point for a rewarded interstitial load. The defaults give a new request id
         * from NoFillChecker, no listeners, a price of 0.0, no fetch callback and attempt 0. The
         * work goes to AdEventReporter.checkFrequencyCap, along with the initialized flag, an
         * AdRequestCallback and a RewardedInterstitialLoadAction that both carry these parameters.
         */
        @JvmStatic
        fun loadRewardedAd(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = NoFillChecker.newRequestId(),
            listener: CrackleAdListener? = null,
            userRewardListener: CrackleUserRewardListener? = null,
            adImpressionListener: Double = 0.0,
            isAdFetchNeeded: Boolean = false,
            onAdLoadCompleted: () -> Unit = {},
            loadAttempt: Int = 0,
        ) {
            runCatching {
                AdEventReporter.checkFrequencyCap(
                    adUnitInfo,
                    null,
                    listener,
                    isAdFetchNeeded,
                    CrackleRewardedInterstitialAd.initialized,
                    AdRequestCallback(
                        context,
                        adUnitInfo,
                        listener,
                        userRewardListener,
                        adImpressionListener,
                        onAdLoadCompleted,
                        loadAttempt
                    ),
                    RewardedInterstitialLoadAction(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        userRewardListener,
                        adImpressionListener,
                        isAdFetchNeeded,
                        onAdLoadCompleted,
                        loadAttempt
                    ),
                )
                // Runs only after checkFrequencyCap returns. If that call throws, this line is
                // skipped and the exception is reported with code "1".
                AdEventTracker.trackAdRequest(adUnitInfo.adUnitId)
            }.onFailure {
                ErrorReporter.report(
                    it.stackTraceToString(),
                    "CrackleRewardedInterstitialAd_static_Function",
                    "1"
                )
                if (isAdFetchNeeded) onAdLoadCompleted.invoke()
            }
        }

        /**
         * Runs when the ranked SSPs are used up or a group timeout fires. Without sequence
         * overrides, it asks selectInHouseInfo for overrides at the higher of adImpressionListener
         * and the ad unit floor. If it gets some and SSP "13" is in Utils.sspMap, it loads SSP
         * "13" with them and returns. Otherwise it may schedule a new load and then ends this
         * fetch.
         */
        @JvmStatic
        fun loadWithFallback(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            userRewardListener: CrackleUserRewardListener?,
            adImpressionListener: Double,
            isAdFetchNeeded: Boolean,
            onAdLoadCompleted: () -> Unit,
            sspIndex: Int,
            sspCount: Int,
            totalSspCount: Int,
            sspPrice: Double,
            crackleInAppBid: AdConfig2,
            isFSNSupported: Boolean,
            sspSequence: String,
            loadAttempt: Int,
            sequenceOverrides: SequenceOverrides?,
        ) {
            runCatching {
                when {
                    // A call that already carries overrides skips this step. A failed load of SSP
                    // "13" with overrides therefore ends in the retry below instead of picking
                    // in-house overrides again.
                    sequenceOverrides == null -> {
                        adUnitInfo.selectInHouseInfo(
                            max(adImpressionListener, adUnitInfo.floorPrice)
                        )?.let { fallbackOverrides ->
                            Utils.sspMap["13"]?.let { crackleSsp ->
                                CrackleRewardedInterstitialAd.loader.loadSspCandidate(
                                    sspInfo = crackleSsp,
                                    context = context,
                                    adUnitInfo = adUnitInfo,
                                    adRequestId = adRequestId,
                                    listener = listener,
                                    userRewardListener = userRewardListener,
                                    adImpressionListener = adImpressionListener,
                                    isAdFetchNeeded = isAdFetchNeeded,
                                    onAdLoadCompleted = onAdLoadCompleted,
                                    sspIndex = sspIndex,
                                    sspCount = sspCount,
                                    totalSspCount = totalSspCount,
                                    sspPrice = sspPrice,
                                    crackleInAppBid = crackleInAppBid,
                                    isFSNSupported = isFSNSupported,
                                    sspSequence = sspSequence,
                                    loadAttempt = loadAttempt,
                                    sequenceOverrides = fallbackOverrides
                                )
                                // Leaves loadWithFallback, so neither the retry nor
                                // onAdLoadCompleted runs here; the SSP "13" load now carries the
                                // rest of the request.
                                return
                            }
                        }
                    }
                }

                // Retries only while shouldCacheAd holds and loadAttempt is below maxRetries.
                // Example: with maxRetries 3, loadAttempt 2 schedules attempt 3, and that
                // attempt's own fallback schedules nothing more. The delay comes from
                // getRetryDelay for the new attempt number.
                if (Utils.shouldCacheAd(adUnitInfo) && loadAttempt < adUnitInfo.maxRetries) {
                    MainThreadRunner.runBackgroundTaskWithDelay({
                        // The retry keeps adRequestId but omits isAdFetchNeeded and
                        // onAdLoadCompleted, so it takes their defaults of false and an empty
                        // lambda. The current callback is completed below instead.
                        loadRewardedAd(
                            context = context,
                            adUnitInfo = adUnitInfo,
                            adRequestId = adRequestId,
                            listener = listener,
                            userRewardListener = userRewardListener,
                            adImpressionListener = adImpressionListener,
                            loadAttempt = loadAttempt + 1
                        )
                    }, AdMediationManager.getRetryDelay(loadAttempt + 1))
                }

                // Ends the fetch for the caller whether or not a retry was scheduled.
                if (isAdFetchNeeded) onAdLoadCompleted.invoke()
            }.onFailure {
                // Reported with code "7".
                ErrorReporter.report(
                    it.stackTraceToString(),
                    "CrackleRewardedInterstitialAd_static_Function",
                    "7"
                )
                if (isAdFetchNeeded) onAdLoadCompleted.invoke()
            }
        }

        /**
         * Starts the actual load on one SSP. It first builds the AdLoadRequest through
         * createAdRequest with the current time and isFreshLoad true, so the timeout is armed
         * before the SSP is called. Payloads come from the sequence overrides when present,
         * otherwise from the in-app bid's extras. After the SSP call returns, it records the load
         * time for frequency capping if recordFrequency is set, and then tracks the SSP request.
         */
        @JvmStatic
        fun loadSspRewardedAd(
            sspInfo: SSP,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            userRewardListener: CrackleUserRewardListener?,
            adImpressionListener: Double,
            isAdFetchNeeded: Boolean,
            onAdLoadCompleted: () -> Unit,
            sspIndex: Int,
            sspCount: Int,
            totalSspCount: Int,
            isFSNSupported: Boolean,
            sspSequence: String,
            loadAttempt: Int,
            sequenceOverrides: SequenceOverrides?,
            placementId: String,
            sspPrice: Double,
            crackleInAppBid: AdConfig2,
            successfulRequestList: List<String>,
            recordFrequency: Boolean,
        ) {
            runCatching {
                val adLoadRequest = createAdRequest(
                    sspInfo.name,
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    userRewardListener,
                    adImpressionListener,
                    isAdFetchNeeded,
                    onAdLoadCompleted,
                    sspIndex,
                    sspCount,
                    totalSspCount,
                    crackleInAppBid,
                    isFSNSupported,
                    sspSequence,
                    loadAttempt,
                    System.currentTimeMillis(),
                    sequenceOverrides,
                    true
                )
                val adEventListener = ReportSspEventAction(context, adUnitInfo, sspInfo, sequenceOverrides)
                val adStatusListener = ReportEcpmAction(adUnitInfo, sspInfo)
                // listOfNotNull drops missing payloads and keeps them in order, first to sixth.
                // When overrides exist, this list is used even if every payload is null and the
                // list is empty. Bid extras are used only when sequenceOverrides is null.
                val payloads = sequenceOverrides?.let {
                    listOfNotNull(
                        it.firstPayload,
                        it.secondPayload,
                        it.thirdPayload,
                        it.fourthPayload,
                        it.fifthPayload,
                        it.sixthPayload
                    )
                } ?: crackleInAppBid.extras

                // The floor-price ad unit is looked up again here for sspPrice. It is separate
                // from placementId, which can instead be the bid label or the override adUnitId.
                sspInfo.loadRewardedInterstitialAd(
                    context,
                    placementId,
                    adLoadRequest,
                    adEventListener,
                    adStatusListener,
                    sspPrice,
                    payloads,
                    adUnitInfo.getFloorPriceAdUnit(
                        context = context,
                        sspName = sspInfo.name,
                        price = sspPrice
                    ),
                    adUnitInfo.adTimeout,
                    Utils.buildReportingBundle(
                        context,
                        sspInfo,
                        placementId,
                        adImpressionListener,
                        sspSequence,
                        isAdFetchNeeded,
                        successfulRequestList
                    ),
                    adUnitInfo.extraParams,
                    if (sspInfo.isFSNSupported) {
                        // FSN-capable SSPs also get the staggered floor-price ad unit, with
                        // forceStagger set to true; other SSPs get an empty string.
                        adUnitInfo.getFloorPriceAdUnit(
                            context = context,
                            sspName = sspInfo.name,
                            price = sspPrice,
                            forceStagger = true
                        )
                    } else "",
                    adUnitInfo.adUnitId
                )
                // Runs only if loadRewardedInterstitialAd returned without throwing. A load that
                // throws is neither recorded for frequency capping nor tracked.
                if (recordFrequency) {
                    FrequencyCap.recordLoadTime(sspInfo.name, adUnitInfo)
                }
                AdEventTracker.trackSspRequest(adUnitInfo.adUnitId, sspInfo.name, isAdFetchNeeded)
            }.onFailure {
                // Reported with code "3F". If the exception came after createAdRequest, the
                // timeout for this request is already armed and can still fire.
                ErrorReporter.report(
                    it.stackTraceToString(),
                    "CrackleRewardedInterstitialAd_static_Function",
                    "3F"
                )
                if (isAdFetchNeeded) onAdLoadCompleted.invoke()
            }
        }

        /**
         * Counts one failure for adRequestId and falls back once the count reaches the number of
         * SSPs the request is waiting on.
         */
        @JvmStatic
        fun loadSspSequence(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            userRewardListener: CrackleUserRewardListener?,
            adImpressionListener: Double,
            isAdFetchNeeded: Boolean,
            onAdLoadCompleted: () -> Unit,
            sspIndex: Int,
            sspCount: Int,
            totalSspCount: Int,
            sspPrice: Double,
            crackleInAppBid: AdConfig2,
            isFSNSupported: Boolean,
            sspSequence: String,
            loadAttempt: Int,
            sequenceOverrides: SequenceOverrides?,
        ) {
            runCatching {
                // The count lives in RequestCounter under adRequestId, so every failure reported
                // for one request adds to the same count.
                RequestCounter.incrementErrorCount(adRequestId)
                // With concurrency 1 every SSP plus the in-app bid slot must report. Otherwise
                // only one group's worth of ranked SSPs is needed. Example: sspCount 5 with
                // concurrency 3 gives 3.
                val maxLoadingCapacity = when (adUnitInfo.concurrency) {
                    // With concurrency 1 the target is the slot total from loadNextSspGroup.
                    // Example: 4 ranked SSPs plus the bid's slot give 5, so the fallback waits for
                    // 5 failures.
                    1 -> totalSspCount
                    else -> minOf(sspCount, adUnitInfo.concurrency)
                }
                // Falls back only once every SSP of this request has reported
                if (RequestCounter.getErrorCount(adRequestId) == maxLoadingCapacity) {
                    // The test is an exact match (==), so it fires once per count. Removing the
                    // count right away means a later failure under the same adRequestId starts a
                    // new count.
                    RequestCounter.removeErrorCount(adRequestId)

                    // Passes this SSP's price and overrides along. A call that carries overrides
                    // skips the in-house step and goes straight to the retry check.
                    loadWithFallback(
                        context = context,
                        adUnitInfo = adUnitInfo,
                        adRequestId = adRequestId,
                        listener = listener,
                        userRewardListener = userRewardListener,
                        adImpressionListener = adImpressionListener,
                        isAdFetchNeeded = isAdFetchNeeded,
                        onAdLoadCompleted = onAdLoadCompleted,
                        sspIndex = sspIndex,
                        sspCount = sspCount,
                        totalSspCount = totalSspCount,
                        sspPrice = sspPrice,
                        crackleInAppBid = crackleInAppBid,
                        isFSNSupported = isFSNSupported,
                        sspSequence = sspSequence,
                        loadAttempt = loadAttempt,
                        sequenceOverrides = sequenceOverrides
                    )
                }
            }.onFailure {
                // Reported with code "6". If the count was not removed, the exact-match test above
                // may never fire for this request.
                ErrorReporter.report(
                    it.stackTraceToString(),
                    "CrackleRewardedInterstitialAd_static_Function",
                    "6",
                )
                if (isAdFetchNeeded) onAdLoadCompleted.invoke()
            }
        }
    }
}
