package ads.rtb.tasks

import android.webkit.WebView
import app.visibility.DelayedCheck
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

/** After the MREC video's delayed check: a video on screen counts as viewable. */
class MrecReadyCallback(private val video: CrackleRtbMrecVideo) : DelayedCheck.Listener {
    override fun onChecked(webView: WebView, visible: Boolean) {
        if (visible) video.listener?.onAdViewabilityGenerated()
    }
}
