/*
 * Wraps an interstitial ad as a no-argument callback. When invoked, it starts a fresh load for the
 * ad using the ad's own context, unit info, listener and bid price.
 */
package ads.loader

import android.content.Context
import app.ads.AdCache
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.core.AdUnitInfo

class InterstitialLoadAndCacheRef(private val receiver: CrackleInterstitialAd) : Function0<Unit> {
    /** Loads ad into cache. */
    override fun invoke() {
        val a: Context = receiver.context
        val e: AdUnitInfo = receiver.adUnitInfo
        val a1 = AdCache
        // The request key is a new request id, so two calls within the same millisecond get
        // different keys.
        CrackleInterstitialAd.loadAdWithDefaults(a, e, NoFillChecker.newRequestId(), receiver.listener, receiver.bidPrice)
    }
}
