/*
 * Prices bids and ranks SSPs for an ad unit, mostly from the per-SSP statistics held in
 * AdEventTracker.records. sortSspSelection is the entry point: it orders the SSPs using
 * isBelowImpressionLimit and calculateValuation, then asks getBidPrice for each one, which may
 * call calculateBidPrice. calculateBidPrice can create and mutate BidEntry objects in
 * ConfigStore.mediationConfig, so its results depend on earlier calls for the same ad unit.
 * Results are kept per adRequestId in the thread-shared selectionCache. Each of the six methods
 * reports exceptions to ErrorReporter and returns a fallback value instead of throwing.
 */
package app.ads

import app.ads.AdCache as ConfigStore
import app.ads.ErrorLogger as ErrorReporter
import experiments.ExperimentFlags
import tech.jalvalor.core_sdk.core.AdConfig2 as AdCallback
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidEntry
import tech.jalvalor.core_sdk.ssp.SSP
import util.describe
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil

object BidPricing {

    // ── SSP seçim önbelleği (adRequestId → sonuç) ───────────────────────

    val selectionCache = ConcurrentHashMap<String, List<SspFloorPrice>>()

    // ── ECPM hesaplama ───────────────────────────────────────────────────

    fun adjustedEcpm(cacheAd: CachedAd, tagFloor: Double): Double =
        runCatching {
            // The share from this SSP's sspConfigs entry wins, and the ad unit's defaultShare is
            // used when no entry matches.
            val share = cacheAd.adUnitInfo.sspConfigs.firstOrNull {
                it.sspName == cacheAd.sspName
            }?.share ?: cacheAd.adUnitInfo.defaultShare

            // Example when isRefreshDue holds: share 0.2 and eCpm 5.0 give 4.0, which is kept with
            // tagFloor 3.0, but tagFloor 4.5 keeps the full 5.0.
            if (isRefreshDue(cacheAd.adUnitInfo)) {
                val adj = (1 - share) * cacheAd.crackleAd.eCpm
                if (adj > tagFloor) adj else cacheAd.crackleAd.eCpm
            } else cacheAd.crackleAd.eCpm
        }.getOrElse { e ->
            ErrorReporter.report(e.describe(), "PUBLISHER_ECpm_EXCEPTION")
            // A failure looks to the caller like a zero eCPM.
            0.0
        }

    // ── Bid fiyat hesaplama ─────────────────────────────────────────────

