/*
 * Wraps an app open ad as a no-argument callback that starts its full-screen load through
 * FullScreenAdCache.loadFullScreenAd.
 */
package ads.loader

import app.ads.FullScreenAdCache
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd

class AppOpenLoadAction(val ad: CrackleAppOpenAd, val adUnitId: String) : Function0<Unit> {
    /** Starts the full-screen ad load for this app open ad. */
    override fun invoke() {
        val g: AppOpenAdLoader = CrackleAppOpenAd.adLoader
        val a = FullScreenAdCache.fullScreenAdReturnedIdMap
        val e = this.ad.adConfig
        val f = this.ad.floorPrice
        val b = this.ad.listener
        // The floor price, adUnitId, config and listener are passed through. The ad itself is
        // wrapped three times, as a load reference, an ad-load reference and a setter.
        FullScreenAdCache.loadFullScreenAd(f, this.adUnitId, AppOpenLoadReference(this.ad), AppOpenAdLoadReference(this.ad), AppOpenAdSetter(this.ad), e, b)
    }
}
