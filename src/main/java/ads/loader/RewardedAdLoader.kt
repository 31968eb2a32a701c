package ads.loader

import android.content.Context
import app.ads.AdEventReporter
import app.ads.AdReturnTracker
import app.ads.BidManager2
import app.ads.BidPricing
import app.ads.ErrorLogger as ErrorReporter
import app.ads.FrequencyCap
import app.ads.NoFillChecker
import app.ads.RequestCounter
import app.ads.getFloorPriceAdUnit
import app.ads.selectInHouseInfo
import app.ads.clearBidIfSspMatches
import app.ads.isBidValid
import app.ads.AdCache as Utils
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Runs the rewarded waterfall, in the same steps as the rewarded interstitial one: loadAllSsps
 * ranks the eligible SSPs by price (bidders first asked for bids when one SSP loads at a time) and
 * loads a window of adUnitInfo.concurrency of them; each SSP reports through the listener that
 * createRewardedAd builds; checkAndLoad waits until every SSP of the window has reported and then
 * ends the chain in loadWithSspSequence (a one-time sequence override, else a delayed retry). The
 * parameter names are the ones the callers in this package give.
 */
class RewardedAdLoader {

    /**
     * Builds and loads the window starting at height (the start index). width counts empty-list
     * retries and starts at 0; loadOptions is the in-app bid; ignoreCache skips the bid request.
     */
    fun loadAllSsps(
        context: Context,
        adRequest: AdUnitInfo,
        showId: String,
        adListener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        bidFloor: Double,
        allowFallback: Boolean,
        onFailure: () -> Unit,
        width: Int,
        height: Int,
        loadOptions: AdConfig2,
        ignoreCache: Boolean,
        error: AdsError,
        retryCount: Int,
    ) {
        runCatching {
            // SSP "13" only loads through sequence overrides.
            val eligible = Utils.sspByName.entries
                .filter { it.key in adRequest.sspSettings.sspNames && it.key != "13" }
                .filter { it.value.isRewardedSupported || it.value.isBidSupported }
                .filterNot { FrequencyCap.isFrequencyCapped(it.key, adRequest) }
                .map { it.value }
            if (eligible.isEmpty()) {
                // One retry 200 ms later, in case SSPs become ready; then the chain ends.
                if (width < 1) {
                    MainThreadRunner.runBackgroundTaskWithDelay({
                        loadAllSsps(context, adRequest, showId, adListener, rewardListener, bidFloor, allowFallback, onFailure, width + 1, height, loadOptions, ignoreCache, error, retryCount)
                    }, 200L)
                } else {
                    loadWithSspSequence(context, adRequest, showId, adListener, rewardListener, bidFloor, allowFallback, onFailure, height, 0, 0, 0.0, loadOptions, ignoreCache, "", retryCount, null)
                }
                return
            }
            val floor = max(max(loadOptions.price, adRequest.floorPrice), bidFloor)

            // With one SSP at a time, bidders are asked for bids first; the answer (or the error)
            // comes back into this function with ignoreCache set, so it is asked only once.
            val bidders = eligible.filter { it.isBidSupported }
            if (adRequest.concurrency == 1 && !ignoreCache && bidders.isNotEmpty()) {
                BidManager2.requestBids(
                    context,
                    BidPricing.sortSspSelection(bidders, adRequest, "", loadOptions, floor),
                    adRequest,
                    allowFallback,
                    RewardedAdResultHandler(context, adRequest, showId, adListener, rewardListener, bidFloor, allowFallback, onFailure, width, height, loadOptions, retryCount),
                    { bid -> loadAllSsps(context, adRequest, showId, adListener, rewardListener, bidFloor, allowFallback, onFailure, width, height, bid, true, error, retryCount) }
                )
                return
            }

            val ranked = BidPricing.sortSspSelection(
                if (adRequest.concurrency == 1) eligible.filterNot { it.isBidSupported } else eligible,
                adRequest, showId, loadOptions, floor
            )
            val sequence = loadOptions.name + ranked.joinToString("") { it.ssp.name }
            // The in-app bid's SSP takes one more slot when there is one.
            val total = ranked.size + (if (loadOptions.name.isEmpty()) 0 else 1)
            if (height < ranked.size) {
                (height..<height + adRequest.concurrency).forEach { index ->
                    ranked.getOrNull(index)?.let {
                        loadSsp(it.ssp, context, adRequest, showId, adListener, rewardListener, bidFloor, allowFallback, onFailure, index, ranked.size, total, it.fp, loadOptions, ignoreCache, sequence, retryCount, null)
                    }
                }
            } else {
                // The ranked list is used up: only the in-app bid's SSP is left, at its price.
                val bidSsp = if (loadOptions.isBidValid()) eligible.firstOrNull { it.name == loadOptions.name } else null
                if (bidSsp != null) {
                    loadSsp(bidSsp, context, adRequest, showId, adListener, rewardListener, bidFloor, allowFallback, onFailure, height, ranked.size, total, loadOptions.price, loadOptions, ignoreCache, sequence, retryCount, null)
                } else {
                    loadWithSspSequence(context, adRequest, showId, adListener, rewardListener, bidFloor, allowFallback, onFailure, height, ranked.size, total, 0.0, loadOptions, ignoreCache, "", retryCount, null)
                }
            }
        }.onFailure {
            ErrorReporter.report(it.stackTraceToString(), "CrackleRewardedAd_static_Function", "2")
            if (allowFallback) onFailure.invoke()
        }
    }

