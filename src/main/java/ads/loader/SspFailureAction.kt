/*
 * Wraps an SSP event as a no-argument callback. When invoked, it reports through
 * AdEventTracker.trackSspLoad with the request's b value, source, context and SSP name, the same
 * call SspLoadAction makes.
 */
package ads.loader

import android.content.Context
import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.ssp.SSP

class SspFailureAction(val context: Context, val adRequest: AdUnitInfo, val ssp: SSP, val adSource: SequenceOverrides) : Function0<Unit> {
    /** Invokes this value as a Function0. */
    override fun invoke() {
        val a = AdEventTracker
        val b = this.adRequest.b
        val name = this.ssp.name
        AdEventTracker.trackSspLoad(b, this.adSource, this.context, name)
    }
}
