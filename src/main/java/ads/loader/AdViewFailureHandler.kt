/*
 * Continues an ad view load for the whole unit once an AdConfig2 is supplied, sending it with the
 * captured listener, retry and error state to the shared engine's loadSspsForUnit.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdViewFailureHandler(
    private val context: Context,
    private val adUnitInfo: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val bidFloor: Double,
    private val autoShow: Boolean,
    private val onLoad: () -> Unit,
    private val retryCount: Int,
    private val loadIndex: Int,
    private val error: AdsError,
    private val formatCount: Int,
) : (AdConfig2) -> Unit {
    /**
     * Unlike AdViewLoadHandler, no formats list is passed. checkPrice is always true, and
     * retryCount and loadIndex are forwarded unchanged.
     */
    override fun invoke(config: AdConfig2) {
        CrackleAdLoader.loaderHelper.loadSspsForUnit(
            context, adUnitInfo, adUnitId, listener, bidFloor, autoShow, onLoad, retryCount,
            loadIndex, config, true, error, formatCount
        )
    }
}
