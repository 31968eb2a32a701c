/*
 * Keeps a thread-safe set of recorded rates per ad format; addRate fills it and hasRate queries
 * it. Both log any thrown error instead of propagating it, and hasRate then answers false.
 */
package app.ads

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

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
            set != null && set.contains(rate - 0.01)
        } catch (th: Throwable) {
            ErrorLogger.sendErrorLog(
                th.stackTraceToString(),
                "CHECK_MEDIATION_RATE_EXCEPTION"
            )
            false
        }
    }
}
