/*
 * Deferred tracking call. When invoked, it reports an SSP event to AdEventTracker with the
 * request's field b, the SSP's name, the sequence overrides (which may be null) and the context.
 */
package ads.loader

import android.content.Context
import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.ssp.SSP

internal class ReportSspEventAction(
    private val context: Context,
    private val adRequest: AdUnitInfo,
    private val ssp: SSP,
    private val adConfig: SequenceOverrides?
) : () -> Unit {
    override fun invoke() {
        AdEventTracker.trackSspEvent(
            unitId = adRequest.b,
            ssp = ssp.name,
            config = adConfig,
            context = context
        )
    }
}
