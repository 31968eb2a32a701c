/*
 * Wraps the interstitial load call as a no-argument function, keeping the caller's id and preload
 * setting.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdConfig2 as AdConfig
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Runs the interstitial load for the given request.
 */
internal class InterstitialLoadAction(
    private val context: Context,
    private val config: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener,
    private val price: Double,
    private val preload: Boolean,
    private val callback: () -> Unit,
    private val retryLimit: Int
) : () -> Unit {
    override fun invoke() {
        // adUnitId goes in the argument slot where InterstitialRetryAction passes a timestamp. The
        // remaining values are the same fixed starting ones: zeros, a new AdConfig, false and
        // internalError.
        CrackleInterstitialAd.loadFromSspList(
            context, config, adUnitId, listener, price,
            preload, callback, 0, 0, AdConfig(), false,
            AdErrors.internalError, retryLimit
        )
    }
}
