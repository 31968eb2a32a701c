/*
 * Reports a click user interaction on the video's media-events object, doing nothing if none
 * exists and ignoring any throw it raises.
 */
package ads.rtb.tasks

import com.iab.omid.library.crackletech.adsession.media.InteractionType
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

class MrecClickJob(private val video: CrackleRtbMrecVideo) {
    fun run() {
        runCatching {
            video.mediaEvents?.adUserInteraction(InteractionType.CLICK)
        }
    }
}
