/*
 * Records auction outcomes for mediation. Losses and wins are counted per ad unit as BidEntry rows
 * in Utils.mediationConfig.adConfig.mapping, matched by the adUnitId that Utils.findAdUnitInfo
 * resolves rather than by the raw argument. A losing cached ad goes back into the shared
 * Utils.cachedAds list, while a loss without one decrements FullScreenAdCache's counter for the
 * unit. Both methods catch every Throwable and pass its stack trace to ErrorLogger.
 */
package app.ads

import app.ads.AdCache as Utils
import app.ads.EcpmComparator as AdFormatComparator
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.BidEntry

internal object BidNotifier {

    fun sendLossNotice(
        adFormat: AdFormat,
        adUnitId: String,
        loseEcpm: Double,
        cachedAd: CachedAd?,
    ) {
        try {
            val adUnitData = Utils.findAdUnitInfo(adFormat, adUnitId)

            if (cachedAd != null) {
                Utils.cachedAds.apply {
                    add(cachedAd)
                    // With a single element the sort is skipped; with more, the list is reordered
                    // by AdFormatComparator after each add.
                    if (size > 1) {
                        sortWith(AdFormatComparator())
                    }
                }
            } else {
                FullScreenAdCache.decrementCounter(adUnitData.adUnitId)
            }

            // A zero eCPM still requeues the ad or decrements the counter above, but leaves the
            // mapping untouched.
            if (loseEcpm == 0.0) return
            val log = Utils.mediationConfig.adConfig.mapping
                .firstOrNull { it.adUnitId == adUnitData.adUnitId }
            if (log != null) {
                // loseValue is overwritten, not summed: losses at 1.5 and then 2.0 leave loseCount
                // 2 and loseValue 2.0.
                log.loseCount++
                log.loseValue = loseEcpm
            } else {
                Utils.mediationConfig.adConfig.mapping.add(
                    BidEntry(
                        adUnitId = adUnitData.adUnitId,
                        loseCount = 1,
                        loseValue = loseEcpm,
                    ),
                )
            }
        } catch (e: Throwable) {
            ErrorLogger.sendErrorLog(
                e.stackTraceToString(),
                "SEND_LOSS_NOTICE_EXCEPTION"
            )
        }
    }

    fun sendWinNotice(
        adFormat: AdFormat,
        adUnitId: String,
        winEcpm: Double,
        cachedAd: CachedAd?,
    ) {
        try {
            if (cachedAd != null) {
                // With a cached ad, the value recorded is the result of BidPricing.adjustedEcpm,
                // and it is added to winValue. Adjusted wins of 1.5 and then 2.0 give winCount 2
                // and winValue 3.5.
                val finalWinEcpm = BidPricing.adjustedEcpm(cachedAd, winEcpm)
                val adUnitData = Utils.findAdUnitInfo(adFormat, adUnitId)

                val log = Utils.mediationConfig.adConfig.mapping
                    .find { it.adUnitId == adUnitData.adUnitId }
                if (log != null) {
                    log.winCount++
                    log.winValue += finalWinEcpm
                } else {
                    Utils.mediationConfig.adConfig.mapping.add(
                        BidEntry(
                            adUnitId = adUnitData.adUnitId,
                            winCount = 1,
                            winValue = finalWinEcpm,
                        ),
                    )
                }
            } else {
                // Without a cached ad only winCount changes, and winEcpm is not recorded.
                val adUnitData = Utils.findAdUnitInfo(adFormat, adUnitId)
                val log = Utils.mediationConfig.adConfig.mapping
                    .find { it.adUnitId == adUnitData.adUnitId }
                if (log != null) {
                    log.winCount++
                } else {
                    Utils.mediationConfig.adConfig.mapping.add(
                        BidEntry(adUnitId = adUnitData.adUnitId, winCount = 1),
                    )
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.sendErrorLog(
                e.stackTraceToString(),
                "SEND_WIN_NOTICE_EXCEPTION"
            )
        }
    }
}
