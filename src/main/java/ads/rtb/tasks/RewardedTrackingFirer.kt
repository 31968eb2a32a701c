package ads.rtb.tasks

import app.vast.TrackerUrlHelper
import kotlinx.coroutines.delay
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import network.ErrorLogger

/**
 * Fires each queued event in queue order, then clears vastData so a later run fires no VAST
 * trackers.
 */
suspend fun CrackleRtbRewardedAd.fireTrackingEvents() {
    for (index in bidQueue.indices) {
        // A failure in one event, including its wait, is swallowed and the loop moves on to the
        // next entry.
        try {
            val (timestamp, eventName) = bidQueue[index]

            when (eventName) {
                "impressions" -> {
                    vastData?.let { data ->
                        TrackerUrlHelper.fireImpressionTrackers(data.impressions)
                    }
                    ErrorLogger.logTrackerUrl(bidResponse?.impressionTracker)
                }

                "click" -> {
                    vastData?.let { data ->
                        TrackerUrlHelper.fireClickTrackers(data.clickTrackers)
                    }
                }

                "clickIcon" -> {
                    vastAds?.getOrNull(0)?.let { ad ->
                        TrackerUrlHelper.fireClickTrackers(ad.clickTrackers)
                    }
                }

                "clickEndCard" -> {
                    vastCreatives?.getOrNull(0)?.let { ad ->
                        TrackerUrlHelper.fireClickTrackers(ad.clickTrackers)
                    }
                    ErrorLogger.logTrackerUrl(bidResponse?.clickTracker)
                }

                "viewability" -> {
                    ErrorLogger.logTrackerUrl(bidResponse?.viewabilityUrl)
                }

                "creativeView" -> {
                    // creativeView fires from the main creative and again from the first entry of
                    // vastCreatives.
                    vastData?.creative?.trackingEvents?.let { events ->
                        TrackerUrlHelper.fireTrackers(
                            collectTrackingUrls(events, "creativeView")
                        )
                    }

                    vastCreatives?.getOrNull(0)?.trackingEvents?.let { events ->
                        TrackerUrlHelper.fireTrackers(
                            collectTrackingUrls(events, "creativeView")
                        )
                    }
                }

                else -> {
                    // Other names are looked up directly as tracking-event keys, then quartile
                    // names also fire their bid-level tracker.
                    vastData?.creative?.trackingEvents?.let { events ->
                        TrackerUrlHelper.fireTrackers(
                            collectTrackingUrls(events, eventName ?: "")
                        )
                    }

                    when (eventName) {
                        "firstQuartile" -> {
                            ErrorLogger.logTrackerUrl(bidResponse?.firstQuarterTracker)
                        }
                        "midpoint" -> {
                            ErrorLogger.logTrackerUrl(bidResponse?.secondQuarterTracker)
                        }
                        "thirdQuartile" -> {
                            ErrorLogger.logTrackerUrl(bidResponse?.thirdQuarterTracker)
                        }
                        "complete" -> {
                            ErrorLogger.logTrackerUrl(bidResponse?.fourthQuarterTracker)
                            // Completion also fires the reward URL.
                            ErrorLogger.logTrackerUrl(bidResponse?.rewardedUrl)
                        }
                    }
                }
            }

            // Waits for the gap between this event's time and the fourth queued event's time
            var elapsedTime = bidQueue[3].first - timestamp
            // Entries at or after the fourth entry's time get no wait; fewer than four entries
            // makes the lookup throw and skips the wait.
            if (elapsedTime < 0) elapsedTime = 0
            delay(elapsedTime)
        }catch (e:Throwable){

        }
    }
    vastData = null
}

private fun collectTrackingUrls(
    events: Map<String, List<String>>,
    eventKey: String
): List<String> {
    // Example: {"start": [a, b], "creativeView": [c]} with key "creativeView" gives [c].
    return events
        .filter { it.key == eventKey }
        .flatMap { it.value }
}