    /**
     * Counts one report for the request and, once every SSP expected for it has reported, clears
     * the count and ends the chain.
     */
    fun checkAndLoad(
        context: Context,
        adRequest: AdUnitInfo,
        adUnitId: String,
        adListener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        bidFloor: Double,
        allowFallback: Boolean,
        onFailure: () -> Unit,
        width: Int,
        height: Int,
        refreshInterval: Int,
        price: Double,
        adResponse: AdConfig2,
        isDebug: Boolean,
        placement: String,
        retryCount: Int,
        loadOptions: SequenceOverrides?,
    ) {
        runCatching {
            RequestCounter.incrementErrorCount(adUnitId)
            // A sequence override, or the bid slot loaded alone, reports once. One SSP at a time:
            // every SSP plus the bid slot reports. Else the ranked SSPs of one window report.
            val expected = when {
                loadOptions != null -> 1
                adRequest.concurrency == 1 -> refreshInterval
                width >= height -> 1
                else -> minOf(height, adRequest.concurrency)
            }
            if (RequestCounter.getErrorCount(adUnitId) == expected) {
                RequestCounter.removeErrorCount(adUnitId)
                loadWithSspSequence(context, adRequest, adUnitId, adListener, rewardListener, bidFloor, allowFallback, onFailure, width, height, refreshInterval, price, adResponse, isDebug, placement, retryCount, loadOptions)
            }
        }.onFailure {
            ErrorReporter.report(it.stackTraceToString(), "CrackleRewardedAd_static_Function", "6")
            if (allowFallback) onFailure.invoke()
        }
    }

    /**
     * Ends a chain: a sequence override through SSP "13" when none was tried yet, otherwise a
     * delayed retry while retries are left; then the caller's completion.
     */
    fun loadWithSspSequence(
        context: Context,
        adRequest: AdUnitInfo,
        adKey: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        price: Double,
        notifyDisplayed: Boolean,
        onLoaded: () -> Unit,
        sspIndex: Int,
        sspCount: Int,
        totalSspCount: Int,
        sspPrice: Double,
        adConfig: AdConfig2,
        isHeaderBidding: Boolean,
        sequence: String,
        attempt: Int,
        loadSource: SequenceOverrides?,
    ) {
        runCatching {
            if (loadSource == null) {
                val overrides = adRequest.selectInHouseInfo(max(price, adRequest.floorPrice))
                val crackleSsp = Utils.sspByName["13"]
                if (overrides != null && crackleSsp != null) {
                    loadSsp(crackleSsp, context, adRequest, adKey, listener, rewardListener, price, notifyDisplayed, onLoaded, sspIndex, sspCount, totalSspCount, sspPrice, adConfig, isHeaderBidding, sequence, attempt, overrides)
                    return
                }
            }
            if (attempt < adRequest.maxRetries) {
                MainThreadRunner.runBackgroundTaskWithDelay({
                    loadRewardedAd(context, adRequest, adKey, listener, rewardListener, price, loadAttempt = attempt + 1)
                }, AdMediationManager.getRetryDelay(attempt + 1))
            }
            if (notifyDisplayed) onLoaded.invoke()
        }.onFailure {
            ErrorReporter.report(it.stackTraceToString(), "CrackleRewardedAd_static_Function", "7")
            if (notifyDisplayed) onLoaded.invoke()
        }
    }

    /**
     * One SSP failed or timed out. Only the first of its failure and its timeout counts (the shared
     * flag); with one SSP at a time the chain moves on to the next index, else the report counts.
     */
    fun handleLoadFailure(
        loadedFlag: AtomicBoolean,
        sspName: String,
        context: Context,
        adRequest: AdUnitInfo,
        adKey: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        price: Double,
        notifyDisplayed: Boolean,
        onLoaded: () -> Unit,
        sspIndex: Int,
        sspCount: Int,
        totalSspCount: Int,
        adConfig: AdConfig2,
        isHeaderBidding: Boolean,
        sequence: String,
        attempt: Int,
        loadSource: SequenceOverrides?,
    ) {
        runCatching {
            if (AdReturnTracker.isAdReturned(adKey) || loadedFlag.getAndSet(true)) return
            if (loadSource != null || adRequest.concurrency != 1) {
                checkAndLoad(context, adRequest, adKey, listener, rewardListener, price, notifyDisplayed, onLoaded, sspIndex, sspCount, totalSspCount, 0.0, adConfig, isHeaderBidding, sequence, attempt, loadSource)
            } else {
                // The failed SSP's bid is dropped so the in-app bid slot does not retry it.
                loadAllSsps(context, adRequest, adKey, listener, rewardListener, price, notifyDisplayed, onLoaded, 0, sspIndex + 1, adConfig.clearBidIfSspMatches(sspName), isHeaderBidding, AdErrors.noFill, attempt)
            }
        }.onFailure {
            ErrorReporter.report(it.stackTraceToString(), "CrackleRewardedAd_static_Function", "5")
            if (notifyDisplayed) onLoaded.invoke()
        }
    }

