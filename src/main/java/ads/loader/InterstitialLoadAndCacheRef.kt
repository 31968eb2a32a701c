/*
 * Wraps an interstitial ad as a no-argument callback. When invoked, it starts a fresh load for the
 * ad using the ad's own context, unit info, listener and bid price.
 */
package ads.loader

import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd

class InterstitialLoadAndCacheRef(private val receiver: CrackleInterstitialAd) : Function0<Unit> {
    /** Loads ad into cache. */
    override fun invoke() {
        // The request key is a new request id, so two calls within the same millisecond get
        // different keys.
        CrackleInterstitialAd.loadAdWithDefaults(receiver.context, receiver.adUnitInfo, NoFillChecker.newRequestId(), receiver.listener, receiver.bidPrice)
    }
}
