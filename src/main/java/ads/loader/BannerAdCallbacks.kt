/*
 * Reports each bid it receives to the event tracker, tagged with the unit's b value and the SSP's
 * name.
 */
package ads.loader

import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

class BannerAdCallbacks(
    private val adUnitInfo: AdUnitInfo,
    private val ssp: SSP,
) : (Double) -> Unit {
    override fun invoke(bid: Double) {
        AdEventTracker.reportBid(bid, adUnitInfo.b, ssp.name)
    }
}
