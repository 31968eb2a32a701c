/*
 * Full-screen activity that shows a static ad by filling an HTML asset template with markup from
 * the intent and loading it into a WebView with an MRAID bridge. onCreate posts a three-second
 * check that reports error 901 and closes the activity unless rendered is true by then; rendered
 * is not set anywhere in this class. Errors go to the shared errorListener in the companion.
 * Pause, resume and focus changes keep the paused flag and the page's countdownPaused variable in
 * step. onDestroy cancels the check, finishes the ad session and tears down the WebView.
 */
package tech.jalvalor.cracklertbsdk

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.ads2.AdSessionFinisher
import app.ads2.CloseButtonBinder
import app.vast.AdWebChromeClient as MraidChromeClient
import app.ads2.MraidWebViewClient
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import mraid.AdState as LoadState
import mraid.MraidBridge
import callbacks.AdCallback

class ShowFullScreenStatic : AppCompatActivity() {
    /**
     * Set in onCreate from the layout and null until then, so every use goes through a safe call.
     */
    var webView: WebView? = null

    var adSession: AdSession? = null
    var adEvents: AdEvents? = null

    /**
     * MRAID bridge around webView, built in onCreate once the view is found.
     */
    var webViewWrapper: MraidBridge? = null
    /**
     * Lets onWindowFocusChanged skip a pause or resume that the lifecycle callbacks already sent
     * to the page.
     */
    val paused = AtomicBoolean(false)
    /**
     * Main-looper handler for the render check; onDestroy clears it.
     */
    private val renderTimeoutHandler = Handler(Looper.getMainLooper())

    /**
     * Read from the ad_markup extra and substituted for the template's image placeholder.
     */
    var adMarkup = ""
    /**
     * Starts false; the render check closes the activity if it is still false after three seconds.
     */
    val rendered = AtomicBoolean(false)
    /**
     * A val, so it stays LOADING for the life of the activity.
     */
    val loadState = LoadState.LOADING
    val pageFinished get() = rendered
    val adState get() = loadState
    val mraidBridge get() = webViewWrapper

    /**
     * Exposed to page script as android.enableCloseActivity; calls from script do not arrive on
     * the main thread, so the close button is bound inside a Main coroutine.
     */
    @JavascriptInterface
    fun enableCloseActivity() {
        val btnClose = findViewById<ImageView>(R.id.btnClose)
        CoroutineScope(Dispatchers.Main).launch {
            CloseButtonBinder(requireNotNull(btnClose), this@ShowFullScreenStatic)()
        }
    }

    /**
     * Hides the system bars, through WindowInsetsController with swipe-to-reveal bars on API 30
     * and up, and through the deprecated sticky immersive flags below that; failures are ignored.
     */
    fun enterImmersiveMode() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.let { controller ->
                    controller.hide(WindowInsets.Type.systemBars())
                    controller.systemBarsBehavior =
                        android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                        or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        } catch (ignored: Throwable) {
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadAdMarkup() {
        try {
            webView?.apply {
                settings.apply {
                    mediaPlaybackRequiresUserGesture = false
                    loadsImagesAutomatically = true
                }
                // Registered before the page loads, since a WebView picks up JavaScript interfaces
                // when a page loads.
                addJavascriptInterface(this@ShowFullScreenStatic, "android")
                setLayerType(View.LAYER_TYPE_HARDWARE, null)
                settings.cacheMode = WebSettings.LOAD_DEFAULT
                settings.javaScriptEnabled = true
                settings.setSupportZoom(false)
                settings.builtInZoomControls = false
                settings.displayZoomControls = false
                settings.domStorageEnabled = true
                settings.setSupportMultipleWindows(false)
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                settings.allowFileAccess = false
                settings.allowContentAccess = false
                @Suppress("DEPRECATION")
                settings.allowFileAccessFromFileURLs = false
                @Suppress("DEPRECATION")
                settings.allowUniversalAccessFromFileURLs = false
                setBackgroundColor(android.graphics.Color.BLACK)
                webChromeClient = MraidChromeClient()
                webViewClient = MraidWebViewClient(this@ShowFullScreenStatic)
            }

            loadHtmlIntoWebView()
        } catch (t: Throwable) {
            val stack = t.stackTrace.joinToString("\n")
            errorListener?.onError(1003, t.message + "\n" + stack)
            finish()
        }
    }

    /**
     * Reads video_ad_static.html from assets, puts adMarkup in place of every ENTER_IMG_SRC,
     * points each mraid.js reference at the asset copy, and loads the result with the asset folder
     * as base URL, so relative paths resolve there; for example, markup ad.png replaces the
     * placeholder with ad.png.
     */
    private fun loadHtmlIntoWebView() {
        var baseHtml = assets.open("video_ad_static.html").bufferedReader().use { it.readText() }
        baseHtml = baseHtml.replace("ENTER_IMG_SRC", adMarkup)
        baseHtml = baseHtml.replace("mraid.js", "file:///android_asset/mraid.js")
        webView?.loadDataWithBaseURL(
            "file:///android_asset/",
            baseHtml,
            "text/html",
            "UTF-8",
            null
        )
    }

    /**
     * Back presses are ignored, so the ad closes only through the close button, the render check
     * or an error path.
     */
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // Close the ad if it has not rendered within three seconds
            renderTimeoutHandler.postDelayed({
                checkRenderTimeout(this@ShowFullScreenStatic)
            }, 3000)
            // A missing extra gives empty markup, and the template still loads.
            adMarkup = intent.getStringExtra("ad_markup") ?: ""
            requestedOrientation =
                when (intent.getIntExtra("ORIENTATION", 0)) {
                    1 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            setContentView(R.layout.activity_ad)
            enterImmersiveMode()
            webView = findViewById(R.id.webView)
            // The bridge is built only when the layout has a webView.
            webViewWrapper = webView?.let { MraidBridge(it) }

            loadAdMarkup()
        } catch (t: Throwable) {
            val stack = t.stackTrace.joinToString("\n")
            // Setup failures report 900 and close the activity.
            errorListener?.onError(900, t.message + "\n" + stack)
            finish()
        }
    }

