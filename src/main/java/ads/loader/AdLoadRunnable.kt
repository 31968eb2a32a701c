/*
 * Starts a unified ad load on the given CrackleAdLoader for each AdUnitInfo it receives.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdUnitInfo

/**
 * Loads a unified ad for the given ad unit.
 */
internal class AdLoadRunnable(
    private val loader: CrackleAdLoader,
    private val onSuccess: Function1<ads.NativeFullScreenAdDataLoader, Unit>,
    private val onFailure: Function1<ads.NativeFullScreenAdDataLoader, Unit>
) : Function1<AdUnitInfo, Unit> {
    /**
     * The same two callbacks are reused for every unit, and the placement string is the current
     * time in milliseconds.
     */
    override fun invoke(adUnitInfo: AdUnitInfo) {
        loader.loadUnifiedAd(onSuccess, onFailure, adUnitInfo, System.currentTimeMillis().toString())
    }
}
