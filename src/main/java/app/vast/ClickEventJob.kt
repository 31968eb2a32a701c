/*
 * Reports a user click to the video's media-events object when one exists, swallowing any thrown
 * error so it does not reach the caller.
 */
package app.vast

import com.iab.omid.library.crackletech.adsession.media.InteractionType
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

internal class ClickEventJob(
    private val video: ShowFullScreenVideo
) {
    suspend fun run() {
        try {
            video.mediaEvents?.adUserInteraction(InteractionType.CLICK)
        } catch ( _: Throwable) {
            // Ignore
        }
    }
}
