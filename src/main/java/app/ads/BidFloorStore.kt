/*
 * Keeps a thread-safe set of recorded rates per ad format; addRate fills it and hasRate queries
 * it. Both log any thrown error instead of propagating it, and hasRate then answers false.
 */
package app.ads

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.abs

object BidFloorStore {
    val rates = ConcurrentHashMap<String, CopyOnWriteArraySet<Double>>()

    fun addRate(adFormat: String, rate: Double) {
        try {
            var set = rates[adFormat]
            if (set == null) {
                set = CopyOnWriteArraySet()
                // putIfAbsent settles a race between threads creating the same format's set: the
                // thread that loses adopts the set already stored, so no rate is dropped.
                val existing = rates.putIfAbsent(adFormat, set)
                if (existing != null) {
                    set = existing
                }
            }
            set.add(rate)
        } catch (th: Throwable) {
            ErrorLogger.sendErrorLog(
                th.stackTraceToString(),
                "ADD_MEDIATION_RATE_EXCEPTION"
            )
        }
    }

    // Checks whether a rate 0.01 below the given one was recorded for this ad format
    fun hasRate(adFormat: String, rate: Double): Boolean {
        return try {
            val set = rates[adFormat]
            // The rate is usually a recorded one plus 0.01 in double arithmetic, so the match
            // allows for rounding: 2.0 + 0.01 - 0.01 is 1.9999999999999998.
            val target = rate - 0.01
            set != null && set.any { abs(it - target) < 1e-9 }
        } catch (th: Throwable) {
            ErrorLogger.sendErrorLog(
                th.stackTraceToString(),
                "CHECK_MEDIATION_RATE_EXCEPTION"
            )
            false
        }
    }
}
