/*
 * Starts a native ad load on the given loader when invoked, passing limitCallback as the success
 * handler so that it receives the AdConfig2 the load produces.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo

class NativeAdLoadCallback(
    private val loader: CrackleAdLoader,
    private val limitCallback: (AdConfig2) -> Unit,
    private val adUnitInfo: AdUnitInfo,
    private val adUnitId: String,
) : () -> Unit {
    override fun invoke() {
        loader.loadNativeAd(
            onSuccess = limitCallback,
            adUnitInfo = adUnitInfo,
            adUnitId = adUnitId
        )
    }
}
