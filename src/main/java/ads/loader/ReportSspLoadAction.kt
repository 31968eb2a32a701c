/*
 * A callback that sends the ad unit id, the nullable SequenceOverrides, the context and the SSP
 * name to AdEventTracker.reportSsp. ShowAppOpenAdAction builds one from a CachedAd.
 */
package ads.loader

import android.content.Context
import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.ssp.SSP

class ReportSspLoadAction(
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
