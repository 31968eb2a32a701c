/*
 * Continues an app open waterfall with a supplied AdConfig2, joining it with the captured
 * listener, retry position and earlier error before calling the shared loadWaterfall.
 */
package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AppOpenResultHandler(
    private val context: Context,
    private val adUnitInfo: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener,
    private val bidFloor: Double,
    private val autoShow: Boolean,
    private val onLoad: () -> Unit,
    private val retryCount: Int,
    private val loadIndex: Int,
    private val error: AdsError,
    private val formatCount: Int,
) : (AdConfig2) -> Unit {
    /**
     * AppOpenAdLoader2 starts at index 0 with a default config and checkPrice false; this handler
     * instead keeps the captured retryCount and loadIndex and turns price checking on.
     */
    override fun invoke(config: AdConfig2) {
        CrackleAppOpenAd.adLoader.loadWaterfall(
            context = context,
            adUnitInfo = adUnitInfo,
            adRequestId = adUnitId,
            listener = listener,
            price = bidFloor,
            isCacheLoad = autoShow,
            onAdLoadCompleted = onLoad,
            retryCount = retryCount,
            startIndex = loadIndex,
            postLoadConfig = config,
            originalFloor = true,
            partnerError = error,
            currentRetry = formatCount
        )
    }
}