    fun calculateBidPrice(
        adUnitInfo: AdUnitInfo,
        sspName: String,
        adRequestId: String,
        cachedAdFloor: Double,
        defaultBidPrice: Double
    ): Double {
        // ── Gün pencereli oran mekanizması ────────────────────────────────
        try {
            // The windowed path needs one discount per window because discounts[i] is read for
            // window i; otherwise control falls to the all-records path below.
            if (adUnitInfo.dayWindows.isNotEmpty()
                && adUnitInfo.discounts.isNotEmpty()
                && adUnitInfo.dayWindows.size == adUnitInfo.discounts.size
            ) {
                // For each window size, this collects this SSP's stats for the ad unit from every
                // record whose date isDateWithinDays accepts.
                val dailyStats = adUnitInfo.dayWindows.map { windowSize ->
                    AdEventTracker.records.entries
                        .filter { isDateWithinDays(windowSize, it.date) }
                        .mapNotNull { record ->
                            record.entries.firstOrNull { it.key == adUnitInfo.adUnitId }
                                ?.sspStats?.firstOrNull { it.sspName == sspName }
                        }
                }
                // Each window's totals include the smaller windows, and the deltas below isolate
                // each window's own share.
                val revenues    = dailyStats.map { list -> list.sumOf { it.revenue } }
                val impressions = dailyStats.map { list -> list.sumOf { it.payload.impressions } }

                // Her pencerenin bir önceki pencereye göre farkı
                val deltaRevenues = revenues.mapIndexed { i, rev ->
                    rev - (if (i > 0) revenues[i - 1] else 0.0)
                }

                // The first window's delta is its full total.
                val deltaImpressions = impressions.mapIndexed { i, imps ->
                    imps - (if (i > 0) impressions[i - 1] else 0L)
                }

                // Example: revenues [2.0, 5.0], impressions [1000, 4000] and discounts [0.1, 0.5]
                // give rates 2.0*0.9 = 1.8 and 1.0*0.5 = 0.5, so the price is 2.3.
                val rates = deltaRevenues.mapIndexed { i, rev ->
                    val imps = deltaImpressions[i]
                    // A window with no new impressions contributes 0.0 instead of dividing by
                    // zero.
                    val base = if (imps > 0) rev / imps else 0.0
                    (base * 1000) * (1 - adUnitInfo.discounts[i])
                }

                val positiveRates = rates.filter { it > 0.0 }
                // Negative and zero rates are dropped. If none remain, the method returns 0.0 here
                // without reaching the all-records path.
                return if (positiveRates.isEmpty()) 0.0 else positiveRates.sum()
            }
        } catch (e: Throwable) {
            // The error is reported and execution continues into the all-records path.
            ErrorReporter.report(e.describe(), "BID_PRICE_EXCEPTION")
        }

        // ── Tüm kayıtların ortalaması ile hesaplama ───────────────────────
        return runCatching {
            // This path pools every record for this ad unit and SSP, whatever its date.
            val sspStats = AdEventTracker.records.entries.mapNotNull { record ->
                record.entries.firstOrNull { it.key == adUnitInfo.adUnitId }
                    ?.sspStats?.firstOrNull { it.sspName == sspName }
            }

            val totalRevenue    = sspStats.sumOf { it.revenue }
            val totalImpressions = sspStats.sumOf { it.payload.impressions }
            val averageRevenue   = if (totalImpressions > 0) totalRevenue / totalImpressions else 0.0
            // The commission comes from the SSP's config, or ConfigStore's fallbackCommission when
            // the SSP has no entry.
            val commission = adUnitInfo.sspConfigs
                .firstOrNull { it.sspName == sspName }?.commission
                ?: ConfigStore.config.fallbackCommission

            // Example: revenue 6.0 over 3000 impressions with commission 0.25 gives 0.75 * 2.0 =
            // 1.5.
            val publisherEcpm = (1 - commission) * (averageRevenue * 1000)
            // Dynamic bidding runs only when it is enabled globally, cachedAdFloor is exactly 0.0
            // and bidAdjustment is strictly between 0 and 1. Otherwise defaultBidPrice is the
            // floor.
            val dynamicFloor = if (ConfigStore.config.dynamicBidding && cachedAdFloor == 0.0
                && adUnitInfo.bidAdjustment > 0.0 && adUnitInfo.bidAdjustment < 1.0
            ) {
                var bidEntry = ConfigStore.mediationConfig.bidEntries.find { it.adUnitId == adUnitInfo.adUnitId }
                // The first use registers a new BidEntry in the shared mediation config, so later
                // calls find and reuse it.
                if (bidEntry == null) {
                    bidEntry = BidEntry(adUnitInfo.adUnitId)
                    ConfigStore.mediationConfig.bidEntries.add(bidEntry)
                }
                // A bid of 0.0 is treated as unset and starts at defaultBidPrice.
                if (bidEntry.bid == 0.0) bidEntry.bid = defaultBidPrice
                // A pending bid is converted once into pendingAdjustment, scaled by 1 - bidCap,
                // and is then consumed by resetting it to 0.0.
                if (bidEntry.pendingBid != 0.0) {
                    bidEntry.pendingAdjustment = bidEntry.pendingBid * (1 - adUnitInfo.bidCap)
                    bidEntry.pendingBid = 0.0
                }
                if (adUnitInfo.useCeilBidding && bidEntry.pendingAdjustment != 0.0) {
                    if (isRefreshDue(adUnitInfo)) {
                        // The adjustment is grossed up by defaultShare and rounded up to the cent:
                        // 1.0 with defaultShare 0.3 gives ceil(142.857)/100 = 1.43.
                        ceil(bidEntry.pendingAdjustment * 100 / (1 - adUnitInfo.defaultShare)) / 100.0
                    } else {
                        bidEntry.pendingAdjustment
                    }
                } else {
                    // The bid is retuned at most once per adRequestId for each entry, so repeated
                    // calls for the same request reuse the stored bid.
                    if (bidEntry.lastAdRequestId != adRequestId) {
                        bidEntry.lastAdRequestId = adRequestId
                        // These totals cover every SSP on the ad unit, not only this SSP.
                        val cumulativeStats = AdEventTracker.records.entries.mapNotNull { r ->
                            r.entries.find { it.key == adUnitInfo.adUnitId }
                        }
                        val cumulativeImpressions = cumulativeStats.sumOf { it.payload.impressions }.toDouble()
                        val ctr = if (cumulativeImpressions == 0.0) 1.0 else cumulativeStats.sumOf { it.payload.clicks }.toDouble() / cumulativeImpressions
                        // Once both counters are non-zero, cvr is countA/(countA+countB). Before
                        // that it is conversions per click, or 1.0 when there are no clicks.
                        val cvr = if (bidEntry.countA == 0L || bidEntry.countB == 0L) {
                            val clicks = cumulativeStats.sumOf { it.payload.clicks }.toDouble()
                            if (clicks == 0.0) 1.0 else cumulativeStats.sumOf { it.payload.conversions }.toDouble() / clicks
                        } else {
                            bidEntry.countA.toDouble() / (bidEntry.countA + bidEntry.countB)
                        }
                        when {
                            // High ctr with low cvr raises the bid, and low ctr with high cvr
                            // lowers it. With bidAdjustment 0.1, a bid of 2.0 becomes 2.2 or 1.8.
                            // Changes compound across requests.
                            ctr > adUnitInfo.highDemandThreshold && cvr < adUnitInfo.lowCompetitionThreshold ->
                                bidEntry.bid *= (1 + adUnitInfo.bidAdjustment)
                            ctr < adUnitInfo.lowDemandThreshold && cvr > adUnitInfo.highCompetitionThreshold ->
                                bidEntry.bid *= (1 - adUnitInfo.bidAdjustment)
                        }
                    }
                    // The tuned bid never goes below minBidFloor.
                    maxOf(bidEntry.bid, adUnitInfo.minBidFloor)
                }
            } else defaultBidPrice

            // The result is the larger of the observed publisher eCPM and the floor.
            maxOf(publisherEcpm, dynamicFloor)
        }.getOrElse { e ->
            ErrorReporter.report(e.describe(), "GET_BID_OLD_EXCEPTION")
            defaultBidPrice
        }
    }

