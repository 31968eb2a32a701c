/*
 * A no-argument action that, when invoked, asks the captured CrackleAdView to load using the
 * stored request id and ad unit.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdUnitInfo

class AdViewLoadAction2(
    private val adView: CrackleAdView,
    private val adUnit: AdUnitInfo,
    private val requestId: String
) : () -> Unit {
    override fun invoke() {
        adView.loadWithUnit(requestId, adUnit)
    }
}
