/*
 * Callback that takes a count and an optional cached ad. A present ad is removed from the shared
 * cache and shown; when no ad is given, it logs and reports a show failure.
 */
package app.ads

import android.app.Activity
import app.ads.AdCache as AdCacheRegistry
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

class CachedAdShowAction(
    val config: AdUnitInfo,
    val activity: Activity,
    val price: Double,
    val listener: CrackleAdListener?,
    val fallback: () -> Unit,
    val onCached: (SSP, CachedAd) -> Unit
) : (Int, CachedAd?) -> Unit {
    override fun invoke(
        count: Int,
        cachedAd: CachedAd?
    ) {
        if (cachedAd != null) {
            AdCacheRegistry.cachedAds.remove(cachedAd)
            val fsAdCount = FullScreenAdCache.decrementCounter(config.b)
            FullScreenAdCache.showFullScreenAd(
                activity, cachedAd, config, price, listener, fallback, onCached
            )
            // The fallback also runs when config.ao is nonzero and count - 1 is below both
            // config.ao and the value decrementCounter returned, e.g. count 2, ao 3, counter 4.
            if (config.ao != 0 && count - 1 < config.ao && count - 1 < fsAdCount) fallback.invoke()
        } else {
            ErrorLogger.sendErrorLog(
                "adNotExist?count=${count}",
                "SHOW_AD_WITH_CACHE_EXCEPTION"
            )
            listener?.onAdFailedToShow(AdErrors.adNotExist)
        }
    }
}
