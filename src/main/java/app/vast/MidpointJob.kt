/*
 * Reports the midpoint milestone to the video's media-events object when present, swallowing any
 * thrown error.
 */
package app.vast

import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

internal class MidpointJob(
    private val video: ShowFullScreenVideo
) {
    suspend fun run() {
        try {
            video.mediaEvents?.midpoint()
        } catch ( _: Throwable) {
            // Ignore
        }
    }
}
