package ads.loader

import android.content.Context
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

class MediationLoadHandler internal constructor(
    private val continuation: Pair<*, List<SequenceOverrides>>,
    private val ssp: SSP,
    private val context: Context,
    private val loadParams: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener,
    private val rewardListener: CrackleUserRewardListener,
    private val floorPrice: Double,
    private val testMode: Boolean,
    private val onSuccess: () -> Unit,
    private val attempt: Int,
    private val maxAttempts: Int,
    private val timeout: Int,
    private val showLoadingIndicator: Boolean,
    private val delayMillis: String,
    private val loadStartTimeMillis: Int,
    private val adRequestOverrides: SequenceOverrides
) : Function1<AdConfig2, Unit> {
    override fun invoke(config: AdConfig2) {
        CrackleRewardedAd.requestSspAd(
            ssp = ssp, 
            context = context, 
            loadParams = loadParams, 
            adUnitId = adUnitId, 
            listener = listener, 
            rewardListener = rewardListener, 
            floorPrice = floorPrice, 
            testMode = testMode, 
            onSuccess = onSuccess, 
            timeout = timeout, 
            retries = attempt, 
            maxAttempts = maxAttempts, 
            showLoadingIndicator = showLoadingIndicator, 
            delayMillis = delayMillis, 
            networks = continuation.second, 
            enableRefreshIfNoNextInHouseAd = true, 
            bidPrice = config.price, 
            bidLabel = config.label, 
            adConfig = config, 
            adRequestOverrides = adRequestOverrides, 
            loadStartTimeMillis = loadStartTimeMillis
        )
    }
}
