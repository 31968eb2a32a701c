/*
 * Takes an ad unit request and starts a native load for it on the held loader. It passes the
 * captured onLoaded callback and a showId made from the current millisecond time.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdUnitInfo

class NativeAdCallback(
    val adLoader: CrackleAdLoader,
    val onLoaded: (AdUnitInfo) -> Unit,
) : Function1<AdUnitInfo, Unit> {
    override fun invoke(p1: AdUnitInfo) {
        adLoader.loadNativeAd(
            onLoaded = onLoaded,
            adRequest = p1,
            showId = System.currentTimeMillis().toString()
        )
    }

}
