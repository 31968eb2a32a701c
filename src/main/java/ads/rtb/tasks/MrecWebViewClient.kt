/*
 * WebView client for an MREC video ad whose page-load and link handling split on the video's
 * isFinished flag. While the video is unfinished, a page load marks it started, starts impression
 * tracking, a DelayedCheck with MrecReadyCallback, and the measurement session. Once it is
 * finished, a load marks the end card's MRAID ready, fires creativeView trackers and signals the
 * MRAID bridge. Link clicks are intercepted only after the video finishes, and errors in a page
 * load reach the listener only before it finishes.
 */
package ads.rtb.tasks

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mraid.AdState as BannerAdState
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo
import app.vast.TrackerUrlHelper
import app.ads2.ImpressionTracker
import app.visibility.DelayedCheck

class MrecWebViewClient(private val video: CrackleRtbMrecVideo) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        try {
            if (!video.isFinished.get()) {
                video.started.set(true)
                // view!! throws when no WebView is passed, and the catch turns that into
                // onAdFailedToDisplay; no tracker is created when eventTrackers is null.
                video.timerTask = video.eventTrackers?.let { ImpressionTracker(view!!, it) }
                // Posting checkRunnable on the tracker's own handler starts its checks.
                video.timerTask?.let { it.handler.post(it.checkRunnable) }
                DelayedCheck(video.webView!!, MrecReadyCallback(video), 2000L).start()
                CoroutineScope(Dispatchers.Main).launch {
                    startOmidSession(video)
                }
            } else {
                video.mraidReady.set(true)
                video.adResponse?.creative?.trackingEvents
                    ?.filter { it.key == "creativeView" }
                    ?.run {
                        // Each matching entry's value is a collection of URLs; they are flattened
                        // into one list and fired in a single call.
                        val firedList = mutableListOf<String>()
                        forEach { firedList.addAll(it.value) }
                        TrackerUrlHelper.fireTrackingUrls(firedList)
                    }
                // The first end card's creativeView trackers fire the same way; other end cards
                // are ignored.
                video.endCards?.getOrNull(0)?.trackingEvents
                    ?.filter { it.key == "creativeView" }
                    ?.run {
                        val firedList = mutableListOf<String>()
                        forEach { firedList.addAll(it.value) }
                        TrackerUrlHelper.fireTrackingUrls(firedList)
                    }
                synchronized(video) { video.trackingEvents.add(Pair(System.currentTimeMillis(), "creativeView")) }
                // The state is set before the bridge messages because the state-change event
                // embeds its current value.
                video.bannerAdState = BannerAdState.DEFAULT
                video.mraidBridge?.send("fireMraidReadyEvent")
                video.mraidBridge?.send("fireMraidStateChangeEvent?newAdState=${video.bannerAdState}")
            }
        } catch (e: Throwable) {
            if (!video.isFinished.get()) {
                // Sends the message and the newline-joined stack trace to the listener; once the
                // video is finished, errors are dropped without notice.
                video.listener?.onAdFailedToDisplay((e.message + "\n" + e.stackTrace.joinToString("\n")))
            }
        } finally {
            // Placed in finally so the superclass runs on both success and failure.
            super.onPageFinished(view, url)
        }
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // Returning true tells the WebView the renderer crash was handled so the app process is
        // not killed; the dead view is destroyed first.
        view?.destroy()
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (!url.isNullOrEmpty() && video.isFinished.get()) {
            video.openInBrowser(url)
            video.mraidBridge?.send("open")
            // End-card click trackers, the clickEndCard event and the click report fire only once
            // MRAID is ready; before that the URL still opens and the bridge still gets open, but
            // nothing is recorded.
            if (video.mraidReady.get()) {
                video.endCards?.getOrNull(0)?.let { TrackerUrlHelper.fireUrls(it.clickTrackers) }
                synchronized(video) { video.trackingEvents.add(Pair(System.currentTimeMillis(), "clickEndCard")) }
                CoroutineScope(Dispatchers.Main).launch {
                    MrecClickReporter(video).report()
                }
            }
            // Returning true stops the WebView from loading the URL itself.
            return true
        }
        // For an empty URL or an unfinished video, default WebView handling applies.
        return super.shouldOverrideUrlLoading(view, url)
    }
}
