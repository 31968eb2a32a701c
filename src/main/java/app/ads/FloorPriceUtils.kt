/*
 * Chooses which ad unit ID to request for an SSP, reports whether one exists at a given price,
 * sends a config to a loader by its format, and picks a weighted in-house ad. For SSPs in
 * FloorPriceSsps.names, the comma-separated unit list from getSlotConfig is cut into consecutive
 * slots of unitsPerSlot entries, each covering slotStep hundredths of price, and the slot that
 * matches the price is used; other SSPs take their list from getAdUnitIds. When several candidates
 * remain, a counter per config and SSP kept in AdCache.counters serves them in turn. Failures are
 * logged through ErrorLogger and become empty, false or null results.
 */
package app.ads

import android.content.Context
import android.content.pm.PackageInfo
import ads.loader.AdLoader2
import ads.loader.AdLoaderEngine
import ads.loader.AppOpenAdLoader
import ads.loader.RewardedAdLoader
import ads.loader.RewardedInterstitialLoader
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdFormat as AdType
import tech.jalvalor.core_sdk.core.InHouseAd
import tech.jalvalor.core_sdk.core.AdUnitInfo as MediationConfig

/**
 * Returns the ad unit ID for the given SSP.
 * For floor-price SSPs the ad units are grouped into price slots and the slot is chosen by price.
 * Rotates round-robin if multiple ad unit IDs are available.
 *
 * @param context Application context
 * @param sspName SSP identifier (e.g., "1", "2", etc.)
 * @param price Price value used for floor price calculation
 * @param forceStagger Whether to use the "FSN" variant of the SSP
 * @param inHouse Whether to use the "I" variant of the SSP
 * @return Ad unit ID string or empty string if none available
 */
fun MediationConfig.getFloorPriceAdUnit(
    context: Context,
    sspName: String,
    price: Double,
    forceStagger: Boolean = false,
    inHouse: Boolean = false
): String {
    // Any exception thrown below is logged and yields an empty string.
    return try {
        var finalSsp = sspName
        // forceStagger wins over inHouse when both are set, so at most one suffix is added.
        if (forceStagger) {
            finalSsp += "FSN"
        } else if (inHouse) {
            finalSsp += "I"
        }
        // Membership is tested on the unsuffixed name, while the lookups below use the suffixed
        // one; a floor-price SSP with the FSN suffix matches no getSlotConfig entry, so it gets an
        // empty list and an empty result.
        val isFloorPriceSsp = FloorPriceSsps.names.contains(sspName)
        if (!isFloorPriceSsp) {
            val adUnitIds = getAdUnitIds(this, context, finalSsp)
            if (adUnitIds.isEmpty()) {
                ""
            } else if (adUnitIds.size == 1) {
                // A single unit is returned directly and leaves the rotation counter untouched.
                adUnitIds[0]
            } else {
                pickRotatingAdUnit(this, finalSsp, adUnitIds)
            }
        } else {
            val slotConfig = getSlotConfig(finalSsp, this)
            val allAdUnits = slotConfig.first.split(",").filter { it.isNotEmpty() }
            val slotStep = slotConfig.second
            val indicesPerSlot = slotConfig.third

            if (allAdUnits.isEmpty()) {
                ""
            } else if (allAdUnits.size == 1) {
                // A lone slot unit is returned here before any price test, so the coverage check
                // below does not apply to it.
                allAdUnits[0]
            } else {
                val slotCount = allAdUnits.size / indicesPerSlot
                // Price is turned into whole hundredths, and the small epsilon stops float noise
                // from rounding up: 0.07 * 100 is 7.000000000000001, which would ceil to 8 without
                // it and gives 7 with it.
                val effectivePrice = ceil(100 * price - 1e-9).toInt()
                // Prices above the top of the last slot get no unit; for example, 6 units at 2 per
                // slot make 3 slots, and with step 50 they cover effective prices up to 150 (price
                // 1.50).
                if (slotCount * slotStep < effectivePrice) {
                    ""
                } else {
                    // Slot i covers effective prices in (i*step, (i+1)*step]; with step 50, price
                    // 0.75 gives ceil(75/50 - 1) = 1, price 0.50 gives 0, and a zero price gives
                    // -1, which is clamped to 0.
                    val slotIndex = max(
                        min(
                            ceil(effectivePrice.toDouble() / slotStep - 1).toInt(),
                            slotCount - 1
                        ), 0
                    )
                    // Units beyond slotCount * indicesPerSlot are never reached, because the
                    // integer division that gives slotCount drops them.
                    val slotAdUnits = allAdUnits.subList(
                        slotIndex * indicesPerSlot,
                        (slotIndex + 1) * indicesPerSlot
                    )
                    // The rotation key is the SSP, not the slot, so every slot of one SSP shares
                    // one counter.
                    pickRotatingAdUnit(this, finalSsp, slotAdUnits)
                }
            }
        }
    } catch (t: Throwable) {
        val st = t.stackTraceToString()
        ErrorLogger.callLog(
            st,
            code = "GET_FLOOR_PRICE_AD_UNIT_EXCEPTION"
        )
        ""
    }
}

