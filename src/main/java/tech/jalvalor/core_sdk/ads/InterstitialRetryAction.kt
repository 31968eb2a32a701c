/*
 * Wraps a later restart of the interstitial load as a no-argument function.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdConfig2 as AdConfig
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Restarts the interstitial load under a fresh request id.
 */
internal class InterstitialRetryAction(
    private val context: Context,
    private val config: AdUnitInfo,
    private val listener: CrackleAdListener,
    private val price: Double,
    private val fallback: () -> Unit,
    private val retryLimit: Int
) : () -> Unit {
    override fun invoke() {
        // A new request id is used as the id argument. The call always passes
        // preload as false and otherwise uses fixed starting values: zeros, a new AdConfig, false
        // and internalError.
        CrackleInterstitialAd.loadFromSspList(
            context, config, NoFillChecker.newRequestId(), listener, price,
            false, fallback, 0, 0, AdConfig(), false,
            AdErrors.internalError, retryLimit
        )
    }
}
