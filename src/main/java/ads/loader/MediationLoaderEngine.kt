/*
 * Runs a banner ad waterfall across SSPs. loadAd passes a request through a frequency-cap check.
 * loadWaterfall picks, sorts and starts the eligible SSPs, and loadSsp then either requests a bid
 * or hands off to loadBanner for the actual SSP load. A sequential unit (mode 1) moves one SSP at
 * a time through advanceSequence, while other modes start up to mode SSPs at once and count
 * finished steps per request id in onSequenceStepDone. finishSequence closes these paths by trying
 * the in-house SSP once, then refreshing and possibly scheduling a delayed retry with a new
 * request id. Each method catches any Throwable, reports it with its own code and completes the
 * request when closePrevRequest is set.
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
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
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
import kotlin.math.max
import kotlin.math.min

/**
 * Banner mediation waterfall used by [CrackleMediationAdView].
 */
class MediationLoaderEngine {

    /**
     * Builds the load callback for one SSP and, when the ad unit has a load delay,
     * schedules the step that moves the sequence on if no result arrived in time.
     */
    fun createAdLoadCallback(
        sspName: String,
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        bidFloor: Double,
        closePrevRequest: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        sequenceIndex: Int,
        sequenceSize: Int,
        totalCount: Int,
        crackleInAppBid: AdConfig2,
        bidsRequested: Boolean,
        sspSequence: String,
        retryCount: Int,
        startTime: Long,
        sequenceOverrides: SequenceOverrides?
    ): BannerLoadCallback {
        // Shared by the delayed task below and the returned callback. advanceSequence and the
        // index-0 timer both claim it with getAndSet, so only the first of them acts for this
        // step.
        val isAdStatusReturned = AtomicBoolean(false)
        try {
            // A delay of 0 schedules nothing, and neither does a load that carries overrides, such
            // as the in-house load started by finishSequence.
            if (adUnitInfo.delay != 0L && sequenceOverrides == null) {
                // In a sequential unit each step gets its own timer. When it fires,
                // advanceSequence starts the next SSP only if the ad has not come back and the
                // flag is still unclaimed, so a slow SSP holds the waterfall back by at most the
                // delay.
                if (adUnitInfo.mode == 1) {
                    MainThreadRunner.runBackgroundTaskWithDelay(
                        {
                            CrackleMediationAdView.adLoader.advanceSequence(
                                isAdStatusReturned, sspName, context, adFormat, adUnitInfo, adRequestId, listener,
                                bidFloor, closePrevRequest, isFirstAdRequest, onAdLoadCompleted, refreshAd,
                                sequenceIndex, sequenceSize, totalCount, crackleInAppBid, bidsRequested, sspSequence,
                                retryCount, sequenceOverrides
                            )
                        }, adUnitInfo.delay
                    )
                } else if (sequenceIndex == 0) {
                    // In the other modes only the step at index 0 arms a timer, so a batch started
                    // from index 0 gets a single deadline that ends the request through
                    // finishSequence with a price of 0.0.
                    MainThreadRunner.runBackgroundTaskWithDelay(
                        {
                            // The AdReturnTracker check runs first, so the flag is claimed only
                            // while the request has no ad. Once it is claimed, every later
                            // getAndSet on this flag returns true.
                            if (!AdReturnTracker.isAdReturned(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
                                CrackleMediationAdView.adLoader.finishSequence(
                                    context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                                    isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize,
                                    totalCount, 0.0, crackleInAppBid, bidsRequested, sspSequence, retryCount,
                                    sequenceOverrides
                                )
                            }
                        }, adUnitInfo.delay
                    )
                }
            }
        } catch (th: Throwable) {
            // A failure while scheduling still falls through to the return below, so the SSP load
            // goes ahead with no timer; a closing request is only signalled as completed early.
            ErrorReporter.report(th.stackTraceToString(), "CrackleMediationAdView_static_Function", "4")
            if (closePrevRequest) {
                onAdLoadCompleted()
            }
        }
        // startTime is taken by loadBanner just before the SSP load starts, and the callback gets
        // the same flag as the timer above.
        return BannerLoadCallback(
            adRequestId, crackleInAppBid, sspName, closePrevRequest, onAdLoadCompleted, isAdStatusReturned,
            adUnitInfo, startTime, context, adFormat, listener, bidFloor, isFirstAdRequest, refreshAd,
            sequenceIndex, sequenceSize, totalCount, bidsRequested, sspSequence, retryCount, sequenceOverrides
        )
    }

    /**
     * Starting point of a request. The defaults give a fresh request id, no listener, no floor and
     * no-op completion hooks, which is how the retries from finishSequence call it. What loads
     * next is left to the two actions handed to AdEventReporter.checkFrequencyCap.
     */
    fun loadAd(
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String = NoFillChecker.newRequestId(),
        listener: CrackleAdViewAdListener? = null,
        bidFloor: Double = 0.0,
        closePrevRequest: Boolean = false,
        isFirstAdRequest: AtomicBoolean = AtomicBoolean(false),
        onAdLoadCompleted: () -> Unit = {},
        refreshAd: () -> Unit = {},
        retryCount: Int = 0
    ) {
        try {
            // Later steps read adFormat[0], so an empty list has to stop here.
            if (adFormat.isEmpty()) {
                if (closePrevRequest) {
                    onAdLoadCompleted()
                }
                return
            }
            AdEventReporter.checkFrequencyCap(
                adUnitInfo, listener, null, closePrevRequest, CrackleMediationAdView.sdkInitialized,
                MediationAdViewLoadAction(
                    context, adFormat, adUnitInfo, listener, bidFloor, onAdLoadCompleted, refreshAd, retryCount
                ),
                MediationAdViewLoadAction2(
                    context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                    isFirstAdRequest, onAdLoadCompleted, refreshAd, retryCount
                )
            )
            // Counted once for each loadAd call that gets past the format check and whose cap
            // check does not throw.
            AdEventTracker.trackRequest(adUnitInfo.adUnitId)
        } catch (th: Throwable) {
            ErrorReporter.report(th.stackTraceToString(), "CrackleMediationAdView_static_Function", "1")
            if (closePrevRequest) {
                onAdLoadCompleted()
            }
        }
    }

    /**
     * Picks the SSPs for this ad unit and starts the step at sequenceIndex. advanceSequence calls
     * it again with sequenceIndex + 1 and retryAttempt 0 for the next step.
     */
    fun loadWaterfall(
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        bidFloor: Double,
        closePrevRequest: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        retryAttempt: Int,
        sequenceIndex: Int,
        crackleInAppBid: AdConfig2,
        bidsRequested: Boolean,
        adsError: AdsError,
        retryCount: Int
    ) {
        try {
            // An SSP qualifies when it is in the ad unit's set and is not the in-house key that
            // finishSequence loads. It must also support the first format or bidding, have a
            // floor-priced unit at the highest of the three floors, and not be frequency capped.
            // Example: bidFloor 0.5, in-app bid price 1.2 and unit floor 0.8 give 1.2. An empty
            // result becomes null.
            val eligibleSsps = AdCache.sspByName.entries
                .filter { adUnitInfo.sspSet.backing.contains(it.key) && it.key != "13" }
                .filter { it.value.isBannerAdSupported(adFormat[0]) || it.value.isBidSupported() }
                .filter {
                    FloorPriceUtils.hasFloorPriceAdUnit(
                        adUnitInfo, context, it.key,
                        max(bidFloor, max(crackleInAppBid.price, adUnitInfo.floorPrice))
                    )
                }
                .filter { !FrequencyCap.isFrequencyCapped(it.key, adUnitInfo) }
                .takeIf { it.isNotEmpty() }

            if (eligibleSsps != null) {
                // A sequential unit that has not bid yet first runs an auction among its
                // bid-capable SSPs, hands both outcomes to the handlers passed to BidManager2, and
                // ends this call. Without bid-capable SSPs it falls through to the plain
                // waterfall.
                if (adUnitInfo.mode == 1 && !bidsRequested) {
                    val bidSspList = eligibleSsps.filter { it.value.isBidSupported() }.map { it.value }.toList()
                    if (bidSspList.isNotEmpty()) {
                        val bidRequests = BidPricing.sortSspSelection(bidSspList, adUnitInfo, "", crackleInAppBid, bidFloor)
                        BidManager2.requestBids(
                            context, bidRequests, adUnitInfo, closePrevRequest,
                            MediationFailureHandler(
                                context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                                isFirstAdRequest, onAdLoadCompleted, refreshAd, retryAttempt, sequenceIndex,
                                crackleInAppBid, retryCount
                            ),
                            MediationAdViewFailureAction(
                                context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                                isFirstAdRequest, onAdLoadCompleted, refreshAd, retryAttempt, sequenceIndex,
                                adsError, retryCount
                            )
                        )
                        return
                    }
                }
                // In sequential mode the waterfall holds only the non-bid SSPs, while the other
                // modes keep every eligible SSP.
                val sspList =
                    if (adUnitInfo.mode == 1) eligibleSsps.filter { !it.value.isBidSupported() }.map { it.value }.toList()
                    else eligibleSsps.map { it.value }.toList()

                val sorted = BidPricing.sortSspSelection(sspList, adUnitInfo, adRequestId, crackleInAppBid, bidFloor)
                // Names are joined with no separator. In sequential mode the order is the in-app
                // bid SSP, then the sorted waterfall, then the bid SSPs other than the in-app one;
                // for example, waterfall A, B, bid C and in-app D give DABC.
                val sspSequence =
                    if (adUnitInfo.mode == 1) {
                        val bidSsps = eligibleSsps.filter {
                            it.value.isBidSupported() && it.value.name != crackleInAppBid.name
                        }.map { it.value }.toList()
                        buildString {
                            append(crackleInAppBid.name)
                            for (entry in sorted) {
                                append(entry.ssp.name)
                            }
                            for (ssp in bidSsps) {
                                append(ssp.name)
                            }
                        }
                    } else {
                        sorted.joinToString("") { it.ssp.name }
                    }
                // One extra step is counted for the in-app bid when it has a name. For example, 3
                // sorted SSPs plus a named bid give 4, which is the count onSequenceStepDone waits
                // for in sequential mode.
                val totalCount = sorted.size + (if (crackleInAppBid.name.isNotEmpty()) 1 else 0)

                // An index past the sorted list falls through to the in-app bid or to the end of
                // the sequence.
                if (sequenceIndex < sorted.size) {
                    // Starts as many SSPs in parallel as the ad unit allows
                    for (index in sequenceIndex until adUnitInfo.mode + sequenceIndex) {
                        // getOrNull skips slots past the end. For example, mode 3 from index 0
                        // with 2 sorted SSPs starts indices 0 and 1 only. Each started SSP gets
                        // its own index, its sorted price and the shared totalCount.
                        sorted.getOrNull(index)?.let {
                            CrackleMediationAdView.adLoader.loadSsp(
                                it.ssp, context, adFormat, adUnitInfo, adRequestId, listener, bidFloor,
                                closePrevRequest, isFirstAdRequest, onAdLoadCompleted, refreshAd, index,
                                sorted.size, totalCount, it.price, crackleInAppBid, bidsRequested, sspSequence,
                                retryCount, null
                            )
                        }
                    }
                    return
                }
                // With the waterfall used up, the in-app bid SSP is tried at the bid's price, but
                // only if it passed the filters above. Otherwise nothing more starts from this
                // call.
                if (AdPolicy.isMediationAllowed(crackleInAppBid)) {
                    val entry = eligibleSsps.firstOrNull { it.key == crackleInAppBid.name }
                    entry?.value?.let {
                        CrackleMediationAdView.adLoader.loadSsp(
                            it, context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sorted.size, totalCount,
                            crackleInAppBid.price, crackleInAppBid, bidsRequested, sspSequence, retryCount, null
                        )
                    }
                    return
                }
                // With no in-app bid to try, the sequence ends with no price and an empty sequence
                // string.
                CrackleMediationAdView.adLoader.finishSequence(
                    context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                    isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sorted.size, totalCount, 0.0,
                    crackleInAppBid, bidsRequested, "", retryCount, null
                )
                return
            }
            // Since retryAttempt starts at 0 here, only one delayed second pass is allowed. After
            // that the sequence ends with zero sizes.
            if (retryAttempt < 1) {
                MainThreadRunner.runBackgroundTaskWithDelay(
                    {
                        loadWaterfall(
                            context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, retryAttempt + 1, sequenceIndex,
                            crackleInAppBid, bidsRequested, adsError, retryCount
                        )
                    }, 200L
                )
            } else {
                finishSequence(
                    context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                    isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, 0, 0, 0.0, crackleInAppBid,
                    bidsRequested, "", retryCount, null
                )
            }
        } catch (th: Throwable) {
            ErrorReporter.report(th.stackTraceToString(), "CrackleMediationAdView_static_Function", "2")
            if (closePrevRequest) {
                onAdLoadCompleted()
            }
        }
    }

    /**
     * Loads one SSP. A bid-capable SSP outside sequential mode bids first, any other SSP loads its
     * banner directly, and the SSP is skipped when it is not listed for the format or has no unit
     * id and no overrides.
     */
    fun loadSsp(
        ssp: SSP,
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        bidFloor: Double,
        closePrevRequest: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        sequenceIndex: Int,
        sequenceSize: Int,
        totalCount: Int,
        sspPrice: Double,
        crackleInAppBid: AdConfig2,
        bidsRequested: Boolean,
        sspSequence: String,
        retryCount: Int,
        sequenceOverrides: SequenceOverrides?
    ) {
        try {
            // In sequential mode the in-app bid's own SSP uses the bid's label as its unit. Every
            // other case looks up the SSP's unit at sspPrice.
            val adUnitData: String =
                if (crackleInAppBid.name == ssp.name && adUnitInfo.mode == 1) crackleInAppBid.label
                else FloorPriceUtils.getFloorPriceAdUnit(adUnitInfo, context, ssp.name, sspPrice)
            // pair.second decides which SSP names may load this format, and pair.first goes on to
            // the reporting bundle as sdkNames.
            val pair = context.getSspList(adFormat[0])
            // A load with overrides may go ahead with an empty unit id, because the overrides can
            // supply it below.
            if (pair.second.contains(ssp.name) && (adUnitData.isNotEmpty() || sequenceOverrides != null)) {
                // Outside sequential mode a bid-capable SSP first bids alone at sspPrice, and the
                // two callbacks receive the outcome of that bid.
                if (ssp.isBidSupported() && adUnitInfo.mode != 1) {
                    BidManager2.requestBids(
                        context, listOf(SspFloorPrice(ssp, sspPrice)), adUnitInfo, closePrevRequest,
                        BidAdLoadCallback2(
                            context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize, totalCount,
                            sspPrice, crackleInAppBid, bidsRequested, sspSequence, retryCount, sequenceOverrides
                        ),
                        BidAdFailCallback(
                            pair, ssp, context, isFirstAdRequest, adUnitInfo, adFormat, adRequestId, listener,
                            bidFloor, closePrevRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize,
                            totalCount, bidsRequested, sspSequence, retryCount, sequenceOverrides
                        )
                    )
                } else {
                    // The override unit id wins over the floor-priced one. Load time is recorded
                    // only for SSPs that do not bid.
                    val adUnitId = sequenceOverrides?.adUnitId ?: adUnitData
                    loadBanner(
                        ssp, context, isFirstAdRequest, adUnitInfo, adFormat, adRequestId, listener, bidFloor,
                        closePrevRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize, totalCount,
                        bidsRequested, sspSequence, retryCount, sequenceOverrides, adUnitId, sspPrice,
                        crackleInAppBid, pair.first, !ssp.isBidSupported()
                    )
                }
            } else {
                // A skipped SSP in a sequential unit moves on straight away with a fresh flag,
                // since no timer was scheduled for it. A skip counts as a finished step, and a
                // skipped in-house load ends the sequence at once, as its failure does.
                if (adUnitInfo.mode == 1 && sequenceOverrides == null) {
                    // The fresh flag cannot have been claimed by a timer, so the step moves on
                    // unless the ad already came back.
                    advanceSequence(
                        AtomicBoolean(false), ssp.name, context, adFormat, adUnitInfo, adRequestId, listener,
                        bidFloor, closePrevRequest, isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex,
                        sequenceSize, totalCount, crackleInAppBid, bidsRequested, sspSequence, retryCount,
                        sequenceOverrides
                    )
                }
                // With overrides set, finishSequence skips its in-house block, so a skipped
                // in-house load goes straight to refresh and retry instead of loading the in-house
                // SSP again.
                if (sequenceOverrides != null) {
                    finishSequence(
                        context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize, totalCount,
                        sspPrice, crackleInAppBid, bidsRequested, sspSequence, retryCount, sequenceOverrides
                    )
                } else {
                    onSequenceStepDone(
                        context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize, totalCount,
                        sspPrice, crackleInAppBid, bidsRequested, sspSequence, retryCount, sequenceOverrides
                    )
                }
            }
        } catch (th: Throwable) {
            ErrorReporter.report(th.stackTraceToString(), "CrackleMediationAdView_static_Function", "3")
            if (closePrevRequest) {
                onAdLoadCompleted()
            }
        }
    }

    /**
     * Starts the SSP banner load with a callback from createAdLoadCallback. It then records the
     * load time when asked and tracks the load.
     */
    fun loadBanner(
        ssp: SSP,
        context: Context,
        isFirstAdRequest: AtomicBoolean,
        adUnitInfo: AdUnitInfo,
        adFormat: List<AdFormat>,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        bidFloor: Double,
        closePrevRequest: Boolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        sequenceIndex: Int,
        sequenceSize: Int,
        totalCount: Int,
        bidsRequested: Boolean,
        sspSequence: String,
        retryCount: Int,
        sequenceOverrides: SequenceOverrides?,
        adUnitId: String,
        sspPrice: Double,
        crackleInAppBid: AdConfig2,
        sdkNames: List<String>,
        recordLoadTime: Boolean
    ) {
        try {
            // Formats are passed as fresh instances unless this is the first request of a bid-enabled ad unit
            val actualAdFormat =
                if (isFirstAdRequest.get() && adUnitInfo.bidEnabled) adFormat
                else adFormat.map { format ->
                    when (format) {
                        is AdFormat.B -> AdFormat.B()
                        is AdFormat.LB -> AdFormat.LB()
                        is AdFormat.AB -> AdFormat.AB(format.width, format.type)
                        else -> format
                    }
                }
            // The callback receives the original adFormat list rather than the copies made above,
            // together with a start time taken just before the load.
            val adLoadCallback = CrackleMediationAdView.adLoader.createAdLoadCallback(
                ssp.name, context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize, totalCount,
                crackleInAppBid, bidsRequested, sspSequence, retryCount, System.currentTimeMillis(),
                sequenceOverrides
            )
            val sspLoadAction = ReportSspLoadAction(context, adUnitInfo, ssp, sequenceOverrides)
            val bannerCallbacks = BannerAdCallbacks(adUnitInfo, ssp)
            // Overrides supply up to six extras, with null ones dropped. Their list replaces the
            // in-app bid's extras even when it ends up empty.
            val extras = sequenceOverrides?.let {
                listOfNotNull(
                    it.firstExtra, it.secondExtra, it.thirdExtra,
                    it.fourthExtra, it.fifthExtra, it.sixthExtra
                )
            } ?: crackleInAppBid.extras
            // Two ids go in: adUnitId as chosen in loadSsp, and adUnitInfo.adUnitId of the
            // mediated unit, along with the request id.
            ssp.loadBannerAd(
                context, adUnitId, actualAdFormat, adLoadCallback, sspLoadAction, bannerCallbacks, sspPrice, extras,
                adUnitInfo.delay,
                AdCache.buildReportingBundle(context, ssp, adUnitId, bidFloor, sspSequence, closePrevRequest, sdkNames),
                adUnitInfo.priority, AdKeyBuilder.isNormalBannerAdCall(ssp.name, adUnitInfo), adUnitInfo.adUnitId, adRequestId
            )
            if (recordLoadTime) {
                FrequencyCap.recordLoadTime(ssp.name, adUnitInfo)
            }
            // Both records run only after loadBannerAd returns, so an exception from it skips
            // them.
            AdEventTracker.trackLoad(adUnitInfo.adUnitId, ssp.name, closePrevRequest)
        } catch (th: Throwable) {
            ErrorReporter.report(th.stackTraceToString(), "CrackleMediationAdView_static_Function", "3F")
            if (closePrevRequest) {
                onAdLoadCompleted()
            }
        }
    }

    /** Counts a finished step and ends the sequence once every started SSP has reported. */
    fun onSequenceStepDone(
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        bidFloor: Double,
        closePrevRequest: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        sequenceIndex: Int,
        sequenceSize: Int,
        totalCount: Int,
        sspPrice: Double,
        crackleInAppBid: AdConfig2,
        bidsRequested: Boolean,
        sspSequence: String,
        retryCount: Int,
        sequenceOverrides: SequenceOverrides?
    ) {
        try {
            // The count is keyed by request id, so every step of one request adds to the same
            // count.
            RequestCounter.incrementErrorCount(adRequestId)
            // Parallel modes start at most mode SSPs, so mode 3 with totalCount 5 waits for 3
            // steps and with totalCount 2 waits for 2. Sequential mode waits for every step, the
            // in-app bid included.
            val expectedCount = if (adUnitInfo.mode == 1) totalCount else min(totalCount, adUnitInfo.mode)
            // The count must match exactly, so only the step that brings it to the expected value
            // ends the sequence.
            if (RequestCounter.getErrorCount(adRequestId) == expectedCount) {
                RequestCounter.removeErrorCount(adRequestId)
                finishSequence(
                    context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                    isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize, totalCount,
                    sspPrice, crackleInAppBid, bidsRequested, sspSequence, retryCount, sequenceOverrides
                )
            }
        } catch (th: Throwable) {
            ErrorReporter.report(th.stackTraceToString(), "CrackleMediationAdView_static_Function", "6")
            if (closePrevRequest) {
                onAdLoadCompleted()
            }
        }
    }

    /** Moves on to the next SSP of the sequence, or to the in-app bid SSP. */
    fun advanceSequence(
        isAdStatusReturned: AtomicBoolean,
        sspName: String,
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        bidFloor: Double,
        closePrevRequest: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        sequenceIndex: Int,
        sequenceSize: Int,
        totalCount: Int,
        crackleInAppBid: AdConfig2,
        bidsRequested: Boolean,
        sspSequence: String,
        retryCount: Int,
        sequenceOverrides: SequenceOverrides?
    ) {
        try {
            // Proceeds only if no ad came back for the request and this caller is the first to
            // claim the step's flag. Both the sequential timer and a skipped sequential load
            // arrive here.
            if (!AdReturnTracker.isAdReturned(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
                // A closing request jumps to the in-app bid SSP as soon as another SSP's step
                // ends, forcing closePrevRequest true on that load. If that SSP is not cached,
                // nothing further starts.
                if (closePrevRequest && AdPolicy.isMediationAllowed(crackleInAppBid) && crackleInAppBid.name != sspName) {
                    val ssp = AdCache.sspByName[crackleInAppBid.name]
                    if (ssp != null) {
                        CrackleMediationAdView.adLoader.loadSsp(
                            ssp, context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, true,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize, totalCount,
                            crackleInAppBid.price, crackleInAppBid, bidsRequested, sspSequence, retryCount,
                            sequenceOverrides
                        )
                    }
                } else if (sequenceIndex < sequenceSize - 1) {
                    // Runs the next waterfall step with a fresh retry budget. fallbackFor replaces
                    // the in-app bid for the rest of the run, and internalError is passed as the
                    // error.
                    loadWaterfall(
                        context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, 0, sequenceIndex + 1,
                        AdPolicy.fallbackFor(crackleInAppBid, sspName), bidsRequested, AdErrors.internalError,
                        retryCount
                    )
                } else if (AdPolicy.isMediationAllowed(crackleInAppBid) && crackleInAppBid.name != sspName) {
                    val ssp = AdCache.sspByName[crackleInAppBid.name]
                    if (ssp != null) {
                        CrackleMediationAdView.adLoader.loadSsp(
                            ssp, context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize, totalCount,
                            crackleInAppBid.price, crackleInAppBid, bidsRequested, sspSequence, retryCount,
                            sequenceOverrides
                        )
                    }
                }
            }
        } catch (th: Throwable) {
            ErrorReporter.report(th.stackTraceToString(), "CrackleMediationAdView_static_Function", "5")
            if (closePrevRequest) {
                onAdLoadCompleted()
            }
        }
    }

    /** Ends the sequence: tries the in-house SSP, then refreshes and schedules a retry when allowed. */
    fun finishSequence(
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        bidFloor: Double,
        closePrevRequest: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        sequenceIndex: Int,
        sequenceSize: Int,
        totalCount: Int,
        sspPrice: Double,
        crackleInAppBid: AdConfig2,
        bidsRequested: Boolean,
        sspSequence: String,
        retryCount: Int,
        sequenceOverrides: SequenceOverrides?
    ) {
        try {
            // The in-house SSP is tried at most once per request, because its load carries inHouse
            // as overrides and any finishSequence call made with those overrides skips this block.
            if (sequenceOverrides == null) {
                // The in-house choice uses the higher of the request floor and the unit floor, so
                // 0.4 and 0.7 give 0.7.
                val inHouse = FloorPriceUtils.selectInHouseInfo(adUnitInfo, max(bidFloor, adUnitInfo.floorPrice))
                if (inHouse != null) {
                    val ssp = AdCache.sspByName["13"]
                    if (ssp != null) {
                        CrackleMediationAdView.adLoader.loadSsp(
                            ssp, context, adFormat, adUnitInfo, adRequestId, listener, bidFloor, closePrevRequest,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, sequenceIndex, sequenceSize, totalCount,
                            sspPrice, crackleInAppBid, bidsRequested, sspSequence, retryCount, inHouse
                        )
                        return
                    }
                }
            }
            // Only the original request (retryCount 0) calls refreshAd, and only when it is not
            // flagged as a first request or when the config JSON is empty.
            if (retryCount == 0 && (!isFirstAdRequest.get() || AdMediationManager.configJson.isEmpty())) {
                refreshAd()
            }
            // With maxRetries 2, the original schedules retry 1, retry 1 schedules retry 2, and
            // retry 2 schedules nothing. Each retry is a new loadAd with a new request id, a copy
            // of the format list and the default hooks, so closePrevRequest is false there.
            if (AdCache.shouldCacheAd(adUnitInfo) && retryCount < adUnitInfo.maxRetries) {
                MainThreadRunner.runBackgroundTaskWithDelay(
                    {
                        CrackleMediationAdView.adLoader.loadAd(
                            context, adFormat.toMutableList(), adUnitInfo, NoFillChecker.newRequestId(),
                            listener, bidFloor, retryCount = retryCount + 1
                        )
                    },
                    AdMediationManager.getRetryDelay(retryCount + 1)
                )
            }
            // getAndSet clears the request's first-request flag (the view hands over a copy of its
            // own), so later calls complete only when the config JSON is empty. The flag is only
            // touched when closePrevRequest is set, because && stops early.
            if (closePrevRequest && (isFirstAdRequest.getAndSet(false) || AdMediationManager.configJson.isEmpty())) {
                onAdLoadCompleted()
            }
        } catch (th: Throwable) {
            ErrorReporter.report(th.stackTraceToString(), "CrackleMediationAdView_static_Function", "7")
            if (closePrevRequest) {
                onAdLoadCompleted()
            }
        }
    }
}