/**
 * Rotates round-robin through multiple ad unit IDs, starting at a random index.
 */
private fun pickRotatingAdUnit(
    mediationConfig: MediationConfig,
    ssp: String,
    adUnitIds: List<String>
): String {
    // Keying by the config's adUnitId and the suffixed SSP keeps a separate rotation position for
    // each pair.
    val key = "${mediationConfig.adUnitId}__$ssp"
    return try {
        // With no stored counter, the start is a random index of this list; later calls continue
        // from the stored value.
        val currentIdx = AdCache.counters[key] ?: adUnitIds.indices.random(Random)
        // The next index is stored before the lookup and wraps to 0 after the last; with 3 units,
        // a start of 2 stores 0.
        AdCache.counters[key] = (currentIdx + 1) % adUnitIds.size
        // The clamp covers a counter stored while the key served a longer list: a counter of 4
        // against 3 units returns the last unit and stores (4+1) % 3 = 2.
        adUnitIds[min(currentIdx, adUnitIds.size - 1)]
    } catch (t: Throwable) {
        val st = t.stackTraceToString()
        ErrorLogger.callLog(
            st,
            code = "MULTIPLE_AD_UNIT_ID_PROGRAMMATICALLY_EXCEPTION"
        )
        adUnitIds[0]
    }
}

/**
 * Gets raw ad unit IDs for a given SSP from the mediation config.
 */
