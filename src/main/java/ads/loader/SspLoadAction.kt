/*
 * Wraps an SSP load event as a no-argument callback. When invoked, it reports the event to
 * AdEventTracker.trackSspLoad with the request's b value, the sequence source, the context and the
 * SSP's name.
 */
package ads.loader

import android.content.Context
import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.ssp.SSP

class SspLoadAction(val context: Context, val adRequest: AdUnitInfo, val ssp: SSP, val adSource: SequenceOverrides) : Function0<Unit> {
    /** Invokes this value as a Function0. */
    override fun invoke() {
        val a = AdEventTracker
        val b = this.adRequest.b
        val name = this.ssp.name
        AdEventTracker.trackSspLoad(b, this.adSource, this.context, name)
    }
}
