/*
 * Forwards an SSP's bid price to AdEventTracker, together with the unit's network name and the SSP
 * name.
 */
package ads.loader

import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Reports a price received for the SSP to AdEventTracker.
 */
internal class SspPriceReporter(
    private val loadParams: AdUnitInfo,
    private val ssp: SSP
) : Function1<Number, Unit> {
    /**
     * Any Number is widened to Double first, so an Int 3 is sent as 3.0.
     */
    override fun invoke(price: Number) {
        AdEventTracker.trackBidPrice(price.toDouble(), loadParams.networkName, ssp.name)
    }
}
