/*
 * Reports a bid price, converted to a double, to AdEventTracker along with the cached ad's unit
 * field b and its ssp.
 */
package ads.loader

import app.ads.AdEventTracker
import app.ads.CachedAd

internal class BidPriceCallback(
    private val bidResult: CachedAd
) : (Number) -> Unit {
    override fun invoke(adPrice: Number) {
        AdEventTracker.trackPrice(
            adPrice.toDouble(),
            bidResult.adUnitInfo.b,
            bidResult.ssp
        )
    }
}
