/*
 * Wraps an ad unit and an SSP into a function that reports each bid it receives.
 */
package tech.jalvalor.core_sdk.ads

import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Reports the bid of an SSP for the ad unit.
 */
internal class BidPriceReportAction(
    private val config: AdUnitInfo,
    private val ssp: SSP
) : (Double) -> Unit {
    override fun invoke(sspBid: Double) {
        // The bid value comes from the caller; only the SSP's name is sent.
        AdEventTracker.trackSspBid(
            sspBid,
            config.b,
            ssp.name
        )
    }
}