private fun getAdUnitIds(mediationConfig: MediationConfig, context: Context, ssp: String): List<String> {
    // Comma lists drop empty pieces, so an empty field gives an empty list; the 3, 14 and 16
    // families each build one versioned ID from the same bases, and an empty base gives an empty
    // list. Names not listed here, floor-price SSPs included, fall back to the config's own
    // adUnitId.
    return when (ssp) {
        "2" -> mediationConfig.adUnits2.split(",").filter { it.isNotEmpty() }
        "2I" -> mediationConfig.adUnits2I.split(",").filter { it.isNotEmpty() }
        "3" -> listOfNotNull(appendVersionToAdUnit(mediationConfig, context, mediationConfig.adUnitBaseC, "_C"))
        "3I" -> listOfNotNull(appendVersionToAdUnit(mediationConfig, context, mediationConfig.adUnitBaseCI, "_CI"))
        "3FSN" -> listOfNotNull(appendVersionToAdUnit(mediationConfig, context, mediationConfig.adUnitBaseCF, "_CF"))
        "5" -> mediationConfig.adUnits5.split(",").filter { it.isNotEmpty() }
        "5I" -> mediationConfig.adUnits5I.split(",").filter { it.isNotEmpty() }
        "9" -> listOf(mediationConfig.adUnitId)
        "9I" -> mediationConfig.adUnits9I.split(",").filter { it.isNotEmpty() }
        "10" -> listOf(mediationConfig.adUnitId + "_1_J")
        "10I" -> {
            val ids = mediationConfig.adUnits10I.split(",").filter { it.isNotEmpty() }
            val expanded = ArrayList<String>(ids.size)
            // Each configured ID gets the _JI suffix; for example, ids a and b become a_JI and
            // b_JI.
            ids.forEach { id -> expanded.add("${id}_JI") }
            expanded
        }
        "14" -> listOfNotNull(appendVersionToAdUnit(mediationConfig, context, mediationConfig.adUnitBaseC, "_C"))
        "14I" -> listOfNotNull(appendVersionToAdUnit(mediationConfig, context, mediationConfig.adUnitBaseCI, "_CI"))
        "14FSN" -> listOfNotNull(appendVersionToAdUnit(mediationConfig, context, mediationConfig.adUnitBaseCF, "_CF"))
        "16" -> listOfNotNull(appendVersionToAdUnit(mediationConfig, context, mediationConfig.adUnitBaseC, "_C"))
        "16I" -> listOfNotNull(appendVersionToAdUnit(mediationConfig, context, mediationConfig.adUnitBaseCI, "_CI"))
        "16FSN" -> listOfNotNull(appendVersionToAdUnit(mediationConfig, context, mediationConfig.adUnitBaseCF, "_CF"))
        else -> listOf(mediationConfig.adUnitId)
    }
}

/**
 * Builds a versioned ad unit ID from the base: the app's version name when enabled,
 * else a random number within the configured range, else 1. Returns null for an empty base.
 */
private fun appendVersionToAdUnit(
    mediationConfig: MediationConfig,
    context: Context,
    base: String,
    suffix: String
): String? {
    // A null return becomes an empty list through listOfNotNull in getAdUnitIds.
    if (base.isEmpty()) return null
    // The version-name setting takes priority over the range; if the package lookup throws, the
    // version part falls back to 1.
    if (AdCache.config.useVersionName) {
        return try {
            val packageInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            "${base}_${packageInfo.versionName}$suffix"
        } catch (e: Throwable) {
            "${base}_1$suffix"
        }
    }
    // The range is used only when both ends are nonzero and in order; nextInt excludes its upper
    // bound, hence the + 1, so start 3 and end 5 with base b and suffix _C yield b_3_C, b_4_C or
    // b_5_C.
    if (mediationConfig.versionRangeStart != 0 && mediationConfig.versionRangeEnd != 0 && mediationConfig.versionRangeStart <= mediationConfig.versionRangeEnd) {
        return "${base}_${Random.nextInt(mediationConfig.versionRangeStart, mediationConfig.versionRangeEnd + 1)}$suffix"
    }
    return "${base}_1$suffix"
}

/**
 * Retrieves the slot configuration for a given SSP: ad unit IDs, price step per slot and ad units per slot.
 */
