/*
 * Holds the WebView, its event trackers, a main-thread Handler, a 200 ms delay and three retry
 * settings for the ViewabilityChecker built from this instance.
 */
package app.ads2

import android.os.Handler
import android.os.Looper
import android.webkit.WebView

/** WebView 가시성 검사에 쓰이는 상태와 설정을 보관한다. */
class ImpressionTracker(
    val webView: WebView,
    val eventTrackers: Map<*, *>
) {
    val trackedViews = LinkedHashSet<Any>()
    val handler = Handler(Looper.getMainLooper())
    val delayMillis = 200L

    val retryConfigs = listOf(
        RetryConfig(2, 50, 1000L),
        RetryConfig(3, 100, 1000L),
        RetryConfig(4, 50, 2000L)
    )

    val viewabilityChecker = ViewabilityChecker(this)
    /**
     * Both getters return the same checker object, so posting either schedules the same task.
     */
    val checkRunnable: Runnable get() = viewabilityChecker
    val runnable: Runnable get() = viewabilityChecker
}
