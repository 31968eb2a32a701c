package rtb

import java.net.URI
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import queue.AdQueueEntry

/**
 * Process-wide RTB state: the host's package and publisher id sent with each bid request, the
 * click and impression counters, and the queue of late-parsed bids that the next interstitial or
 * rewarded load takes (oldest first).
 */
object RtbAdStatistics {
    @JvmField
    val packageName = AtomicReference("")

    @JvmField
    val pubId = AtomicReference("")

    @JvmField
    val queue: MutableList<AdQueueEntry> = Collections.synchronizedList(mutableListOf())
    val pendingBids get() = queue
    val pendingAds get() = queue

    @JvmField
    val clickCount = AtomicInteger(0)

    @JvmField
    val impressionCount = AtomicInteger(0)
    val interstitialClicks get() = clickCount
    val rewardedClicks get() = clickCount
    val interstitialImpressions get() = impressionCount
    val rewardedImpressions get() = impressionCount

    /**
     * The ad's id for error reports: the `id` query parameter of its impression tracker, or the
     * whole tracker when it has none (empty for none).
     */
    fun extractId(impressionTracker: String?): String {
        val tracker = impressionTracker ?: return ""
        val query = runCatching { URI(tracker.replace("\$TS", "0")).rawQuery }.getOrNull() ?: return tracker
        return query.split('&').firstOrNull { it.startsWith("id=") }?.substringAfter('=') ?: tracker
    }

    fun buildUrl(impressionTracker: String?) = extractId(impressionTracker)
    fun buildTracker(impressionTracker: String?) = extractId(impressionTracker)
    fun formatTrackingUrl(impressionTracker: String?) = extractId(impressionTracker)
    fun parse(impressionTracker: String?) = extractId(impressionTracker)
}
