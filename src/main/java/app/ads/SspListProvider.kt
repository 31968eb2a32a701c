/*
 * Chooses which list of SSP identifiers may be requested, based on current heap headroom and live
 * thread count compared with the six thresholds in AdCacheRegistry.config. getSspList returns a
 * pair: first a memory tier label and a thread tier label, then the allowed identifiers as
 * strings. When every threshold is zero, or anything throws, it returns labels "3","3" with the
 * full list. getAdId runs the advertising id fetch on the IO dispatcher.
 */
package app.ads

import android.content.Context
import app.ads.AdCache as AdCacheRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tech.jalvalor.core_sdk.core.AdFormat

fun Context.getSspList(crackleAdFormat: AdFormat): Pair<List<String>, List<String>> {
    try {
        // Only when at least one threshold is nonzero is the measurement done; with all six at
        // zero control drops to the default return.
        if (AdCacheRegistry.config.memoryUpper != 0 || AdCacheRegistry.config.memoryMiddle != 0 || AdCacheRegistry.config.memoryLower != 0 || AdCacheRegistry.config.threadLower != 0 || AdCacheRegistry.config.threadMiddle != 0 || AdCacheRegistry.config.threadUpper != 0) {
            val maxMemory = Runtime.getRuntime().maxMemory()
            val usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
            val maxMemoryInMB = maxMemory.toDouble() / (1024 * 1024)
            // Free share of the maximum heap, e.g. max 512 MB with 128 MB used gives 75.0.
            val remainingMemoryPer = ((maxMemory - usedMemory) * 100.0 / maxMemory)
            val threads = Thread.getAllStackTraces().keys
            var activeThreadCount = 0
            threads.forEach {
                if (it.isAlive && !it.isDaemon) {
                    activeThreadCount++
                }
            }
            // Live non-daemon threads scaled by heap size in MB, e.g. 40 threads with a 512 MB
            // heap gives 40*100/512 = 7.8125.
            val threadCount: Double = (activeThreadCount * 100.0) / maxMemoryInMB
            // Branch order matters: memoryLower is tested before memoryMiddle, so a value under
            // both gets the empty label. A value equal to memoryUpper that is under neither other
            // threshold misses every branch and also gets an empty label.
            val memoryPer: String = if (remainingMemoryPer > AdCacheRegistry.config.memoryUpper) {
                "0"
            } else if (remainingMemoryPer < AdCacheRegistry.config.memoryLower) {
                ""
            } else if (remainingMemoryPer < AdCacheRegistry.config.memoryMiddle) {
                "2"
            } else if (remainingMemoryPer < AdCacheRegistry.config.memoryUpper) {
                "1"
            } else ""

            // Mirrors the memory tiers: a count equal to threadLower satisfies no branch and
            // yields an empty label.
            val threadPer: String = if (threadCount < AdCacheRegistry.config.threadLower) {
                "0"
            } else if (threadCount > AdCacheRegistry.config.threadUpper) {
                ""
            } else if (threadCount > AdCacheRegistry.config.threadMiddle) {
                "2"
            } else if (threadCount > AdCacheRegistry.config.threadLower) {
                "1"
            } else ""

            // Past the hard limits, no identifiers are allowed, but both tier labels are still
            // returned.
            return if (threadCount > AdCacheRegistry.config.threadUpper || remainingMemoryPer < AdCacheRegistry.config.memoryLower) {
                Pair(listOf(memoryPer, threadPer), listOf())
            } else {
                // Interstitial, rewarded, app open and rewarded interstitial formats use the
                // stricter lower and upper thresholds; every other format is judged on the middle
                // ones. E.g. interstitial, threadCount 7.8 with threadLower 10, and 75% free with
                // memoryUpper 70, gives true.
                val lockRequest = if (crackleAdFormat is AdFormat.I || crackleAdFormat == AdFormat.R || crackleAdFormat == AdFormat.AO || crackleAdFormat == AdFormat.RI) {
                    if (threadCount > AdCacheRegistry.config.threadLower || remainingMemoryPer < AdCacheRegistry.config.memoryUpper) {
                        false
                    } else true
                } else {
                    if (threadCount > AdCacheRegistry.config.threadMiddle || remainingMemoryPer < AdCacheRegistry.config.memoryMiddle) {
                        false
                    } else true
                }
                // True yields all fourteen identifiers; false narrows the list to three.
                if (lockRequest) {
                    Pair(listOf(memoryPer, threadPer), listOf(1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 13, 14, 15, 16).map { it.toString() })
                } else {
                    Pair(listOf(memoryPer, threadPer), listOf(3, 14, 16).map { it.toString() })
                }
            }
        }
    } catch (exception: Throwable) {
        // Errors are logged, and the function falls through to the default pair.
        ErrorLogger.log(exception.stackTraceToString(), "GET_SSP_LIST_WITH_MEMORY_EXCEPTION")
    }
    return Pair(listOf("3","3"),listOf(1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 13, 14, 15, 16).map { it.toString() })
}

/**
 * The fetch runs on Dispatchers.IO, so callers can suspend on it from the main thread.
 */
suspend fun Context.getAdId(): String = withContext(Dispatchers.IO) {
    AdvertisingIdFetcher(this@getAdId).getAdId()
}
