package mraid

import android.webkit.WebView

/**
 * Sends MRAID commands (`fireMraidReadyEvent`, `fireMraidStateChangeEvent?newAdState=DEFAULT`,
 * `open`) to the page's `mraid.js`, which handles them in `mraid.fire(command)`.
 */
class MraidBridge(private val webView: WebView) {

    fun fire(command: String) {
        webView.post {
            webView.evaluateJavascript("window.mraid && mraid.fire(${org.json.JSONObject.quote(command)});", null)
        }
    }

    fun fireEvent(command: String) = fire(command)
    fun send(command: String) = fire(command)
    fun sendCommand(command: String) = fire(command)
}