    override fun onDestroy() {
        // Removing the callbacks first keeps checkRenderTimeout from running once the activity is
        // being destroyed.
        renderTimeoutHandler.removeCallbacksAndMessages(null)
        // Launched on Main from the main thread, so the session finishing runs after this method
        // returns.
        CoroutineScope(Dispatchers.Main).launch {
            AdSessionFinisher(this@ShowFullScreenStatic)()
        }
        try {
            (webView?.parent as? ViewGroup)?.removeView(webView)
            webView?.stopLoading()
            webView?.onPause()
            webView?.clearHistory()
            webView?.clearCache(true)
            webView?.removeAllViews()
            webView?.destroy()
            super.onDestroy()
        } catch (ignored: Throwable) {
        }
    }

    override fun onPause() {
        try {
            paused.set(true)
            // Sets the page's countdownPaused global so a script countdown stops while the
            // activity is in the background.
            webView?.evaluateJavascript("countdownPaused = true;", null)
            super.onPause()
            webView?.onPause()
        } catch (ignored: Throwable) {
        }
    }

    override fun onResume() {
        try {
            paused.set(false)
            webView?.evaluateJavascript("countdownPaused = false;", null)
            super.onResume()
            webView?.onResume()
        } catch (ignored: Throwable) {
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Losing focus pauses the page only if it is not already paused, and regaining focus
        // resumes only if it is, so repeated events do nothing.
        if (!hasFocus) {
            if (!paused.get()) {
                paused.set(true)
                webView?.evaluateJavascript("countdownPaused = true;", null)
                webView?.onPause()
            }
        } else {
            if (paused.get()) {
                paused.set(false)
                webView?.evaluateJavascript("countdownPaused = false;", null)
                webView?.onResume()
            }
        }
        // Applied again on every focus change, whether focus was lost or gained.
        enterImmersiveMode()
    }

    companion object {
        /**
         * One listener shared by every instance; it must be set before launch for codes 900, 901
         * and 1003 to reach anyone.
         */
        @JvmField
        var errorListener: AdCallback? = null
        /**
         * Another name for errorListener; reading or writing either touches the same field.
         */
        var callback: AdCallback?
            get() = errorListener
            set(value) { errorListener = value }

        /**
         * Runs three seconds after onCreate; if rendered is still false it reports 901 and
         * finishes the activity, otherwise it does nothing.
         */
        private fun checkRenderTimeout(activity: ShowFullScreenStatic) {
            if (!activity.rendered.get()) {
                errorListener?.onError(901, "SLOW_ACTIVITY_RENDER_ERR")
                activity.finish()
            }
        }
    }


}
