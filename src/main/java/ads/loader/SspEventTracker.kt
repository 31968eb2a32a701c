/*
 * Records an SSP request with AdEventTracker, using the unit's network name, the context and the
 * SSP's name.
 */
package ads.loader

import android.content.Context
import app.ads.AdEventTracker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Reports a request for the SSP to AdEventTracker.
 */
internal class SspEventTracker(
    private val context: Context,
    private val loadParams: AdUnitInfo,
    private val ssp: SSP
) : Function0<Unit> {
    override fun invoke() {
        // The second argument to the tracker is always null here.
        AdEventTracker.trackSspRequest(loadParams.networkName, null, context, ssp.name)
    }
}
