/*
 * Keeps a per-request error count in a concurrent map keyed by ad request id. getErrorCount first
 * purges entries whose key, read as a millisecond timestamp, is more than ten minutes old. It then
 * returns the count, storing a zero entry if none exists. incrementErrorCount adds one and
 * removeErrorCount drops the entry, and every failure is logged and swallowed.
 */
package app.ads

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object RequestCounter {
    val errorCounterMap = ConcurrentHashMap<String, Int>()

    fun getErrorCount(adRequestId: String): Int {
        try {
            // Drop entries older than ten minutes
            val thresholdTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10)
            // Keys must parse as Long; a non-numeric key throws NumberFormatException and abandons
            // the rest of the purge for that call. A key equal to the threshold survives because
            // the comparison is strict.
            errorCounterMap.entries.removeAll { it.key.toLong() < thresholdTime }
        } catch (ex: Throwable) {
            ErrorLogger.sendErrorLog(ex.stackTraceToString(), "CLEAR_FULL_SCREEN_EXCEPTION")
        }

        try {
            return errorCounterMap.getOrPut(adRequestId) {
                0
            }
        } catch (ex: Throwable) {
            ErrorLogger.sendErrorLog(ex.stackTraceToString(), "GET_FULL_SCREEN_PARALLEL_EXCEPTION")
        }

        return 0
    }

    fun incrementErrorCount(adRequestId: String) {
        try {
            errorCounterMap.merge(adRequestId, 1) { current, added -> current + added }
        } catch (ex: Throwable) {
            ErrorLogger.sendErrorLog(ex.stackTraceToString(), "INC_FULL_SCREEN_PARALLEL_EXCEPTION")
        }
    }

    fun removeErrorCount(adRequestId: String) {
        try {
            errorCounterMap.remove(adRequestId)
        } catch (ex: Throwable) {
            ErrorLogger.sendErrorLog(
                ex.stackTraceToString(),
                "REMOVE_FULL_SCREEN_PARALLEL_EXCEPTION"
            )
        }
    }

}
