/*
 * Ends the video's measurement session, drops the reference to it and schedules destruction,
 * swallowing any throw so teardown never propagates an error to the caller.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

class MrecVideoFinishJob(private val video: CrackleRtbMrecVideo) {
    fun run() {
        runCatching {
            video.adSession?.finish()
            video.adSession = null
            video.scheduleDestroy()
        }
    }
}
