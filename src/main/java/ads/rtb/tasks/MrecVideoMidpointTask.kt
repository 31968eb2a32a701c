/*
 * Reports the midpoint event when media events exist, and discards any exception.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

/** Fires VAST media event `midpoint`. */
internal class MrecVideoMidpointTask(private val video: CrackleRtbMrecVideo) {
    suspend fun run() {
        runCatching {
            video.mediaEvents?.midpoint()
        }
    }
}
