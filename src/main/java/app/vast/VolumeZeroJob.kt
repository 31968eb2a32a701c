/*
 * Reports a volume change to zero to the video's media-events object when present, swallowing any
 * thrown error.
 */
package app.vast

import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

internal class VolumeZeroJob(
    private val video: ShowFullScreenVideo
) {
    suspend fun run() {
        try {
            video.mediaEvents?.volumeChange(0.0f)
        } catch ( _: Throwable) {
            // Ignore
        }
    }
}
