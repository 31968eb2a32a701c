package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

/** Fires VAST media event `start` with the given duration. */
internal class MrecVideoStartTask(
    private val video: CrackleRtbMrecVideo,
    private val duration: Double
) {
    suspend fun run() {
        runCatching {
            // Duration is narrowed to Float, and OMID's player-volume argument is passed as 0.
            video.mediaEvents?.start(duration.toFloat(), 0f)
        }
    }
}