    // ── Valuation hesaplama ──────────────────────────────────────────────

    fun calculateValuation(adUnitInfo: AdUnitInfo, ssp: SSP): Double {
        // If reading the weight fails, priority stays 0.0, so the result is 0.0.
        var valuation  = 0.0
        var ctr        = 0.0
        var priority   = 0.0
        try {
            val stats = AdEventTracker.records.entries.mapNotNull { record ->
                record.entries.find { it.key == adUnitInfo.adUnitId }
                    ?.sspStats?.find { it.sspName == ssp.name }
            }
            val imps   = stats.sumOf { it.payload.impressions }
            val clicks = stats.sumOf { it.payload.clicks      }
            // ctr falls back to 0.01 when impressions or clicks are zero, so SSPs with no clicks
            // still score above zero.
            ctr = if (imps != 0L && clicks != 0L) clicks.toDouble() / imps else 0.01

            val effectiveCpm  = stats.sumOf { it.revenue }
            val totalRequests = stats.sumOf { it.requests }
            valuation = adUnitInfo.sspConfigs.find { it.sspName == ssp.name }?.valuation
                ?: adUnitInfo.defaultValuation
            // Once any requests exist, revenue per thousand requests overrides the configured
            // valuation: 2.0 over 4000 requests gives 0.5.
            if (totalRequests > 0) valuation = (effectiveCpm * 1000) / totalRequests
            priority  = try {
                val index = adUnitInfo.sspNames.indexOf(ssp.name)
                // The weight is found by the SSP's position in sspNames. A missing name or weight
                // counts as 1.0.
                if (index >= 0) (adUnitInfo.sspWeights.getOrNull(index)?.toDouble() ?: 1.0) else 1.0
            } catch (e: Throwable) {
                ErrorReporter.report(e.describe(), "WEIGHT_EXCEPTION")
                0.0
            }
        } catch (e: Throwable) {
            ErrorReporter.report(e.describe(), "VALUATION_EXCEPTION")
            return 0.0
        }
        // Example: valuation 0.5, weight 2 and ctr 0.01 give 0.01.
        return valuation * priority * ctr
    }

    // ── Gerçek SSP bid fiyatı ────────────────────────────────────────────

    fun getBidPrice(
        ssp: SSP,
        tagFloor: Double,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        defaultBidPrice: Double
    ): Double = runCatching {
        val valuation = adUnitInfo.sspConfigs.find { it.sspName == ssp.name }?.valuation
            ?: adUnitInfo.defaultValuation
        // The result is never below tagFloor or defaultBidPrice. calculateBidPrice is used only
        // when isRefreshDue holds, and it receives defaultBidPrice as cachedAdFloor and the
        // valuation as its own fallback price.
        maxOf(
            tagFloor,
            maxOf(
                defaultBidPrice,
                if (isRefreshDue(adUnitInfo))
                    calculateBidPrice(adUnitInfo, ssp.name, adRequestId, defaultBidPrice, valuation)
                else
                    valuation
            )
        )
    }.getOrElse { e ->
        ErrorReporter.report(e.describe(), "GET_BID_PRICE_EXCEPTION")
        0.0
    }

