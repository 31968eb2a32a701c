/*
 * Signals an impression on the video's ad-events object when present, swallowing any thrown error.
 */
package app.vast

import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

internal class ImpressionJob(private val video: ShowFullScreenVideo) {
    suspend fun run() {
        try {
            video.adEvents?.impressionOccurred()
        } catch ( _: Throwable) {
            //Ignore
        }
    }
}
