/*
 * Adapts a CrackleAppOpenAd into a (String) -> Unit that loads and returns an ad for the given
 * unit id.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd

class AppOpenAdLoadReference(private val receiver: CrackleAppOpenAd) :
    (String) -> Unit {
    override fun invoke(adUnitId: String) {
        receiver.requestAdWithId(adUnitId)
    }
}
