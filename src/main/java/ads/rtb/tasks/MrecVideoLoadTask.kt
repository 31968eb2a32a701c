/*
 * Parses VAST markup for an MREC video and stores the result on the video. The ad counts as usable
 * when it has a linear creative with media files. The task then either shows the video at once or
 * reports success and ranks media files, icons and companions. Failure is reported when there are
 * no usable media files or on any exception.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo
import app.vast.TrackerUrlHelper
import app.vast.VastParser
import app.vast.VastConstants as VastTypeOrder
import ads.rtb.tasks.ComponentOrderComparator as IconPriority
import ads.rtb.tasks.CreativeOrderComparator as CompanionPriority
import ads.rtb.tasks.PriorityLookup as MediaFilePriority
import ads.rtb.tasks.TrackerValueSelector as MediaFileTieBreaker

internal class MrecVideoLoadTask(
    private val video: CrackleRtbMrecVideo,
    private val vastXml: String,
    private val showOnLoad: Boolean
) {
    suspend fun run() {
        try {
            val parser = VastParser(vastXml, 5)
            val result = parser.fetchWrapper()
            video.adResponse = result
            // useFixedSize holds showOnLoad, and the branch below reads it back.
            video.useFixedSize.set(showOnLoad)
            val data = video.adResponse
            // A null mediaFiles list passes this check because isEmpty() != true, so only a
            // non-null empty list fails.
            if (data?.linear != null && data?.linear?.mediaFiles?.isEmpty() != true) {
                // When showOnLoad is false, the video is shown at once and the task returns with
                // no success callback and no sorting.
                if (!video.useFixedSize.get()) {
                    video.show()
                    return
                }
                video.listener?.onAdLoadSucceeded()
                val mediaFiles = video.adResponse?.linear?.mediaFiles
                // Each type is ranked by its position in the preferred order list
                var priorities = VastTypeOrder.mediaFileTypes.withIndex().associate { it.value to it.index }
                // compareBy applies the two selectors in order, so the second only breaks ties
                // left by the first.
                val sortedMediaFiles = mediaFiles?.sortedWith(
                    compareBy(MediaFilePriority(priorities), MediaFileTieBreaker)
                )
                sortedMediaFiles?.first()
                // priorities is reused here, so icons and companions are ranked against
                // resourceTypes instead.
                priorities = VastTypeOrder.resourceTypes.withIndex().associate { it.value to it.index }
                video.privacyIcons = video.adResponse?.icons?.sortedWith(IconPriority(priorities))?.toMutableList()
                video.endCards =
                    video.adResponse?.companions?.sortedWith(CompanionPriority(priorities))?.toMutableList()
                if (VastTypeOrder.resourceTypes.contains(video.privacyIcons?.getOrNull(0)?.type)) {
                    if (video.privacyIcons?.getOrNull(0)?.resourceUrl != null) {
                        if (video.privacyIcons?.getOrNull(0)?.resourceUrl != "") {
                            video.privacyIcons?.getOrNull(0)!!.resourceUrl!!
                        }
                    }
                }
                if (video.endCards?.getOrNull(0)?.resource != null) {
                    video.endCards?.getOrNull(0)!!.resource!!
                }
                return
            }
            video.listener?.onAdLoadFailed()
            // Error URLs are fired with 401 only on the no-media path, not when an exception is
            // caught.
            video.adResponse?.errorUrls?.let { TrackerUrlHelper.fire(it, 401) }
        } catch (e: Throwable) {
            video.listener?.onAdLoadFailed()
        }
    }
}
