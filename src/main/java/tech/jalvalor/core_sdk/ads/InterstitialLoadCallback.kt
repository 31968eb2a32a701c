/*
 * Turns a successful load into a further step through the SSP list. It mirrors
 * InterstitialErrorCallback with the roles swapped: the error is captured at construction and the
 * ad arrives on invocation.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdConfig2 as AdConfig
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

// On a loaded ad, continues the SSP list with that ad and the stored error.
internal class InterstitialLoadCallback(private val context: Context, private val core: AdUnitInfo, private val responseId: String,
                                       private val listener: CrackleAdListener, private val ecpm: Double, private val isBidding: Boolean,
                                       private val callback: () -> Unit, private val priority: Int, private val index: Int,
                                       private val error: AdsError, private val retryCount: Int) : (AdConfig) -> Unit {
    /**
     * Both callbacks pass true in the same argument position and forward retryCount unchanged, so
     * loadFromSspList sees the same counter whichever outcome occurred.
     */
    override fun invoke(ad: AdConfig) {
        CrackleInterstitialAd.loadFromSspList(context, core, responseId, listener, ecpm, isBidding, callback, priority, index, ad, true, error, retryCount)
    }
}
