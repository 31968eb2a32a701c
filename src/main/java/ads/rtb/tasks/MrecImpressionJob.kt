/*
 * Records an impression on the video's ad-events object, doing nothing if none exists and ignoring
 * any throw.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

class MrecImpressionJob(private val video: CrackleRtbMrecVideo) {
    fun run() {
        runCatching {
            video.adEvents?.impressionOccurred()
        }
    }
}