private fun getSlotConfig(ssp: String, mediationConfig: MediationConfig): Triple<String, Int, Int> {
    return when (ssp) {
        "1" -> Triple(mediationConfig.adUnits1, mediationConfig.slotStep1, mediationConfig.unitsPerSlot1.coerceAtLeast(1))
        "1I" -> Triple(mediationConfig.adUnits1I, mediationConfig.slotStep1, mediationConfig.unitsPerSlot1.coerceAtLeast(1))
        "4" -> Triple(mediationConfig.adUnits4, mediationConfig.slotStep4, mediationConfig.unitsPerSlot4.coerceAtLeast(1))
        "4I" -> Triple(mediationConfig.adUnits4I, mediationConfig.slotStep4, mediationConfig.unitsPerSlot4.coerceAtLeast(1))
        "6" -> Triple(mediationConfig.adUnits6, mediationConfig.slotStep6, mediationConfig.unitsPerSlot6.coerceAtLeast(1))
        "6I" -> Triple(mediationConfig.adUnits6I, mediationConfig.slotStep6, mediationConfig.unitsPerSlot6.coerceAtLeast(1))
        "11" -> Triple(mediationConfig.adUnits11, mediationConfig.slotStep11, mediationConfig.unitsPerSlot11.coerceAtLeast(1))
        "11I" -> Triple(mediationConfig.adUnits11I, mediationConfig.slotStep11, mediationConfig.unitsPerSlot11.coerceAtLeast(1))
        "12" -> Triple(mediationConfig.adUnits12, mediationConfig.slotStep12, mediationConfig.unitsPerSlot12.coerceAtLeast(1))
        "12I" -> Triple(mediationConfig.adUnits12I, mediationConfig.slotStep12, mediationConfig.unitsPerSlot12.coerceAtLeast(1))
        "15" -> Triple(mediationConfig.adUnits15, mediationConfig.slotStep15, mediationConfig.unitsPerSlot15.coerceAtLeast(1))
        "15I" -> Triple(mediationConfig.adUnits15I, mediationConfig.slotStep15, mediationConfig.unitsPerSlot15.coerceAtLeast(1))
        else -> Triple("", 1, 1)
    }
}

fun MediationConfig.hasFloorPriceAdUnit(
    context: Context,
    sspName: String,
    price: Double
): Boolean {
    return try {
        val isFloorPriceSsp = FloorPriceSsps.names.contains(sspName)
        if (!isFloorPriceSsp) {
            val adUnitIds = getAdUnitIds(this, context, sspName)
            adUnitIds.isNotEmpty()
        } else {
            val slotConfig = getSlotConfig(sspName, this)
            val allAdUnits = slotConfig.first.split(",").filter { it.isNotEmpty() }
            val slotStep = slotConfig.second
            val indicesPerSlot = slotConfig.third

            if (allAdUnits.isEmpty()) {
                false
            } else {
                val slotCount = allAdUnits.size / indicesPerSlot
                val effectivePrice = ceil(100 * price - 1e-9).toInt()
                // For example, 4 units at 2 per slot with step 100 cover up to 200, so price 2.00
                // gives true and 2.01 (effective 201) gives false.
                slotCount * slotStep >= effectivePrice
            }
        }
    } catch (t: Throwable) {
        val st = t.stackTraceToString()
        ErrorLogger.callLog(
            st,
            code = "IS_FLOOR_PRICE_AD_UNIT_EXCEPTION"
        )
        false
    }
}

/**
 * Routes the config to a loader by its parsed format: formats in the first group go to
 * AdLoader2.requestAd, formats in the second group to AdLoaderEngine.loadAd, and each remaining
 * listed format to its own loader; any other format loads nothing.
 */
fun MediationConfig.loadAdByType(
    context: Context
) {
    when (val adType = adFormat.toAdFormat()) {
        is AdType.B, is AdType.AB, is AdType.RB, is AdType.CB, is AdType.LB, is AdType.LeB -> {
            AdLoader2.requestAd(context, listOf(adType), this)
        }

        is AdType.U, is AdType.AU, is AdType.CU, is AdType.LU, is AdType.RU, is AdType.LeU -> {
            AdLoaderEngine.loadAd(context, listOf(adType), this)
        }

        is AdType.N -> {
            AdLoaderEngine.loadAdUnit(context, this)
        }

        is AdType.AO -> {
            AppOpenAdLoader.loadAd(context, this)
        }

        is AdType.I -> {
            CrackleInterstitialAd.loadAdWithDefaults(context, this)
        }

        is AdType.R -> {
            RewardedAdLoader.loadRewardedAd(context, this)
        }

        is AdType.RI -> {
            RewardedInterstitialLoader.loadRewardedAd(context, this)
        }

        else -> {}
    }
}

/**
 * Checks if ad refresh is due based on threshold and last refresh timestamp.
 */
