/*
 * Resumes an ad view load across the given formats once an AdConfig2 arrives, passing it with the
 * captured request state to the shared engine's loadSspsForFormats.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdViewLoadHandler(
    private val context: Context,
    private val formats: List<AdFormat>,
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
     * checkPrice is fixed to true and the error from the earlier step is forwarded as it is. The
     * config is the only value that changes per call, so repeated invocations reuse the same
     * retryCount and loadIndex.
     */
    override fun invoke(config: AdConfig2) {
        CrackleAdLoader.loaderHelper.loadSspsForFormats(
            context, formats, adUnitInfo, adUnitId, listener, bidFloor, autoShow, onLoad,
            retryCount, loadIndex, config, true, error, formatCount
        )
    }
}
