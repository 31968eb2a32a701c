/*
 * Runs one bidding round for an ad unit across the listed SSPs and hands one winning AdConfig2 to
 * success, or an AdsError to failed. Every SSP outcome shares one bids list and one IntRef
 * counter, and completeBidding fires a callback only once the collected bids match the counter.
 * Losing enabled bids wait in pendingBids for a later round.
 */
package app.ads

import android.content.Context
import app.ads.ExpiredEntryFilter2 as PendingBidFilter
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import kotlin.jvm.internal.Ref
import kotlin.math.max
import java.util.concurrent.ConcurrentLinkedQueue

object BidManager2 {
    @JvmField
    val pendingBids = ConcurrentLinkedQueue<AdConfig2>()

    @JvmStatic
    fun requestBids(
        context: Context,
        inAppSspFloorPriceList: List<SspFloorPrice>,
        adUnitInfo: AdUnitInfo,
        isAdReload: Boolean,
        failed: (AdsError) -> Unit,
        success: (AdConfig2) -> Unit
    ) {
        try {
            val bids = arrayListOf<AdConfig2>()
            // Counts the results still expected; SSPs with no usable ad unit are subtracted from
            // it.
            val totalSsps = Ref.IntRef().apply { element = inAppSspFloorPriceList.size }
            pendingBids.removeAll(PendingBidFilter)
            val eligibleBids = pendingBids.filter {
                it.adUnitId == adUnitInfo.adUnitId &&
                        inAppSspFloorPriceList.any { sspFloorPrice ->
                            sspFloorPrice.ssp.name.equals(it.sspName)
                        }
            }
            // The highest-priced leftover bid for this ad unit, from one of the requested SSPs, is
            // taken out of the queue so it is used only once.
            var bestBid = eligibleBids.maxByOrNull { it.price }
            bestBid?.let { pendingBids.remove(it) }
            // Its price raises every SSP's floor below: a floor of 1.5 with a leftover at 2.0 asks
            // for 2.0.
            val defaultBidFound = bestBid ?: AdConfig2()

            // With no SSPs the counter stays at 0, so completeBidding calls failed.
            if (inAppSspFloorPriceList.isEmpty()) completeBidding(totalSsps, failed, bids, success, AdErrors.internalError)
            inAppSspFloorPriceList.forEach { sspInfo ->
                val bidderAdUnitId = adUnitInfo.bidderInfos.queue.firstOrNull { it.name == sspInfo.ssp.name }?.adUnitId.orEmpty()
                val adFormat = adUnitInfo.adFormat.toAdFormat()
                // Only then is the SSP's own bidder ad unit used, with AdFormat.N in place of the
                // unit's format.
                val isInHouseFormat = bidderAdUnitId.isNotEmpty() && ConfigRepository.defaultAdUnits.contains(adFormat)

                val adUnitId = if (isInHouseFormat) bidderAdUnitId
                else FloorPriceUtils.getFloorPriceAdUnit(adUnitInfo, context, sspInfo.ssp.name, sspInfo.floorPrice)

                // The leftover bid counts as this SSP's result instead of a new request.
                if (AdPolicy.isEligible(defaultBidFound) && sspInfo.ssp.name == defaultBidFound.sspName) {
                    bids += defaultBidFound
                    completeBidding(totalSsps, failed, bids, success, AdErrors.internalError)
                } else if (adUnitId.isNotEmpty()) {
                    sspInfo.ssp.getBid(
                        context,
                        adUnitId,
                        if (isInHouseFormat) AdFormat.N else adFormat,
                        max(sspInfo.floorPrice, defaultBidFound.price),
                        "",
                        AdKeyBuilder.isNormalBannerAdCall(sspInfo.ssp.name, adUnitInfo),
                        adUnitInfo.adUnitId,
                        BidLoadCallback(bids, totalSsps, failed, success)
                    )
                    FrequencyCap.recordLoadTime(sspInfo.ssp.name, adUnitInfo)
                    AdEventTracker.trackBidRequest(adUnitInfo.adUnitId, sspInfo.ssp.name, isAdReload)
                } else {
                    // With 3 SSPs and one skipped here, completion now waits for 2 bids.
                    totalSsps.element--
                    completeBidding(totalSsps, failed, bids, success, AdErrors.internalError)
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log(e.stackTraceToString(), "MAX_BID_EXCEPTION")
        }
    }

    @JvmStatic
    fun completeBidding(
        totalSsps: Ref.IntRef,
        failed: (AdsError) -> Unit,
        bids: MutableList<AdConfig2>,
        success: (AdConfig2) -> Unit,
        internalError: AdsError
    ) {
        if (totalSsps.element == 0) {
            failed(internalError)
        } else if (bids.size == totalSsps.element) {
            if (bids.size > 1) bids.sortWith(BidOrderComparator())
            // After sorting, the first bid wins, and the enabled rest are kept for later rounds.
            if (bids.size > 1) pendingBids.addAll(bids.subList(1, bids.size).filter { it.enabled })
            success(bids[0])
        }
    }
}
