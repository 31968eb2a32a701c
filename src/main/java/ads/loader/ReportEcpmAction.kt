/*
 * A callback that receives an eCPM value and passes it, together with the captured ad unit id and
 * SSP name, to AdEventTracker.reportEcpm.
 */
package ads.loader

import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

class ReportEcpmAction(private val adUnit: AdUnitInfo, private val ssp: SSP) :
    (Double) -> Unit {
    override fun invoke(ecpm: Double) {
        AdEventTracker.reportEcpm(
            ecpm,
            adUnit.adUnitId,
            ssp.name
        )
    }
}
