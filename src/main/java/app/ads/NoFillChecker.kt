/*
 * Deduplicates ad request ids across the process. The first trackAdRequest call for an id records
 * it and returns false, and later calls return true. Each call first prunes stale entries from the
 * shared concurrent map.
 */
package app.ads

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

object NoFillChecker {
    val adRequestedIdMap = ConcurrentHashMap<String, Boolean>()
    private val lastRequestId = AtomicLong()

    /**
     * A new request id: the current time in milliseconds, or one past the last id when the clock
     * has not moved on, so two loads begun in the same millisecond never share an id.
     */
    @JvmStatic
    fun newRequestId(): String = lastRequestId.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }.toString()

    // Returns true when the id was requested before; otherwise records it and returns false.
    @JvmStatic
    fun trackAdRequest(adRequestId: String): Boolean {
        try {
            // Pruning reads each key as a millisecond timestamp and drops entries five minutes old
            // or older, as AdReturnTracker does; any exception here is logged and does not stop
            // the lookup below.
            val cutoff = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5)
            adRequestedIdMap.entries.removeAll(MaxTimestampFilter(cutoff))
        } catch (e: Throwable) {
            ErrorLogger.sendErrorLog(e.stackTraceToString(), "CLEAR_AD_RETURNED_EXCEPTION")
        }

        // On an error the id is treated as new.
        return try {
            adRequestedIdMap.putIfAbsent(adRequestId, true) != null
        } catch (e: Throwable) {
            ErrorLogger.sendErrorLog(e.stackTraceToString(), "IS_AD_REQUESTED_OUTSIDE_EXCEPTION")
            false
        }
    }
}
