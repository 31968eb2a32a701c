package tech.jalvalor.cracklertbsdk.core.domain.banner.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import app.visibility.DelayedCheck
import callbacks.AdCallback
import mraid.AdState
import mraid.MraidBridge

/**
 * The HTML/MRAID banner of a `CrackleRtbBannerView`: shows the bid's markup and tells [listener]
 * when the page has rendered (once), when it was on screen a second later, and when a link was
 * tapped (the link opens in the browser instead).
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class BannerWebView(context: Context) : WebView(context) {
    var listener: AdCallback? = null
    private val bridge = MraidBridge(this)
    private var rendered = false

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        setBackgroundColor(Color.TRANSPARENT)
        webViewClient = BannerClient()
    }

    /** Loads [adData] (the bid's markup) into a page with `mraid.js`. */
    fun setAdData(adData: String) {
        val page = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<script src=\"file:///android_asset/mraid.js\"></script>" +
            "<style>html, body { margin: 0; padding: 0; overflow: hidden; }</style></head><body>$adData</body></html>"
        loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null)
    }

    private inner class BannerClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (rendered) return
            rendered = true
            listener?.onAdDisplayed()
            DelayedCheck(this@BannerWebView, { _, visible ->
                if (visible) listener?.onAdViewabilityGenerated()
            }, 1000L).start()
            bridge.fire("fireMraidReadyEvent")
            bridge.fire("fireMraidStateChangeEvent?newAdState=${AdState.DEFAULT}")
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url.isNullOrEmpty()) return false
            runCatching {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            bridge.fire("open")
            listener?.onAdClicked()
            return true
        }

        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            listener?.onDisplayFailed(900, "render process gone")
            view?.destroy()
            return true
        }
    }
}
