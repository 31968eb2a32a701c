/*
 * Marks the video's media events complete, if present, ignoring any failure.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

class MrecCompletionReporter(private val video: CrackleRtbMrecVideo) {
    fun report() {
        runCatching { video.mediaEvents?.complete() }
    }
}
