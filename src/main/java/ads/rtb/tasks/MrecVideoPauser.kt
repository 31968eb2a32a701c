/*
 * Pauses the video's media events, ignoring a failure or missing media events.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

class MrecVideoPauser(private val rewardedAd: CrackleRtbMrecVideo) {
    suspend fun pause() {
        runCatching {
            rewardedAd.mediaEvents?.pause()
        }
    }
}
