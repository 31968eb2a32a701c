/*
 * Caps loads per ad unit and SSP: recordLoadTime appends the current time to a queue in the shared
 * queues map keyed "adUnitId-sspName", and isFrequencyCapped drops times older than windowSeconds
 * and reports capped once the remaining count reaches maxLoads. A load counts toward the check
 * only if it was recorded through recordLoadTime.
 */
package app.ads

import app.ads.ErrorLogger as ErrorReporter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import tech.jalvalor.core_sdk.core.AdUnitInfo

abstract class FrequencyCap {
    companion object {
        val queues = ConcurrentHashMap<String, ConcurrentLinkedQueue<Long>>()

        fun isFrequencyCapped(sspName: String, adUnitInfo: AdUnitInfo): Boolean = try {
            val freqCap = adUnitInfo.sspFreqCaps.backing.firstOrNull { it.sspName == sspName }

            when {
                freqCap == null -> false
                freqCap.maxLoads == 0 -> true
                else -> {
                    val key = "${adUnitInfo.adUnitId}-$sspName"
                    val times = queues[key] ?: return false
                    val cutoff = System.currentTimeMillis() - freqCap.windowSeconds * 1000L
                    times.removeAll { it < cutoff }
                    // Example: maxLoads 3 and a 60 s window, with loads 70, 30 and 10 s ago, leave
                    // two times after pruning, so the SSP is not capped.
                    times.size >= freqCap.maxLoads
                }
            }
        } catch (ex: Throwable) {
            ErrorReporter.report(ex.stackTraceToString(), "SSP_IS_FREQ_CAP_EXCEPTION")
            // Any failure is treated as capped.
            true
        }

        fun recordLoadTime(sspName: String, adUnitInfo: AdUnitInfo) {
            try {
                val freqCap = adUnitInfo.sspFreqCaps.backing.firstOrNull {
                    // Entries with a negative maxLoads or windowSeconds are never recorded.
                    it.sspName == sspName && it.maxLoads >= 0 && it.windowSeconds >= 0
                } ?: return
                val key = "${adUnitInfo.adUnitId}-$sspName"
                queues.getOrPut(key) { ConcurrentLinkedQueue() }.add(System.currentTimeMillis())
            } catch (ex: Throwable) {
                ErrorReporter.report(ex.stackTraceToString(), "SSP_UPDATE_LOAD_FREQ_CAP_EXCEPTION")
            }
        }
    }
}
