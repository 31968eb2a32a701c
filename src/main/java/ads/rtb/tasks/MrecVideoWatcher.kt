package ads.rtb.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import sg.StringUtils
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

class MrecVideoWatcher(private val video: CrackleRtbMrecVideo) {
    // Checks every two minutes until the context value is set, then starts the tracking job once.
    suspend fun watch(scope: CoroutineScope) {
        while (scope.isActive) {
            // Waits on appContext, not on the video being ready; break makes the tracking job
            // launch at most once.
            if (StringUtils.isNotEmpty(video.appContext)) {
                CoroutineScope(Dispatchers.IO).launch { video.trackEvents() }
                break
            }
            // 120000 ms is two minutes between checks.
            delay(120000L)
        }
    }
}