    /**
     * Builds the listener one SSP load reports to, and arms its timeout for fresh loads outside a
     * sequence override. The listener and the timeout share one flag.
     */
    fun createRewardedAd(
        adUnit: String,
        context: Context,
        adUnitInfo: AdUnitInfo,
        requestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        price: Double,
        autoShow: Boolean,
        onLoad: () -> Unit,
        sspIndex: Int,
        sspCount: Int,
        totalSspCount: Int,
        adConfig: AdConfig2,
        isHeaderBidding: Boolean,
        sequence: String,
        attempt: Int,
        startTime: Long,
        sequenceOverrides: SequenceOverrides?,
        isFreshLoad: Boolean,
    ): CrackleAdListener {
        val loadedFlag = AtomicBoolean(false)
        runCatching {
            if (adUnitInfo.adTimeout != 0L && sequenceOverrides == null && isFreshLoad) {
                MainThreadRunner.runBackgroundTaskWithDelay({
                    handleLoadFailure(loadedFlag, adUnit, context, adUnitInfo, requestId, listener, rewardListener, price, autoShow, onLoad, sspIndex, sspCount, totalSspCount, adConfig, isHeaderBidding, sequence, attempt, sequenceOverrides)
                }, adUnitInfo.adTimeout)
            }
        }.onFailure {
            ErrorReporter.report(it.stackTraceToString(), "CrackleRewardedAd_static_Function", "4")
        }
        return RewardedAdListener(requestId, adConfig, adUnit, autoShow, onLoad, loadedFlag, adUnitInfo, startTime, context, listener, rewardListener, price, sspIndex, sspCount, totalSspCount, isHeaderBidding, sequence, attempt, sequenceOverrides)
    }

    /** Sends one SSP's rewarded load with the listener from createRewardedAd. */
    private fun loadSsp(
        ssp: SSP,
        context: Context,
        adRequest: AdUnitInfo,
        adKey: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        price: Double,
        notifyDisplayed: Boolean,
        onLoaded: () -> Unit,
        sspIndex: Int,
        sspCount: Int,
        totalSspCount: Int,
        sspPrice: Double,
        adConfig: AdConfig2,
        isHeaderBidding: Boolean,
        sequence: String,
        attempt: Int,
        overrides: SequenceOverrides?,
    ) {
        runCatching {
            val placementId = adRequest.getFloorPriceAdUnit(context, ssp.name, sspPrice)
            ssp.loadRewardedAd(
                context,
                placementId,
                createRewardedAd(ssp.name, context, adRequest, adKey, listener, rewardListener, price, notifyDisplayed, onLoaded, sspIndex, sspCount, totalSspCount, adConfig, isHeaderBidding, sequence, attempt, System.currentTimeMillis(), overrides, true),
                ReportSspEventAction(context, adRequest, ssp, overrides),
                ReportEcpmAction(adRequest, ssp),
                sspPrice,
                overrides?.let { listOfNotNull(it.firstExtra, it.secondExtra, it.thirdExtra, it.fourthExtra, it.fifthExtra, it.sixthExtra) } ?: adConfig.extras,
                "",
                adRequest.adTimeout,
                Utils.buildReportingBundle(context, ssp, placementId, price, sequence, notifyDisplayed, emptyList()),
                adRequest.extraParams,
                "",
                adRequest.adUnitId
            )
            // Counted toward the frequency cap only once the SSP took the load.
            if (overrides == null) FrequencyCap.recordLoadTime(ssp.name, adRequest)
        }.onFailure {
            ErrorReporter.report(it.stackTraceToString(), "CrackleRewardedAd_static_Function", "3F")
            if (notifyDisplayed) onLoaded.invoke()
        }
    }

    companion object {
        /**
         * Entry point of a rewarded load. A capped unit starts again once the cap allows (through
         * RewardedAdLoadAction2); otherwise the chain starts at once (RewardedAdLoadAction).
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
                    CrackleRewardedAd.initialized,
                    RewardedAdLoadAction2(context, adUnitInfo, listener, userRewardListener, adImpressionListener, onAdLoadCompleted, loadAttempt),
                    RewardedAdLoadAction(context, adUnitInfo, adRequestId, listener, userRewardListener, adImpressionListener, isAdFetchNeeded, onAdLoadCompleted, loadAttempt)
                )
            }.onFailure {
                ErrorReporter.report(it.stackTraceToString(), "CrackleRewardedAd_static_Function", "1")
                if (isAdFetchNeeded) onAdLoadCompleted.invoke()
            }
        }
    }
}
