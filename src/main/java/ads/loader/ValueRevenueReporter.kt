/*
 * Reports each revenue value through AdEventTracker.trackRevenue, using the cached ad's unit b
 * value and its stored ssp.
 */
package ads.loader

import app.ads.AdEventTracker
import app.ads.CachedAd

class ValueRevenueReporter(val pricedSource: CachedAd) : Function1<Double, Unit> {
    /** Reports a revenue value for the cached ad's SSP. */
    override fun invoke(value: Double) {
        val a = AdEventTracker
        val b = this.pricedSource.adUnitInfo.b
        AdEventTracker.trackRevenue(value, b, this.pricedSource.ssp)
    }
}
