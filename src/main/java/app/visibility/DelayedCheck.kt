package app.visibility

import android.os.Handler
import android.os.Looper
import android.webkit.WebView

/**
 * Looks at [webView] once, [delayMillis] after [start], on the main thread, and tells [listener]
 * whether it was on screen (attached to a window, it and its parents visible).
 */
class DelayedCheck(
    private val webView: WebView,
    private val listener: Listener,
    private val delayMillis: Long,
) {
    /** Told the outcome of a [DelayedCheck]. */
    fun interface Listener {
        fun onChecked(webView: WebView, visible: Boolean)
    }

    fun start() {
        Handler(Looper.getMainLooper()).postDelayed({
            val visible = webView.isAttachedToWindow && webView.isShown
            listener.onChecked(webView, visible)
        }, delayMillis)
    }
}
