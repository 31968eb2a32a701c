/*
 * A callback that asks the captured CrackleMediationAdView to schedule a refresh each time it is
 * invoked.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleMediationAdView

class MediationAdViewDestroyAction(private val mediationAdView: CrackleMediationAdView) :
    () -> Unit {
    override fun invoke() {
        mediationAdView.scheduleRefresh()
    }
}
