/*
 * Reports each received bid to the event tracker with the cached ad's b value and SSP name.
 */
package ads.loader

import app.ads.AdEventTracker
import app.ads.CachedAd

class BidPriceReporter(
    private val cachedAd: CachedAd,
) : (Double) -> Unit {
    override fun invoke(bid: Double) {
        AdEventTracker.reportBid(bid, cachedAd.adUnitInfo.b, cachedAd.ssp)
    }
}
