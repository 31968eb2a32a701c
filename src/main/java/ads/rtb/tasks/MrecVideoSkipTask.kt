/*
 * Reports the skipped event when media events exist, and runCatching discards any exception.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

/** Fires VAST media event `skipped`. */
internal class MrecVideoSkipTask(private val video: CrackleRtbMrecVideo) {
    suspend fun run() {
        runCatching {
            video.mediaEvents?.skipped()
        }
    }
}
