/*
 * Records which ad request ids already had an ad returned, in one concurrent map shared across the
 * process. Both lookups first drop ids older than five minutes, then insert or read. A failure is
 * logged and reported as false.
 */
package app.ads

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object AdReturnTracker {

    /**
     * The value is always true; only the key's presence matters.
     */
    val adReturnedIdMap = ConcurrentHashMap<String, Boolean>()

    fun clearExpiredAdIds() {
        runCatching {
            // An id is its request's start time in milliseconds (NoFillChecker.newRequestId), so
            // ids of requests begun five minutes ago or more are dropped. Every lookup below
            // prunes first.
            val cutoff = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5)
            adReturnedIdMap.entries.removeAll(MaxTimestampFilter(cutoff))
        }.onFailure {
            ErrorLogger.logError(it.stackTraceToString(), "CLEAR_AD_RETURNED_EXCEPTION")
        }
    }

    /**
     * putIfAbsent is atomic, so when callers race on the same id only one gets false (the first
     * mark) and all later calls get true.
     */
    fun tryMarkAdReturned(adRequestId: String): Boolean {
        clearExpiredAdIds()
        return try {
            val containsKey = adReturnedIdMap.putIfAbsent(adRequestId, true) != null
            containsKey
        } catch (t: Throwable) {
            ErrorLogger.logError(
                t.stackTraceToString(),
                "GET_AND_SET IS_AD_RETURNED_EXCEPTION"
            )
            false
        }
    }

    /**
     * This only reads; it never marks the id.
     */
    fun isAdReturned(adRequestId: String): Boolean {
        clearExpiredAdIds()
        return try {
            adReturnedIdMap.containsKey(adRequestId)
        } catch (t: Throwable) {
            ErrorLogger.logError(
                t.stackTraceToString(),
                "IS_AD_RETURNED_EXCEPTION"
            )
            false
        }
    }
}
