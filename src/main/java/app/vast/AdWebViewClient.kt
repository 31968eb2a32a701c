/*
 * Drives a full-screen ad's WebView through two phases, chosen by video.skipped. Before skip, a
 * finished page load starts the player script and the ad session and marks playback as started.
 * After skip, the same callback switches to the dismissed state, fires creativeView trackers and
 * sends MRAID ready and state-change events through the bridge. The playbackStarted and
 * adDismissed flags written here gate later behavior: network errors are reported only before
 * playback starts, and link clicks count as end-card clicks only after dismissal. Unhandled
 * failures end the ad through video.finish().
 */
package app.vast

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.iab.omid.library.crackletech.adsession.media.InteractionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mraid.AdState
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

internal class AdWebViewClient(
    private val video: ShowFullScreenVideo,
    private val targetUrl: String,
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        try {
            if (!video.skipped.get()) {
                // A missing skip offset defaults to 5.0, so the script call becomes
                // beginVideo(5.0, true).
                val skipOffset: Number = video.vastData?.creative?.skipOffset ?: 5.0
                video.webView?.evaluateJavascript("beginVideo($skipOffset, true)", null)
                if (url == targetUrl) {
                    // Unpause the countdown once the expected page has loaded
                    video.webView?.evaluateJavascript("countdownPaused = false;", null)
                }
                // Once this is set, onReceivedError no longer reports network errors to the
                // listener or the error URLs.
                video.playbackStarted.set(true)
                // The ad session starts on the main thread in a new scope that is not tied to this
                // client.
                CoroutineScope(Dispatchers.Main).launch {
                    startAdSessionJob(video, skipOffset)
                }
            } else {
                video.adDismissed.set(true)
                // Keeps only the creativeView entry and flattens its URL lists; if the key is
                // absent, the list is empty and nothing is fired.
                video.vastData?.creative?.trackingUrls?.filterKeys { it == "creativeView" }
                    ?.values?.flatten()?.let {
                        TrackerUrlHelper.fireTrackingUrls(ArrayList(it))
                    }
                video.trackingEvents.add(Pair(System.currentTimeMillis(), "creativeView"))
                // Only the first end card, if there is one, has its creativeView trackers fired.
                video.endCards?.getOrNull(0)?.trackingUrls?.filterKeys { it == "creativeView" }
                    ?.values?.flatten()?.let {
                        TrackerUrlHelper.fireTrackingUrls(ArrayList(it))
                    }
                video.playerState = AdState.DEFAULT
                // "Fire" the mraidReady event
                video.webViewBridge?.fire("fireMraidReadyEvent")
                // "Fire" the stateChange event
                video.webViewBridge?.fire("fireMraidStateChangeEvent?newAdState=${video.playerState}")
            }
        } catch (e: Throwable) {
            // Errors after skip are not reported, but the ad is finished either way; the listener
            // gets code 900 with the message and the stack trace.
            if (!video.skipped.get()) {
                ShowFullScreenVideo.adListener?.onError(
                    900,
                    "${e.message}\n${e.stackTrace.joinToString("\n")}"
                )
            }
            video.finish()
        } finally {
            super.onPageFinished(view, url)
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        try {
            // Only host-lookup, connection and timeout failures of the main frame end the ad; other
            // errors fall through to the default handling.
            if (error != null && request?.isForMainFrame == true && (error.errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || error.errorCode == WebViewClient.ERROR_CONNECT
                        || error.errorCode == WebViewClient.ERROR_TIMEOUT)
            ) {
                if (!video.playbackStarted.get()) {
                    // Error URLs get 900 substituted, while the listener receives the WebView's
                    // own error code.
                    video.vastData?.errorUrls?.let { TrackerUrlHelper.fireErrorUrls(it, 900) }
                    ShowFullScreenVideo.adListener?.onError(error.errorCode, "Network Error")
                }
                video.finish()
            } else {
                super.onReceivedError(view, request, error)
            }
        } catch (_: Throwable) {
            //Ignore
        }
    }

    /**
     * The deprecated overload does nothing, so errors arriving here neither report nor finish the
     * ad.
     */
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        //Ignore
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // The dead view is destroyed first, and returning true tells the WebView framework the
        // loss was handled, so the app process is not killed.
        view?.destroy()
        video.finish()
        return true
    }


    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Before skip, navigation is left to the default WebView behavior; after skip, every URL
        // is intercepted and true is returned so the WebView does not load it.
        return if (video.skipped.get()) {
            if (Uri.parse(url) != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                // The link opens in an external handler through an ACTION_VIEW intent started from
                // video, and the bridge is told with an open event.
                try {
                    video.startActivity(intent)
                    video.webViewBridge?.fire("open")
                } catch (_: ActivityNotFoundException) {
                }
            }
            // Click trackers, the clickEndCard event, the listener callback and the media click
            // are sent only after onPageFinished has marked the ad dismissed.
            if (video.adDismissed.get()) {
                video.endCards?.getOrNull(0)?.let { TrackerUrlHelper.fireUrls(it.clickTrackingUrls) }
                video.trackingEvents.add(Pair(System.currentTimeMillis(), "clickEndCard"))
                ShowFullScreenVideo.adListener?.onAdClicked()
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        video.mediaEvents?.adUserInteraction(InteractionType.CLICK)
                    } catch (_: Throwable) {
                        // Ignore
                    }
                }
            }
            true
        } else {
            super.shouldOverrideUrlLoading(view, url)
        }
    }
}
