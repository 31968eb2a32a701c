package app.ads2

import android.webkit.WebView
import app.visibility.DelayedCheck
import tech.jalvalor.cracklertbsdk.ShowFullScreenStatic

/** After the HTML ad's delayed check: an ad on screen counts as viewable. */
class WebViewCheckListener : DelayedCheck.Listener {
    override fun onChecked(webView: WebView, visible: Boolean) {
        if (visible) ShowFullScreenStatic.callback?.onAdViewabilityGenerated()
    }
}
