/*
 * Reacts to an app open load error by calling the shared loader's loadSspWithLimit with the state
 * captured when the attempt started, including priceLimit and the sequence overrides.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AppOpenFailureHandler(
    private val context: Context,
    private val adUnitInfo: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener,
    private val bidFloor: Double,
    private val autoShow: Boolean,
    private val onLoad: () -> Unit,
    private val retryCount: Int,
    private val loadIndex: Int,
    private val formatCount: Int,
    private val priceLimit: Double,
    private val config: AdConfig2,
    private val allowFallback: Boolean,
    private val requestId: String,
    private val sspIndex: Int,
    private val sequence: SequenceOverrides,
) : (AdsError) -> Unit {
    /**
     * Arguments are passed by position, so their order must match loadSspWithLimit's parameter
     * list exactly; allowFallback fills the slot right after config.
     */
    override fun invoke(error: AdsError) {
        CrackleAppOpenAd.adLoader.loadSspWithLimit(
            context, adUnitInfo, adUnitId, listener, bidFloor, autoShow,
            onLoad, retryCount, loadIndex, formatCount, priceLimit, config,
            allowFallback, requestId, sspIndex, sequence
        )
    }
}
