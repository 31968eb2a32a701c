/*
 * Reports a user click through the video's media events. Null media events skip the call, and
 * runCatching discards any exception.
 */
package ads.rtb.tasks

import com.iab.omid.library.crackletech.adsession.media.InteractionType
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

/** Fires VAST media event `adUserInteraction(CLICK)`. */
internal class MrecVideoClickTask(private val video: CrackleRtbMrecVideo) {
    suspend fun run() {
        runCatching {
            video.mediaEvents?.adUserInteraction(InteractionType.CLICK)
        }
    }
}