    // ── SSP seçim sıralaması ─────────────────────────────────────────────

    /**
     * SSP'leri sıralayıp her biri için bid fiyatını hesaplar.
     *
     * Her SSP listeye sırayla eklenir ve ilk uygun konuma yerleştirilir:
     * · God SSP, god olmayan bir SSP'nin önüne geçer.
     * · İki god arasında öne geçiş [ExperimentFlags.biddingStrategy] ile belirlenir.
     * · İki god olmayan arasında valuation'ı yüksek olan öne geçer.
     * God kriteri: SSP'nin bu ad unit için gösterim sayısı eşiğin altındaysa.
     *
     * Aynı adRequestId için önbellekteki sonuç, verilen SSP'lere göre süzülerek döner.
     */
    fun sortSspSelection(
        ssps: List<SSP>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        cb: AdCallback,
        tagFloor: Double
    ): List<SspFloorPrice> = runCatching {
        // Önbellekteki sonuç varsa yeniden hesaplama
        if (selectionCache.containsKey(adRequestId)) {
            val cached = selectionCache[adRequestId] ?: emptyList()
            // The cached prices and order are reused even if tagFloor or the callback differ from
            // the earlier call.
            return@runCatching cached.filter { entry -> ssps.any { it.name == entry.ssp.name } }
        }

        val sorted = ArrayList<SSP>()
        for (ssp in ssps) {
            // The god status and valuations are recomputed inside each comparison, and each
            // computation scans all records.
            val isGod = isBelowImpressionLimit(ssp, adUnitInfo.adUnitId)
            var index = sorted.indexOfFirst { other ->
                val isOtherGod = isBelowImpressionLimit(other, adUnitInfo.adUnitId)
                (isGod && isOtherGod && ExperimentFlags.biddingStrategy.isEnabled) ||
                    (isGod && !isOtherGod) ||
                    (!isGod && !isOtherGod &&
                        calculateValuation(adUnitInfo, other) < calculateValuation(adUnitInfo, ssp))
            }
            // When no slot qualifies the SSP goes last, so equal SSPs keep their input order.
            if (index == -1) index = sorted.size
            sorted.add(index, ssp)
        }

        // Taban fiyat belirlenebilen SSP'leri öne al
        val (withCpi, withoutCpi) = sorted.partition { it.canSetFloorPrice() }
        // SSPs that can take a floor price move ahead, and each group keeps its ranked order.
        val final = (withCpi + withoutCpi).map { ssp ->
            val share = adUnitInfo.sspConfigs.find { it.sspName == ssp.name }?.share
                ?: adUnitInfo.defaultShare
            SspFloorPrice(
                ssp      = ssp,
                fp       = getBidPrice(
                    ssp            = ssp,
                    tagFloor       = cb.bidFloor,
                    adUnitInfo     = adUnitInfo,
                    adRequestId    = adRequestId,
                    defaultBidPrice = if (isRefreshDue(adUnitInfo)) {
                        // tagFloor is grossed up by share and rounded up to the cent: 1.0 with
                        // share 0.2 gives 1.25. Meanwhile cb.bidFloor is the floor that
                        // getBidPrice enforces.
                        ceil(100 * tagFloor / (1 - share)) / 100.0
                    } else {
                        tagFloor
                    }
                )
            )
        }

        // Önbelleğe yaz
        if (adRequestId.isNotEmpty()) selectionCache[adRequestId] = final
        final
    }.getOrElse { e ->
        ErrorReporter.report(e.describe(), "SORT_SSP_SELECTION_EXCEPTION")
        // On failure nothing is cached, so a later call with the same adRequestId recomputes.
        emptyList()
    }

    /**
     * SSP'nin bu [adUnitId] için toplam gösterim sayısının 5'in altında olup olmadığını kontrol eder.
     *
     * Sadece bu ad unit'e ait SSP istatistikleri dikkate alınır —
     * diğer ad unit'lerdeki performans bu kararı etkilemez.
     *
     * Hiç gösterim almamış SSP'ler de god sayılır.
     */
    fun isBelowImpressionLimit(ssp: SSP, adUnitId: String): Boolean =
        runCatching {
            // A record without this ad unit or SSP adds 0, so an SSP with no history counts as
            // god.
            AdEventTracker.records.entries
                .sumOf { record ->
                    record.entries
                        .find { it.key == adUnitId }
                        ?.sspStats?.find { it.sspName == ssp.name }
                        ?.payload?.impressions ?: 0L
                } < 5L
        }.getOrElse { e ->
            ErrorReporter.report(e.describe(), "IS_GOD_EXCEPTION")
            // On error the SSP is treated as not god.
            false
        }
}
