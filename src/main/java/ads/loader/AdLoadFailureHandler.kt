/*
 * Turns a load failure into a retry. When invoked with an error, it calls loadSspsForUnit on
 * CrackleAdLoader's helper with the captured request, listener, floor price, priority, retry
 * count, config and index, followed by true and that error.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class AdLoadFailureHandler(
    private val context: Context,
    private val adRequest: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val floorPrice: Double,
    private val autoShow: Boolean,
    private val onReady: () -> Unit,
    private val priority: Int,
    private val retryCount: Int,
    private val adConfig: AdConfig2,
    private val index: Int
) : (AdsError) -> Unit {
    override fun invoke(error: AdsError) {
        CrackleAdLoader.loaderHelper.loadSspsForUnit(
            context, adRequest, adUnitId, listener, floorPrice, autoShow, onReady, priority,
            retryCount, adConfig, true, error, index
        )
    }
}
