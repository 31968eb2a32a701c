/*
 * Wraps the ad unit, the SSP and the callbacks into a no-argument function that records an SSP
 * load when it is invoked.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Reports a load of the ad unit through the given SSP.
 */
internal class SspLoadAction(
    private val context: Context,
    private val config: AdUnitInfo,
    private val ssp: SSP,
    private val callback: SequenceOverrides
) : () -> Unit {
    override fun invoke() {
        // Only the SSP's name is passed on, along with config.b, the callbacks and the context.
        AdEventTracker.trackSspLoad(
            config.b,
            callback,
            context,
            ssp.name
        )
    }
}
