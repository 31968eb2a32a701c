package app.ads2

import android.graphics.Rect
import android.os.SystemClock
import app.vast.TrackerUrlHelper

/** One rule of an [ImpressionTracker]: [percent] % of the view on screen for [durationMillis] fires the trackers of [eventType]. */
class RetryConfig(val eventType: Int, val percent: Int, val durationMillis: Long)

/**
 * The check loop of an [ImpressionTracker]: every [ImpressionTracker.delayMillis] it measures how
 * much of the web view is on screen; a rule met for its whole duration fires, once, the URLs that
 * [ImpressionTracker.eventTrackers] holds for its event type. It stops when every rule has fired.
 */
class ViewabilityChecker(private val tracker: ImpressionTracker) : Runnable {
    private val visibleSince = HashMap<RetryConfig, Long>()

    override fun run() {
        val view = tracker.webView
        val rect = Rect()
        val area = view.width.toLong() * view.height
        val shown = if (area > 0 && view.isShown && view.getGlobalVisibleRect(rect)) {
            rect.width().toLong() * rect.height() * 100 / area
        } else 0L
        val now = SystemClock.uptimeMillis()
        for (config in tracker.retryConfigs) {
            if (config in tracker.trackedViews) continue
            if (shown < config.percent) {
                visibleSince.remove(config)
                continue
            }
            if (now - visibleSince.getOrPut(config) { now } >= config.durationMillis) {
                tracker.trackedViews.add(config)
                val urls = (tracker.eventTrackers[config.eventType] as? Map<*, *>)?.values
                    ?.flatMap { it as? List<*> ?: emptyList<Any>() }?.map { it.toString() }
                TrackerUrlHelper.fireTrackingUrls(urls.orEmpty())
            }
        }
        if (tracker.trackedViews.size < tracker.retryConfigs.size) {
            tracker.handler.postDelayed(this, tracker.delayMillis)
        }
    }
}
