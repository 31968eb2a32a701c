package ads.loader

import android.app.Activity
import app.ads.CachedAd
import app.ads.NoFillChecker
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
        // The request id is a new one, so two shows in the same millisecond get different ids.
        ssp.showAppOpenAd(
            activity,
            cacheAd.ad,
            CrackleAppOpenAd.adLoader.startAdLoad(
                cacheAd.ssp,
                activity,
                cacheAd.adUnitInfo,
                NoFillChecker.newRequestId(),
                appOpenAd.adListener,
                appOpenAd.floorPrice,
                true,
                VoidAction,
                0, 0, 0, AdConfig2(), false, cacheAd.ssp, 0,
                System.currentTimeMillis(),
                cacheAd.inHouseInfo,
                false
            ),
            ReportSspLoadAction(activity, cacheAd.adUnitInfo, ssp, cacheAd.inHouseInfo),
            BidPriceCallback(cacheAd),
        )
        // The cached ad is consumed by this show.
        appOpenAd.loadedAd = null
    }
}
