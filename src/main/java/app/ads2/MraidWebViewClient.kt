/*
 * Handles a full-screen HTML ad's WebView events. When the page finishes, it marks pageFinished,
 * opens an OMID session, reports display, starts a delayed check and fires MRAID ready and state
 * events; a failure there reports error 900 and finishes the activity. Links open through an
 * ACTION_VIEW intent, not in the WebView. State is shared through the activity's fields and
 * ShowFullScreenStatic's static callback.
 */
package app.ads2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import com.safedk.android.utils.Logger
import tech.jalvalor.cracklertbsdk.ShowFullScreenStatic
import app.visibility.DelayedCheck

class MraidWebViewClient(val activity: ShowFullScreenStatic) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String) {
        try {
            // WebView 로딩 완료 플래그
            activity.pageFinished.set(true)

            // OMID 세션 생성
            if (Omid.isActive()) {
                // If createPartner returns null, no session is made, but the display callback and
                // MRAID events still follow.
                Partner.createPartner("crackletech", "1.5.2")?.let { partner ->
                    val config = AdSessionConfiguration.createAdSessionConfiguration(
                        CreativeType.NATIVE_DISPLAY,
                        ImpressionType.BEGIN_TO_RENDER,
                        Owner.NATIVE,
                        Owner.NONE,
                        false
                    )
                    val context = AdSessionContext.createHtmlAdSessionContext(
                        partner, activity.webView, "", null)
                    // A session from an earlier page load is finished before the new one is
                    // stored, so only one is held.
                    if (activity.adSession != null) {
                        activity.adSession?.finish()
                        activity.adSession = null
                    }
                    activity.adSession = AdSession.createAdSession(config, context)
                    activity.adSession?.registerAdView(activity.webView)
                    activity.adSession?.start()
                    // With the BEGIN_TO_RENDER type, loaded and the impression are sent right
                    // after start; if createAdEvents returns null, adEvents is null and no events
                    // go out.
                    activity.adEvents = AdEvents.createAdEvents(activity.adSession)?.also { events ->
                        events.loaded()
                        events.impressionOccurred()
                    }
                }
            }

            val cb = ShowFullScreenStatic.callback
            if (cb != null) {
                cb.onAdDisplayed()
            }

            // A null webView throws here and takes the catch path, after any onAdDisplayed call
            // has already fired.
            val mWebView = activity.webView!!
            DelayedCheck(mWebView, WebViewCheckListener(), 1000L).start()

            // MRAID ready/stateChange 이벤트 발행
            activity.mraidBridge?.fire("fireMraidReadyEvent")
            activity.mraidBridge?.fire("fireMraidStateChangeEvent?newAdState=" + activity.adState)
        } catch (ex: Throwable) {
            // Reports error 900 with the message and stack frames; the finally and return make
            // super run once on this path as well.
            try {
                val stackTraceStr = ex.stackTrace.joinToString("\n")
                ShowFullScreenStatic.callback?.let { it.onError(900, ex.message + "\n" + stackTraceStr) }
                activity.finish()
            } finally {
                super.onPageFinished(view, url)
            }
            return
        }
        super.onPageFinished(view, url)
    }

    /**
     * Returning true tells the WebView that the renderer loss was handled, so the app isn't
     * killed; the dead view is destroyed and the ad closed.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        view?.destroy()
        activity.finish()
        return true
    }

    /**
     * Always returns true, so the WebView never loads a link itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        val why = url
        val uri = Uri.parse(why)
        if (uri != null) {
            val iViewData = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(why) }
            try {
                // The open event and onAdClicked fire only when an activity starts; with no
                // handler, the click is only logged.
                startActivityWithLog(activity, iViewData)
                activity.mraidBridge?.fire("open")
                ShowFullScreenStatic.callback?.let { it.onAdClicked() }
            } catch (ex: ActivityNotFoundException) {
                Logger.d("No activity found to handle the ad link")
            }
        }
        super.shouldOverrideUrlLoading(view, url)
        return true
    }

    companion object {
        // 호출을 로그로 남긴 뒤 Activity를 시작한다.
        @JvmStatic
        fun startActivityWithLog(context: Context, intent: Intent?) {
            // The log is written even when intent is null and nothing starts.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
