package app.ads

import android.app.Activity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.collections.removeAll
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Process-wide state for full-screen ads. Both maps are concurrent because callers may be on
 * different threads.
 */
internal object FullScreenAdCache {
    private val fullScreenAdReturnedIdMap: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()

    private val adCounterMap: ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    /** adCounterMap under the name AdLoadCallback counts a unit's waiting requests in. */
    val adCounters: ConcurrentHashMap<String, Int> get() = adCounterMap

    fun loadFullScreenAd(
        floorPrice: Double,
        adRequestId: String,
        loadAndCacheAd: () -> Unit,
        loadAndReturnAd: Function1<String, Unit>,
        function: Function1<CachedAd, Unit>,
        adUnitInfo: AdUnitInfo,
        listener: CrackleAdListener?,
    ) {
        // Any failure while finding or loading is reported to the listener as noFill.
        try {
            findCachedAds(adUnitInfo, floorPrice, AdLoadCallback(floorPrice, adRequestId, loadAndCacheAd, loadAndReturnAd, function, adUnitInfo, listener))
        } catch (exception: Throwable) {
            ErrorLogger.log(message = exception.stackTraceToString(), localType = "LOAD_AD_FULL_SCREEN_EXCEPTION")
            listener?.onAdFailedToLoad(AdErrors.noFill)
        }
    }

    fun showFullScreenAd(
        activity: Activity,
        currentCachedAd: CachedAd?,
        adUnitInfo: AdUnitInfo,
        floorPrice: Double,
        listener: CrackleAdListener?,
        loadAndCacheAd: () -> Unit,
        function: Function2<SSP, CachedAd, Unit>,
    ) {
        try {
            // A cached ad the caller passes in is shown directly. Its SSP is looked up by name,
            // and an unknown name fails with internalError.
            if (currentCachedAd != null) {
                val ssp = AdCache.sspByName[currentCachedAd.sspName]
                if (ssp != null) function.invoke(ssp, currentCachedAd) else {
                    ErrorLogger.log(message = "sspNotExist?sspName=" + currentCachedAd.sspName, localType = "SHOW_AD_WITHOUT_CACHE_EXCEPTION")
                    listener?.onAdFailedToShow(AdErrors.internalError)
                }
            } else {
                // Exceptions here are only logged, and the listener gets no callback.
                findCachedAds(adUnitInfo, floorPrice, CachedAdShowAction(adUnitInfo, activity, floorPrice, listener, loadAndCacheAd, function))
            }
        } catch (exception: Throwable) {
            ErrorLogger.log(message = exception.stackTraceToString(), localType = "SHOW_AD_FULL_SCREEN_EXCEPTION")
        }
    }

    fun findCachedAds(config: AdUnitInfo, floorPrice: Double, onComplete: Function2<Int, CachedAd?, Unit>) {
        var completed = false
        try {
            // First pass matches the same ad unit (by name: a config refresh for another country
            // rebuilds the unit ids from its prefix, and an ad is cached under the refreshed unit)
            // and request type, eCpm at or above floorPrice, and not yet expired.
            val localAdList = AdCache.cachedAds.filter { it.adUnitInfo.b == config.b && it.adUnitInfo.type == config.type && it.crackleAd.eCpm >= floorPrice && it.expiryTime > System.currentTimeMillis() }
            // Fall back to any network request type when no exact match is cached
            val foundAds = if (localAdList.isEmpty()) {
                AdCache.cachedAds.filter { it.adUnitInfo.b == config.b && it.crackleAd.eCpm >= floorPrice && it.expiryTime > System.currentTimeMillis() }
            } else localAdList
            // onComplete gets the match count and the first match. An exception before it runs
            // gives (0, null); one thrown by onComplete itself is only logged.
            completed = true
            onComplete.invoke(foundAds.size, foundAds.firstOrNull())
        } catch (exception: Throwable) {
            ErrorLogger.log(message = exception.stackTraceToString(), localType = "AD_CACHE_LIST_EXCEPTION")
            if (!completed) onComplete.invoke(0, null)
        }
    }

    fun hasCachedAd(currentCachedAd: CachedAd?, adUnitInfo: AdUnitInfo, floorPrice: Double): Boolean {
        // A non-null current ad counts as cached without searching.
        if (currentCachedAd != null) return true
        try {
            val exists = Ref.BooleanRef()
            findCachedAds(adUnitInfo, floorPrice, CacheCountUpdater(adUnitInfo, exists))
            // Stays false unless CacheCountUpdater sets it, which it does only for a nonzero
            // timeOutMs.
            return exists.element
        } catch (exception: Throwable) {
            ErrorLogger.log(message = exception.stackTraceToString(), localType = "AD_CACHE_LIST_EXCEPTION")
        }
        return false
    }

    /**
     * Returns false the first time an id is seen and records it. Later calls return true.
     */
    fun tryMarkAdReturned(callerThisRef: String): Boolean {
        try {
            // Five minutes back: with now = 1,000,000 ms, the threshold is 700,000.
            val expiryThreshold = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5L)
            fullScreenAdReturnedIdMap.entries.removeAll(ExpiredEntryFilter(expiryThreshold))
        } catch (exception: Throwable) {
            ErrorLogger.log(message = exception.stackTraceToString(), localType = "IS_FULL_SCREEN_AD_EXCEPTION")
        }
        try {
            val alreadyExists = fullScreenAdReturnedIdMap.putIfAbsent(callerThisRef, true) != null
            return alreadyExists
        } catch (exception: Throwable) {
            ErrorLogger.log(message = exception.stackTraceToString(), localType = "IS_FULL_SCREEN_AD_OUT_EXCEPTION")
        }
        return false
    }

    /**
     * Never goes below zero. A missing key or a value of 0 stores and returns 0, and 3 becomes 2.
     */
    fun decrementCounter(adUnitId: String): Int {
        var newValue = 0
        try {
            newValue = adCounterMap.compute(adUnitId) { _, current -> maxOf(current?.minus(1) ?: 0, 0) } ?: 0
        } catch (exception: Throwable) {
            ErrorLogger.log(message = exception.stackTraceToString(), localType = "decrementCounter_EXCEPTION")
        }
        return newValue
    }

    /** Whether ads handed out for the unit still wait to be shown (its counter is above zero). */
    fun isLoadInProgress(adUnitId: String): Boolean = (adCounterMap[adUnitId] ?: 0) > 0
}
