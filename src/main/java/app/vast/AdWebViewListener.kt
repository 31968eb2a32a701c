package app.vast

import android.webkit.WebView
import app.visibility.DelayedCheck
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/** After the video's delayed check: an ad on screen counts as viewable (recorded for the replay). */
internal class AdWebViewListener(private val video: ShowFullScreenVideo) : DelayedCheck.Listener {
    override fun onChecked(webView: WebView, visible: Boolean) {
        if (!visible) return
        video.trackingEvents.add(Pair(System.currentTimeMillis(), "viewability"))
        ShowFullScreenVideo.adListener?.onAdViewabilityGenerated()
    }
}
