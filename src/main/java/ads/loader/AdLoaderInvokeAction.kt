/*
 * A no-argument action that loads the SSPs for one ad view unit through
 * CrackleAdLoader.loaderHelper. It uses the captured request, unit id, listener, floor, fallback
 * flag, failure callback and retry count.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo

class AdLoaderInvokeAction(
    val context: Context,
    val adRequest: AdUnitInfo,
    val adUnitId: String,
    val adListener: tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener?,
    val bidFloor: Double,
    val allowFallback: Boolean,
    val onFailure: () -> Unit,
    val retryCount: Int,
) : Function0<Unit> {
    override fun invoke() {
        // The size is zero by zero, options are default and ignoreCache is false. internalError is
        // passed as the initial error, so every run starts from the same state.
        CrackleAdLoader.loaderHelper.loadSspsForUnit(
            context, adRequest, adUnitId, adListener, bidFloor, allowFallback, onFailure,
            0, 0, AdConfig2(), false, AdErrors.internalError, retryCount
        )
    }
}
