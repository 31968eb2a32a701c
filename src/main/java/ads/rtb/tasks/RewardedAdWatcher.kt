package ads.rtb.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import sg.StringUtils
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd

class RewardedAdWatcher(private val rewardedAd: CrackleRtbRewardedAd) {
    // Checks every two minutes until the context value is set, then starts the tracking job once.
    suspend fun watch(scope: CoroutineScope) {
        while (scope.isActive) {
            if (StringUtils.isNotEmpty(rewardedAd.context)) {
                // A new scope, not a child of the loop's scope, so the tracking job keeps running
                // if that scope is cancelled; the break means it launches at most once.
                CoroutineScope(Dispatchers.IO).launch { rewardedAd.fireTrackingEvents() }
                break
            }
            // 120000 ms is two minutes, so a context set just after a check waits up to two
            // minutes.
            delay(120000L)
        }
    }
}
