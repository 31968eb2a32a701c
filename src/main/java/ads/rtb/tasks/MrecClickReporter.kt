/*
 * Reports a click to the video's media events, skipping when absent and swallowing failures.
 */
package ads.rtb.tasks

import com.iab.omid.library.crackletech.adsession.media.InteractionType
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

class MrecClickReporter(private val video: CrackleRtbMrecVideo) {
    fun report() {
        runCatching { video.mediaEvents?.adUserInteraction(InteractionType.CLICK) }
    }
}
