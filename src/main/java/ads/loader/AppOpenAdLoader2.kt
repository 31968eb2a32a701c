/*
 * Starts an app open waterfall from its beginning when invoked, with all load state fixed at
 * construction.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AppOpenAdLoader2(
    private val context: Context,
    private val adUnitInfo: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener,
    private val bidFloor: Double,
    private val autoShow: Boolean,
    private val onLoad: () -> Unit,
    private val formatCount: Int,
) : () -> Unit {
    /**
     * Every run is a fresh start: retryCount and index are 0, a new default AdConfig2 is used,
     * price checking is off and AdErrors.internalError is passed as the error.
     */
    override fun invoke() {
        CrackleAppOpenAd.adLoader.loadWaterfall(
            context = context,
            adUnitInfo = adUnitInfo,
            adRequestId = adUnitId,
            listener = listener,
            price = bidFloor,
            isCacheLoad = autoShow,
            onAdLoadCompleted = onLoad,
            retryCount = 0,
            startIndex = 0,
            postLoadConfig = AdConfig2(),
            originalFloor = false,
            partnerError = AdErrors.internalError,
            currentRetry = formatCount
        )
    }
}
