/*
 * A callback that forwards the ad unit id, the possibly null SequenceOverrides, the context and
 * the SSP name to AdEventTracker.reportSsp. Its body is identical to ReportSspLoadAction's.
 */
package ads.loader

import android.content.Context
import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.ssp.SSP

class ReportSspFailureAction(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val ssp: SSP,
    private val reporter: SequenceOverrides?
) : () -> Unit {
    override fun invoke() {
        AdEventTracker.reportSsp(
            adUnit.adUnitId, reporter, context, ssp.name
        )
    }
}
