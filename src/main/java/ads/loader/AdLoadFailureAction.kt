/*
 * Receives a load error and starts a new load for the same ad unit.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdLoadFailureAction(val context: Context, val adRequest: AdUnitInfo, val adUnitId: String, val listener: CrackleAdViewAdListener?, val price: Double, val showOnLoad: Boolean, val onLoaded: () -> Unit, val priority: Int, val attempt: Int) : Function1<AdsError, Unit> {
    /** Invoked with the load error; loads the ad unit again through the loader. */
    override fun invoke(it: AdsError) {
        // The AdsError passed in is ignored. checkAndLoadUnit gets only the stored request values:
        // context, adRequest, adUnitId, listener, price, showOnLoad, onLoaded, priority and
        // attempt.
        AdLoaderEngine.checkAndLoadUnit(this.context, this.adRequest, this.adUnitId, this.listener, this.price, this.showOnLoad, this.onLoaded, this.priority, this.attempt)
    }
}
