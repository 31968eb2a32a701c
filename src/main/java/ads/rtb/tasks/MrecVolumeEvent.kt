package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

/**
 * Always reports volume 1f; errors and a null mediaEvents send nothing.
 */
internal fun fireVolumeChange(video: CrackleRtbMrecVideo) {
    try {
        video.mediaEvents?.volumeChange(1f)
    } catch (_: Throwable) { }
}
