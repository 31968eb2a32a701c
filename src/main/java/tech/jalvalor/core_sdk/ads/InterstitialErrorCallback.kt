/*
 * Wraps a load failure as a function value: the object holds every argument of one step through
 * the SSP list except the error. On invocation it hands them, the error and a fixed true flag to
 * CrackleInterstitialAd.loadFromSspList.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdConfig2 as AdConfig
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

// On a load error, continues the SSP list with the stored ad and the reported error.
internal class InterstitialErrorCallback(private val context: Context, private val core: AdUnitInfo, private val responseId: String,
                                private val listener: CrackleAdListener, private val ecpm: Double, private val isBidding: Boolean,
                                private val callback: () -> Unit, private val priority: Int, private val index: Int,
                                private val ad: AdConfig, private val retryCount: Int) : (AdsError) -> Unit {
    /**
     * The stored ad is passed alongside the new error, so the next step receives both the earlier
     * result and this failure.
     */
    override fun invoke(error: AdsError) {
        CrackleInterstitialAd.loadFromSspList(context, core, responseId, listener, ecpm, isBidding, callback, priority, index, ad, true, error, retryCount)
    }
}
