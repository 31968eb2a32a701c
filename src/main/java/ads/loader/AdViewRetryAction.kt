/*
 * Holds what is needed to restart an ad-view load from scratch. When invoked, it hands that state
 * to CrackleAdLoader.loaderHelper.loadSspsForUnit.
 */
package ads.loader

import android.content.Context
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/** Starts a new load for the ad unit with a default config. */
class AdViewRetryAction(
    val context: Context,
    val adRequest: AdUnitInfo,
    val listener: CrackleAdViewAdListener?,
    val price: Double,
    val onLoaded: () -> Unit,
    val attempt: Int,
) : Function0<Unit> {
    override fun invoke() {
        val loaderHelper = CrackleAdLoader.loaderHelper
        // The key is the current time in milliseconds as a string. The load gets a freshly
        // constructed AdConfig2 and AdErrors.internalError, with showOnLoad false and zeros where
        // other loads pass retry values.
        loaderHelper.loadSspsForUnit(context, adRequest, NoFillChecker.newRequestId(), listener, price, false, this.onLoaded, 0, 0, AdConfig2(), false, AdErrors.internalError, attempt)
    }
}
