/*
 * Starts an ad request on a mediation ad view when invoked, passing the stored ad unit id and load
 * parameters unchanged.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.core_sdk.core.AdUnitInfo

class AdLoadCallback internal constructor(
    private val view: CrackleMediationAdView,
    private val loadParams: AdUnitInfo,
    private val adUnitId: String
) : Function0<Unit> {
    override fun invoke() {
        view.requestAd(adUnitId, loadParams)
    }
}
