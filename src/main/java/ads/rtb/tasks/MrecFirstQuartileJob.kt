/*
 * Reports the first-quartile media event for the video, doing nothing if no media-events object
 * exists and ignoring any throw.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

class MrecFirstQuartileJob(private val video: CrackleRtbMrecVideo) {
    fun run() {
        runCatching {
            video.mediaEvents?.firstQuartile()
        }
    }
}
