package ads.rtb.tasks

import com.iab.omid.library.crackletech.adsession.media.InteractionType
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

/**
 * Sends nothing when mediaEvents is null; any thrown error is swallowed.
 */
internal fun fireClick(video: CrackleRtbMrecVideo) {
    try {
        video.mediaEvents?.adUserInteraction(InteractionType.CLICK)
    } catch (_: Throwable) { }
}
