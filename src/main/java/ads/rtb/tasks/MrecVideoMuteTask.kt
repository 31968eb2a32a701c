/*
 * Reports mute as a volume change to 0. Exceptions are discarded, and null media events skip it.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

/** Fires media event volumeChange(0). */
internal class MrecVideoMuteTask(private val video: CrackleRtbMrecVideo) {
    suspend fun run() {
        runCatching {
            video.mediaEvents?.volumeChange(0f)
        }
    }
}
