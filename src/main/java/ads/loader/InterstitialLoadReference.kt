/*
 * Lets the receiver's loadAdForRequest be passed around as a function value that takes a request
 * id.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd

internal class InterstitialLoadReference(
    private val receiver: CrackleInterstitialAd
) : (String) -> Unit {
    override fun invoke(adUnitId: String) {
        receiver.loadAdForRequest(adUnitId)
    }
}
