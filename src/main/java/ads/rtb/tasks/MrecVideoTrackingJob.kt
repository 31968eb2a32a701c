package ads.rtb.tasks

import kotlinx.coroutines.delay
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo
import app.vast.TrackerUrlHelper

// Fires each queued tracking event in turn, waiting between them
suspend fun CrackleRtbMrecVideo.trackEvents() {
    // Nothing here catches exceptions, so a throw ends the loop and adResponse is left set.
    for (i in trackingEvents.indices) {
        val pair = trackingEvents[i]
        val eventName = pair.second

        when (eventName) {
            "impressions" -> {
                adResponse?.let { TrackerUrlHelper.trackImpressions(it.impressions) }
            }

            "creativeView" -> {
                adResponse?.creative?.trackingUrls?.let { events ->
                    val urlList = events.filter { it.key == "creativeView" }.flatMap { it.value }
                    TrackerUrlHelper.trackUrls(urlList)
                }

                // creativeView fires from the creative and from the first end card.
                endCards?.getOrNull(0)?.trackingUrls?.let { events ->
                    val urlList = events.filter { it.key == "creativeView" }.flatMap { it.value }
                    TrackerUrlHelper.trackUrls(urlList)
                }
            }

            "click" -> {
                adResponse?.let { TrackerUrlHelper.trackUrl(it.clickTracking) }
            }

            "clickIcon" -> {
                privacyIcons?.getOrNull(0)?.let { TrackerUrlHelper.trackUrl(it.clickTracking) }
            }

            "clickEndCard" -> {
                endCards?.getOrNull(0)?.let { TrackerUrlHelper.trackUrl(it.clickTracking) }
            }

            else -> {
                adResponse?.creative?.trackingUrls?.let { events ->
                    val urlList = events.filter { it.key == eventName }.flatMap { it.value }

                    TrackerUrlHelper.trackUrls(urlList)
                }
            }

        }
        
        // Same wait as the interstitial job: entry 3's time minus this entry's, floored at zero;
        // e.g. 9000 - 2000 waits 7000 ms. With fewer than four entries (a video destroyed before
        // its page loaded) there is no wait.
        var duration = (trackingEvents.getOrNull(3)?.first ?: pair.first) - pair.first
        if (duration < 0) {
            duration = 0L
        }
        delay(duration)
    }
    adResponse = null
}
