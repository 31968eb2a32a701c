/*
 * A no-argument action that starts a rewarded ad load across all SSPs for one ad unit through
 * CrackleRewardedAd.loader, using the captured context, request, listeners, floor, failure
 * callback and retry count.
 */
package ads.loader

import android.content.Context
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo

class RewardedAdLoadAction2(
    val context: Context,
    val adRequest: AdUnitInfo,
    val adListener: tech.jalvalor.core_sdk.listener.CrackleAdListener?,
    val rewardListener: tech.jalvalor.core_sdk.listener.CrackleUserRewardListener?,
    val bidFloor: Double,
    val onFailure: () -> Unit,
    val retryCount: Int,
) : () -> Unit {
    override fun invoke() {
        // Each run takes a new request id as showId, so two runs in the same millisecond get
        // different ids. Fallback is off, the size is zero by zero, options are default,
        // ignoreCache is false and internalError is the starting error.
        CrackleRewardedAd.loader.loadAllSsps(
            context = context,
            adRequest = adRequest,
            showId = NoFillChecker.newRequestId(),
            adListener = adListener,
            rewardListener = rewardListener,
            bidFloor = bidFloor,
            allowFallback = false,
            onFailure = onFailure,
            width = 0,
            height = 0,
            loadOptions = AdConfig2(),
            ignoreCache = false,
            error = AdErrors.internalError,
            retryCount = retryCount
        )
    }
}
