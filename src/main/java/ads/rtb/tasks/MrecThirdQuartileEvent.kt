package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

/**
 * Sends nothing when mediaEvents is null; any thrown error is swallowed.
 */
internal fun fireThirdQuartile(video: CrackleRtbMrecVideo) {
    try {
        video.mediaEvents?.thirdQuartile()
    } catch (_: Throwable) { }
}
