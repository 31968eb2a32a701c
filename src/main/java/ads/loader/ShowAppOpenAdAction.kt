package ads.loader

import android.app.Activity
import app.ads.CachedAd
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Shows a cached app-open ad through the SSP that holds it. A new auto-showing app-open ad is
 * built around the cached entry and reuses the holder's listener and price.
 */
class ShowAppOpenAdAction(
    private val activity: Activity,
    private val appOpenAd: CrackleAppOpenAd
) : (SSP, CachedAd) -> Unit {
    override fun invoke(ssp: SSP, cacheAd: CachedAd) {
        // The request id is the current time in milliseconds, so two shows in the same millisecond
        // share an id.
        ssp.showAppOpenAd(
            activity = activity,
            adapterElement = cacheAd.ad,
            baseAd = CrackleAppOpenAd.loader.startAdLoad(
                adUnit = cacheAd.adUnit,
                context = activity,
                adUnitInfo = cacheAd.adUnitInfo,
                requestId = System.currentTimeMillis().toString(),
                listener = appOpenAd.listener,
                price = appOpenAd.price,
                autoShow = true,
                AppOpenShowHook,
                0, 0, 0, AdConfig2(), false, cacheAd.adUnit, 0,
                System.currentTimeMillis(),
                sequenceOverrides = cacheAd.sequenceOverrides,
                false
            ),
            listener = AppOpenShowCallback(appOpenAd, cacheAd),
            priceListener = BidPriceCallback(cacheAd),
        )
        // The cached ad is consumed by this show.
        appOpenAd.loadedAd = null
    }
}
