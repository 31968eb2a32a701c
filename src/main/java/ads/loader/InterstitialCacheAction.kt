/*
 * A callback that stores each CachedAd it receives in the captured interstitial ad's ad property.
 */
package ads.loader

import app.ads.CachedAd
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd

class InterstitialCacheAction(private val interstitialAd: CrackleInterstitialAd) :
    (CachedAd) -> Unit {
    override fun invoke(cachedAd: CachedAd) {
        interstitialAd.ad = cachedAd
    }
}
