/*
 * Sends each price it receives to AdEventTracker.reportPrice, tagged with the captured ad unit id
 * and the SSP's name.
 */
package ads.loader

import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

class PriceReportAction(
    val adRequest: AdUnitInfo,
    val ssp: SSP,
) : Function1<Double, Unit> {
    override fun invoke(p1: Double) {
        AdEventTracker.reportPrice(p1, adRequest.adUnitId, ssp.name)
    }

}
