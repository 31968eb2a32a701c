/*
 * Starts a new interstitial load from an existing CrackleInterstitialAd's context, unit info,
 * listener and bid price. Each run takes a fresh request id from NoFillChecker.
 */
package ads.loader

import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd

internal class InterstitialCacheReference(
    private val receiver: CrackleInterstitialAd
) : () -> Unit {
    override fun invoke() {
        CrackleInterstitialAd.loadAdWithDefaults(
            receiver.context,
            receiver.adUnitInfo,
            NoFillChecker.newRequestId(),
            receiver.listener,
            receiver.bidPrice
        )
    }
}
