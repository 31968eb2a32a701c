/*
 * Reports a cached ad's bid price, converted to Double, with its network name and ssp.
 */
package ads.loader

import app.ads.AdEventTracker
import app.ads.CachedAd

class BidPriceReporter2 internal constructor(
    val parent: CachedAd
) : Function1<Number, Unit> {
    override fun invoke(p: Number) {
        AdEventTracker.trackBidPrice(p.toDouble(), parent.adUnitInfo.networkName, parent.ssp)
    }
}
