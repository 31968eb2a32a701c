package ads.rtb.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import sg.StringUtils
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd

class InterstitialAdWatcher(private val ad: CrackleRtbInterstitialAd) {
    // Checks every two minutes until the context value is set, then starts the tracking job once.
    suspend fun watch(scope: CoroutineScope) {
        while (scope.isActive) {
            // The tracking job starts only once context is non-empty; break stops further
            // launches.
            if (StringUtils.isNotEmpty(ad.context)) {
                CoroutineScope(Dispatchers.IO).launch { ad.trackEvents() }
                break
            }
            // 120000 ms is two minutes between checks.
            delay(120000L)
        }
    }
}
