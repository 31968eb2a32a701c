/*
 * Wraps revenue reporting for one SSP. Each reported value goes to AdEventTracker.trackRevenue
 * with the request's b value and the SSP's name.
 */
package ads.loader

import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

class RevenueReporter(val adRequest: AdUnitInfo, val ssp: SSP) : Function1<Double, Unit> {
    /** Reports a revenue value for the SSP. */
    override fun invoke(value: Double) {
        val a = AdEventTracker
        val b = this.adRequest.b
        val name = this.ssp.name
        AdEventTracker.trackRevenue(value, b, name)
    }
}
