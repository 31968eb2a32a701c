/*
 * Reports the first-quartile milestone to the video's media-events object when present, swallowing
 * any thrown error.
 */
package app.vast

import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

internal class FirstQuartileJob(
    private val video: ShowFullScreenVideo
) {
    suspend fun run() {
        try {
            video.mediaEvents?.firstQuartile()
        } catch ( _: Throwable) {
            // Ignore
        }
    }
}
