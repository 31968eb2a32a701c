/*
 * The same reporting as PriceReportCallback: it converts the price to a double and passes it to
 * AdEventTracker with the request's field b and the SSP's name.
 */
package ads.loader

import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspPriceReportCallback(
    private val adRequest: AdUnitInfo,
    private val ssp: SSP
) : (Number) -> Unit {
    override fun invoke(adPrice: Number) {
        AdEventTracker.trackPrice(
            adPrice.toDouble(),
            adRequest.b,
            ssp.name
        )
    }
}