fun MediationConfig.isRefreshDue(): Boolean {
    val now = System.currentTimeMillis()
    // A refresh is due only when refreshFactor is below 1.0 and the shared
    // AdCache.mediationConfig, not this config, was updated at least refreshIntervalHours ago; the
    // Long literal keeps the product in Long, so 6 hours is 21,600,000 ms.
    return if (refreshFactor < 1.0 && now - AdCache.mediationConfig.lastUpdated >= AdCache.config.refreshIntervalHours * 3_600_000L) true else false
}

/** isRefreshDue in the call form BidPricing uses. */
@JvmName("isRefreshDueFor")
fun isRefreshDue(adUnitInfo: MediationConfig): Boolean = adUnitInfo.isRefreshDue()

/**
 * Picks an active in-house ad by weight among those priced at or above the threshold (or unpriced).
 */
fun MediationConfig.selectInHouseInfo(threshold: Double): InHouseAd? {
    return try {
        val currentTime = System.currentTimeMillis()
        val inHouseList = ArrayList<InHouseAd>()
        AdCache.requestConfig.inHouseAds.items.forEach {
            // An ad qualifies only when in-house ads are enabled, SSP 13 is in this config's
            // enabled list, its price is at least the threshold or exactly 0, its adUnitId is a
            // substring of this config's, the current time lies strictly between its start and
            // end, and it is not frequency capped.
            if (AdCache.flags.inHouseEnabled == true && enabledSsps.contains("13") && (it.price >= threshold || it.price == 0.0) && adUnitId.contains(it.adUnitId) && it.startTime < currentTime && it.endTime > currentTime && !AdEventReporter.isInHouseFrequencyCapped(it))
                inHouseList.add(it)
        }

        if (inHouseList.isNullOrEmpty()) return null

        // Weighted pick: each weight is subtracted from a random point in [0, total), and the
        // first ad that brings it to 0 or below wins. Weights 1 and 3 with point 2.5 leave 1.5 and
        // then -1.5, so the second ad wins. A total of 0 makes the point 0, so the first ad is
        // returned.
        val totalWeight = inHouseList.sumOf { it.weight }
        var randomWeight = Math.random() * totalWeight

        for (info in inHouseList) {
            randomWeight -= info.weight
            if (randomWeight <= 0) {
                return info
            }
        }
        null

    } catch (t: Throwable) {
        val st = t.stackTraceToString()
        ErrorLogger.callLog(
            st,
            code = "GET_IN_HOUSE_INFO_EXCEPTION"
        )
        null
    }
}

/** The extensions above under the call form the loaders use: FloorPriceUtils.x(adUnitInfo, ...). */
object FloorPriceUtils {
    fun getFloorPriceAdUnit(adUnitInfo: MediationConfig, context: Context, sspName: String, price: Double, forceStagger: Boolean = false, inHouse: Boolean = false): String =
        adUnitInfo.getFloorPriceAdUnit(context, sspName, price, forceStagger, inHouse)

    fun hasFloorPriceAdUnit(adUnitInfo: MediationConfig, context: Context, sspName: String, price: Double): Boolean =
        adUnitInfo.hasFloorPriceAdUnit(context, sspName, price)

    fun loadAdByType(adUnitInfo: MediationConfig, context: Context) = adUnitInfo.loadAdByType(context)

    /** Loads the unit again, as at pre-caching. */
    fun reloadAd(adUnitInfo: MediationConfig, context: Context) = adUnitInfo.loadAdByType(context)

    fun selectInHouseInfo(adUnitInfo: MediationConfig, threshold: Double): InHouseAd? = adUnitInfo.selectInHouseInfo(threshold)
}

/** The SSPs whose units are grouped into price slots (getSlotConfig's SSPs). */
object FloorPriceSsps {
    /**
     * These names must match the unsuffixed keys in getSlotConfig; a name here with no entry there
     * would always get an empty slot list.
     */
    val names = setOf("1", "4", "6", "11", "12", "15")
}
