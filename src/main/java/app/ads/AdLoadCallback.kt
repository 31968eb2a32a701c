/*
 * Handles the outcome of a cache lookup for one ad unit, given the ad count and the cached ad or
 * null. It decides whether to hand the ad to the caller, report a miss, or apply the unit's
 * max-cache-size rule. It first works out a floor eCPM and serves a cached ad only when the ad's
 * eCPM is above it. Serving removes the ad from AdCache.cachedAds and calls onCacheEmpty if that
 * unit now has no cached ads.
 */
package app.ads

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AdLoadCallback(
    private val price: Double,
    private val adUnitId: String,
    private val onCacheEmpty: () -> Unit,
    private val onAdUnitMiss: (String) -> Unit,
    private val onAdReady: (CachedAd) -> Unit,
    private val adUnitInfo: AdUnitInfo,
    private val listener: CrackleAdListener?,
) : (Int, CachedAd?) -> Unit {
    override fun invoke(
        adCount: Int,
        cachedAd: CachedAd?,
    ) {
        // Discounted floor price of this ad unit, when floor pricing applies
        val floorEcpm =
            if (AdCache.config.floorPricingEnabled && adUnitInfo.useFloorPrice && price == 0.0) {
                // For example, a unit price of 2.0 with floorDiscount 0.25 gives 1.5. No price
                // entry gives 0.0, so any positive eCPM passes.
                val unitPrice = AdCache.mediationConfig.adUnitPrices.items
                    .firstOrNull { it.adUnitId == adUnitInfo.adUnitId }
                (1 - adUnitInfo.floorDiscount) * (unitPrice?.price ?: 0.0)
            } else {
                0.0
            }

        // When a max cache size is set and the ad beats the floor, handleMaxRequestLimit decides
        // the outcome instead of the path below.
        if (adUnitInfo.maxCacheSize != 0 && floorEcpm < (cachedAd?.crackleAd?.eCpm ?: 0.0)) {
            handleMaxRequestLimit(adCount, cachedAd)
            return
        }

        // Serves only when tryMarkAdReturned returns false. A null ad, or one at or below the
        // floor, is a miss.
        if (cachedAd != null && floorEcpm < cachedAd.crackleAd!!.eCpm) {
            if (!AdReturnTracker.tryMarkAdReturned(adUnitId)) {
                onAdReady(cachedAd)
                AdCache.cachedAds.remove(cachedAd)
                listener?.onAdLoaded(if (AdCache.config.reportEcpm) BidPricing.adjustedEcpm(cachedAd, price) else 0.0)
                if (AdCache.shouldCacheAd(adUnitInfo)) {
                    onCacheEmpty()
                }
            }
        } else {
            onAdUnitMiss(adUnitId)
        }
    }

    private fun handleMaxRequestLimit(
        adCount: Int,
        cachedAd: CachedAd?,
    ) {
        // Reports a miss when the count is below the max size and no full-screen load is running
        // for this unit. Otherwise it counts a load in FullScreenAdCache.adCounters, starting at
        // 1. It then reports the ad's eCPM, or no fill when there is no ad, and leaves the ad in
        // cachedAds.
        if (adCount < adUnitInfo.maxCacheSize && !FullScreenAdCache.isLoadInProgress(adUnitId)) {
            onAdUnitMiss(adUnitId)
            return
        }
        // A true result ends the call here with no callback.
        if (AdReturnTracker.tryMarkAdReturned(adUnitId)) return

        try {
            val adCounters = FullScreenAdCache.adCounters
            val key = adUnitInfo.adUnitId
            adCounters.merge(key, 1) { current, added -> current + added }
        } catch (ex: Throwable) {
            ErrorLogger.handleException(ex.stackTraceToString(), "incrementCounter_EXCEPTION")
        }

        if (cachedAd != null) {
            listener?.onAdLoaded(if (AdCache.config.reportEcpm) BidPricing.adjustedEcpm(cachedAd, price) else 0.0)
        } else {
            listener?.onAdFailedToLoad(AdErrors.noFill)
            ErrorLogger.handleException("Max Cache Size = ${adUnitInfo.maxCacheSize} & Ad Count = $adCount", "NO_FILL_EXCEPTION")
        }
    }
}
