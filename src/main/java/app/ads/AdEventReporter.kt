/*
 * Records ad impression times per ad unit in the shared cache and uses them to decide whether a
 * new request may proceed. recordAdShown appends timestamps. checkFrequencyCap and
 * isInHouseFrequencyCapped first drop timestamps older than the cap interval, then compare what is
 * left with the cap. A negative cap turns off both recording and checking.
 */
package app.ads

import app.ads.AdCache as Utils
import tech.jalvalor.core_sdk.core.FreqCap as AdSlotConfig
import tech.jalvalor.core_sdk.core.ObjectInfo as AdUnitImpressions
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps the impression timestamps of each ad unit and checks them against
 * the frequency caps.
 */
internal object AdEventReporter {

    /**
     * Volatile so that a replaced config is seen by all threads; the lists inside it are still
     * changed in place by the methods below.
     */
    @Volatile
    var cache: AdSlotConfig = AdSlotConfig()

    fun recordAdShown(frequency: Int, adUnitId: String) {
        try {
            AdEventTracker.lastShownTime.set(System.currentTimeMillis())
            // A negative frequency means the unit has no cap, so its impression is not recorded.
            if (frequency < 0) return
            val now = System.currentTimeMillis()

            val impressions = cache.frequencyCaps.items.find { it.adUnitId == adUnitId }

            // An existing unit gets the time appended to its queue; otherwise a new entry starts
            // with this single timestamp.
            if (impressions != null) {
                impressions.timestamps.queue.add(now)
            } else {
                cache.frequencyCaps.items.add(
                    AdUnitImpressions(
                        adUnitId,
                        ConcurrentQueueList(ConcurrentLinkedQueue(listOf(now)))
                    )
                )
            }
        } catch (e: Throwable) {
            ErrorLogger.sendErrorLog(e.stackTraceToString(), "UPDATE_FREQ_CAP_EXCEPTION")
        }
    }

    // Clears the in-flight flag, then runs the cache function.
    private fun releaseAndInvoke(isAdRequestInitiated: AtomicBoolean, cacheFunc: () -> Unit) {
        // The flag is cleared before cacheFunc runs, so a later capped check can schedule another
        // delayed reload.
        isAdRequestInitiated.set(false)
        cacheFunc()
    }

    fun checkFrequencyCap(
        adUnitInfo: AdUnitInfo,
        fallbackAdListener: CrackleAdViewAdListener?,
        adListener: CrackleAdListener?,
        isDriven: Boolean,
        isAdRequestInitiated: AtomicBoolean,
        cacheFunc: () -> Unit,
        func: () -> Unit,
    ) {
        try {
            if (adUnitInfo.frequencyCap < 0) {
                func.invoke()
                return
            }
            val now = System.currentTimeMillis()
            // Example: an interval of 60 s gives delayMs 60000. At now 100000, timestamps below
            // 40000 are dropped, so with 50000 and 90000 left and a cap of 2, the unit is capped.
            val delayMs = adUnitInfo.frequencyCapInterval * 1000L

            val impressions = cache.frequencyCaps.items.find { it.adUnitId == adUnitInfo.adUnitId }

            impressions?.timestamps?.let { data ->
                data.removeAll { it < now - delayMs }
            }

            val count = impressions?.timestamps?.queue?.size ?: 0

            if (count < adUnitInfo.frequencyCap) {
                func.invoke()
                return
            }

            if (Utils.shouldCacheAd(adUnitInfo)) {
                val lastImp = impressions?.timestamps?.queue
                    ?.elementAtOrNull(count - adUnitInfo.frequencyCap) ?: now
                // In the example above the oldest timestamp is 50000, so waitMs is 60000 - 50000 =
                // 10000.
                val waitMs = delayMs - (now - lastImp)
                // compareAndSet allows only one pending delayed reload per flag; capped checks
                // skip scheduling until releaseAndInvoke clears it.
                if (isAdRequestInitiated.compareAndSet(false, true)) {
                    MainThreadRunner.runBackgroundTaskWithDelay(
                        { releaseAndInvoke(isAdRequestInitiated, cacheFunc) },
                        waitMs,
                    )
                }
            }

            // Listeners hear about the cap only for driven requests; in every capped case func is
            // not called.
            if (isDriven) {
                fallbackAdListener?.onAdFailedToLoad(AdErrors.frequencyCappingReached)
                adListener?.onAdFailedToLoad(AdErrors.frequencyCappingReached)
            }
        } catch (e: Throwable) {
            ErrorLogger.sendErrorLog(e.stackTraceToString(), "CHECK_FREQ_CAP_EXCEPTION")
            // On any error the request goes ahead as if the unit were not capped.
            func.invoke()
        }
    }

    fun isInHouseFrequencyCapped(inHouseInfo: SequenceOverrides): Boolean {
        // A negative cap never blocks, and an error in the check below also returns false.
        if (inHouseInfo.frequencyCap < 0) return false
        return try {
            val now = System.currentTimeMillis()
            val delayMs = inHouseInfo.frequencyCapInterval * 1000L
            val impressions = cache.frequencyCaps.items.find { it.adUnitId == inHouseInfo.adUnitId }
            impressions?.timestamps?.let { data ->
                data.removeAll { it < now - delayMs }
            }
            (impressions?.timestamps?.queue?.size ?: 0) >= inHouseInfo.frequencyCap
        } catch (e: Throwable) {
            ErrorLogger.sendErrorLog(e.stackTraceToString(), "CHECK_IN_HOUSE_FREQ_CAP_EXCEPTION")
            false
        }
    }
}
