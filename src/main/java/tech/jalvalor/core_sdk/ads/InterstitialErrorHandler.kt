/*
 * Captures the state of one tier-checked interstitial load step so that it can be replayed when a
 * load reports an error.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdConfig2 as AdConfig
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Holds every argument of CrackleInterstitialAd.loadWithTierCheck, including sspIndex, ecpmValue,
 * absoluteIndex, totalLoadAttempt and the SequenceOverrides, fixed when the handler is built.
 */
internal class InterstitialErrorHandler(private val context: Context, private val core: AdUnitInfo, private val responseId: String,
                                       private val listener: CrackleAdListener, private val ecpm: Double, private val isBidding: Boolean,
                                       private val callback: () -> Unit, private val priority: Int, private val index: Int, private val sspIndex: Int,
                                       private val ecpmValue: Double,
                                       private val ad: AdConfig, private val entryPoint: Boolean,
                                       private val absoluteIndex: String, private val totalLoadAttempt: Int, private val config: SequenceOverrides) : (AdsError) -> Unit {
    /**
     * Each invocation forwards the same captured values in the same order, so calling it twice
     * repeats an identical loadWithTierCheck call.
     */
    override fun invoke(error: AdsError) {
        CrackleInterstitialAd.loadWithTierCheck(context, core, responseId, listener, ecpm, isBidding, callback, priority, index, sspIndex, ecpmValue, ad, entryPoint, absoluteIndex, totalLoadAttempt, config)
    }
}
