package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

/**
 * Sends nothing when mediaEvents is null; any thrown error is swallowed.
 */
internal fun fireResume(video: CrackleRtbMrecVideo) {
    try {
        video.mediaEvents?.resume()
    } catch (_: Throwable) { }
}
