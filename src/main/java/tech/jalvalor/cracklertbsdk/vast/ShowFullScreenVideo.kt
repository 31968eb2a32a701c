/*
 * Plays a VAST video ad full screen inside a WebView and turns the page's playback callbacks into
 * tracker calls, listener calls and a timestamped event log. onCreate reads the VastData parcel,
 * picks one media file and schedules loadAdHtml, which fills a bundled HTML template and loads it;
 * the page then calls the @JavascriptInterface methods as playback goes on. Most of those fire the
 * trackers filed under their event name, append (time, name) to trackingEvents, notify the static
 * adListener and hand a follow-up job to the main thread. The atomic flags are shared between the
 * page's calls and the activity lifecycle: playbackStarted gates clicks and the render timeout,
 * completed stops later pause, resume, mute and skip trackers, and paused pairs each pause with
 * one resume. closeAd ends the ad, either through the end card or by reporting the log and
 * finishing.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.vast.*
import app.vast.VastConstants as AdTypeTables
import ads.rtb.tasks.ComponentOrderComparator as CompanionFilter
import ads.rtb.tasks.CreativeOrderComparator as AdTypeSerializer
import ads.rtb.tasks.PriorityLookup
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mraid.AdState as PlayerState
import mraid.MraidBridge
import cache.CacheChecker
import tech.jalvalor.cracklertbsdk.R
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The listener and the media overrides live in the companion object, so they are process-wide and
 * shared by every instance; set them before this activity starts, because onCreate and loadAdHtml
 * read them.
 */
@SuppressLint("SetJavaScriptEnabled")
class ShowFullScreenVideo : AppCompatActivity() {
    var webView: WebView? = null
    var vastData: VastData? = null
    /**
     * Filled by loadAdHtml and null until then, so a privacy-icon click before the page is set up
     * finds no URL and does nothing.
     */
    var privacyIcons: List<CompanionAd?>? = null
    /**
     * Also filled by loadAdHtml; when it is non-empty, closeAd takes the end-card branch instead
     * of finishing.
     */
    var endCards: List<MediaFile?>? = null
    var adSessionConfiguration: AdSessionConfiguration? = null
    var adSessionContext: AdSessionContext? = null
    var partner: Partner? = null
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null
    var mediaEvents: MediaEvents? = null
    /**
     * Created only in closeAd's end-card branch; before that, handleClickEndCard's fireEvent call
     * is skipped by the safe call.
     */
    var webViewBridge: MraidBridge? = null
    var paused = AtomicBoolean(false)
    var playbackStarted = AtomicBoolean(false)
    var completed = AtomicBoolean(false)
    var skipped = AtomicBoolean(false)
    var playerState = PlayerState.LOADING
    var adDismissed = AtomicBoolean(false)
    /**
     * Set by loadAdHtml; it chooses the cached asset URL as the video source and makes closeAd
     * hand over an empty event list.
     */
    var videoCached = AtomicBoolean(false)
    /**
     * Synchronized for the same two threads; closeAd may swap in a fresh list, so take the
     * reference again instead of keeping an old one.
     */
    var trackingEvents: MutableList<Pair<Long, String>> = Collections.synchronizedList(mutableListOf<Pair<Long, String>>())
    /**
     * Main-looper handler that holds only the render timeout, so onDestroy can drop that timeout
     * by clearing every callback.
     */
    private val renderTimeoutHandler = Handler(Looper.getMainLooper())

    companion object {
        var adListener: AdListener? = null
        // When non-empty, the video is embedded in the page as a data URI and takes priority over
        // the cached asset.
        var videoBase64 = ""
        // When non-empty, the privacy image is embedded as a data URI instead of the first icon's
        // imageUrl.
        var privacyImageBase64 = ""
        var pendingData = ""
        // These four properties hold no state of their own: each reads and writes the field
        // declared above it, so eventListener and adListener are the same slot.
        var eventListener: AdListener?
            get() = adListener
            set(value) { adListener = value }
        var mediaLinkOverride: String
            get() = videoBase64
            set(value) { videoBase64 = value }
        var clickThroughOverride: String
            get() = privacyImageBase64
            set(value) { privacyImageBase64 = value }
        var trackingLinkOverride: String
            get() = pendingData
            set(value) { pendingData = value }
    }

    /**
     * Hears the video player: display, impression, quartiles, clicks, viewability, errors, and the
     * end of the ad with the events it recorded (time, name) for the later replay.
     */
    interface AdListener {
        fun onAdDisplayed() {}
        fun onAdImpression() {}
        fun onAdClicked() {}
        fun onAdViewabilityGenerated() {}
        fun onFirstQuartile() {}
        fun onMidpoint() {}
        fun onThirdQuartile() {}
        fun onComplete() {}
        fun onError(errCode: Int, errMsg: String) {}
        fun onAdClosed(eventsList: List<Pair<Long, String>>) {}
        /**
         * Forwards to onAdClosed, so a listener that overrides only onAdClosed also receives this
         * call.
         */
        fun onTrackingEvents(eventsList: List<Pair<Long, String>>) = onAdClosed(eventsList)
    }

    /**
     * On API 30 and above it hides the bars through WindowInsetsController, where a swipe shows
     * them only briefly; older versions use the immersive-sticky flags. Failures are swallowed, so
     * the ad still plays with the bars visible.
     */
    fun hideSystemBars() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                val controller = window.insetsController
                if (controller != null) {
                    controller.hide(
                        WindowInsets.Type.systemBars()
                    )
                    controller.systemBarsBehavior =
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Back presses are swallowed: the body is empty and super is not called, so the activity stays
     * open.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // If the page has not called trackStart within 5000 ms, the ad is reported as error
            // 901 and the activity finishes; onDestroy removes this callback so it cannot fire
            // later.
            renderTimeoutHandler.postDelayed({
                if (!playbackStarted.get()) {
                    adListener?.onError(901, "SLOW_ACTIVITY_RENDER_ERR")
                    finish()
                }
            }, 5000)
            try {
                // Gives the extras VastData's class loader so the parcel can be unmarshalled; if
                // reading fails, the error is reported as 900 with its stack trace and onCreate
                // stops.
                intent.extras?.classLoader = VastData::class.java.classLoader
                vastData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra("vast_data", VastData::class.java)
                } else {
                    @Suppress("DEPRECATION") intent.getParcelableExtra<VastData>("vast_data")
                }
            } catch (e: Throwable) {
                adListener?.onError(
                    900, """${e.message}
${e.stackTrace.joinToString("\n")}"""
                )
                finish()
                return
            }
            // A landscape extra maps to sensor landscape; anything else, including a missing extra
            // (0), maps to portrait, and loadAdHtml chooses its stylesheet from that result.
            val orientation = intent.getIntExtra("ORIENTATION", 0)
            requestedOrientation = when (orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            setContentView(R.layout.activity_ad)
            hideSystemBars()
            webView = findViewById(R.id.webView)
            val mediaFiles = vastData?.adCreative?.creativeTrackers
            // Rank of each media type, used to pick the preferred media file
            val mediaPriority = AdTypeTables.mediaTypes.withIndex().associate { it.value to it.index }
            // The creative's files are sorted ascending by the key PriorityLookup derives from the
            // rank map, and the first one is taken; sortedWith is stable, so on equal keys the
            // file listed earlier wins.
            val bestMedia = mediaFiles?.sortedWith(
                compareBy(PriorityLookup(mediaPriority))
            )?.firstOrNull()
            // With no media file, mediaUrl becomes the text "null" and mediaType is empty, and
            // loadAdHtml then reports error 200.
            val mediaUrl = bestMedia?.value.toString()
            val mediaType = bestMedia?.type ?: ""
            // Dispatched to the main thread, so loadAdHtml runs only after onCreate has returned
            // and the layout is set.
            CoroutineScope(Dispatchers.Main).launch {
                loadAdHtml(mediaUrl, mediaType)
            }
        } catch (e: Throwable) {
            // Any other failure in onCreate is reported to the error trackers and the listener as
            // 900, then the activity finishes.
            vastData?.errorTrackers?.let { TrackerUrlHelper.trackErrors(it, 900) }
            adListener?.onError(
                900, """${e.message}
${e.stackTrace.joinToString("\n")}"""
            )
            finish()
        }
    }

    /**
     * Called by the page when playback begins. Setting playbackStarted disarms the render timeout
     * and enables the video and privacy-icon clicks. Only trackers under the "start" key are
     * fired; the duration is passed on to startEvent.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun trackStart(duration: Double) {
        try {
            adListener?.onAdDisplayed()
            playbackStarted.set(true)
            trackingEvents.add(Pair(System.currentTimeMillis(), "start"))
            vastData?.adCreative?.eventTrackers?.filterKeys {
                it == "start"
            }?.values?.flatten()?.let { TrackerUrlHelper.trackEvents(it) }
            // The page calls in on a WebView thread, so the follow-up job is moved onto the main
            // thread.
            CoroutineScope(Dispatchers.Main).launch {
                startEvent(this@ShowFullScreenVideo, duration)
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Called by the page at 25% of playback; it notifies the listener before firing the
     * "firstQuartile" trackers and logging the event.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun trackFirstQuartile() {
        try {
            adListener?.onFirstQuartile()
            vastData?.adCreative?.eventTrackers?.filterKeys {
                it == "firstQuartile"
            }?.values?.flatten()?.let { TrackerUrlHelper.trackEvents(it) }
            trackingEvents.add(Pair(System.currentTimeMillis(), "firstQuartile"))
            CoroutineScope(Dispatchers.Main).launch {
                FirstQuartileJob(this@ShowFullScreenVideo).run()
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Called by the page at 50% of playback, with the same steps under "midpoint".
     */
    @Suppress("unused")
    @JavascriptInterface
    fun trackMidPoint() {
        try {
            adListener?.onMidpoint()
            vastData?.adCreative?.eventTrackers?.filterKeys {
                it == "midpoint"
            }?.values?.flatten()?.let { TrackerUrlHelper.trackEvents(it) }
            trackingEvents.add(Pair(System.currentTimeMillis(), "midpoint"))
            CoroutineScope(Dispatchers.Main).launch {
                MidpointJob(this@ShowFullScreenVideo).run()
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Called by the page at 75% of playback, with the same steps under "thirdQuartile".
     */
    @Suppress("unused")
    @JavascriptInterface
    fun trackThirdQuartile() {
        try {
            adListener?.onThirdQuartile()
            vastData?.adCreative?.eventTrackers?.filterKeys {
                it == "thirdQuartile"
            }?.values?.flatten()?.let { TrackerUrlHelper.trackEvents(it) }
            trackingEvents.add(Pair(System.currentTimeMillis(), "thirdQuartile"))
            CoroutineScope(Dispatchers.Main).launch {
                thirdQuartileEvent(this@ShowFullScreenVideo)
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Marks the video complete before anything else, so from here on pause, resume, mute, unmute
     * and skip no longer fire trackers or log events.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun trackCompleteVideo() {
        try {
            completed.set(true)
            vastData?.adCreative?.eventTrackers?.filterKeys {
                it == "complete"
            }?.values?.flatten()?.let { TrackerUrlHelper.trackEvents(it) }
            trackingEvents.add(Pair(System.currentTimeMillis(), "complete"))
            adListener?.onComplete()
            CoroutineScope(Dispatchers.Main).launch {
                completeMediaJob(this@ShowFullScreenVideo)
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Fires the creative's impression trackers and logs the event under the name "impressions" in
     * the plural, which is the name the replay list carries.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun trackImpression() {
        try {
            adListener?.onAdImpression()
            vastData?.let {
                TrackerUrlHelper.trackImpressions(it.impressionTrackers)
            }
            trackingEvents.add(Pair(System.currentTimeMillis(), "impressions"))
            CoroutineScope(Dispatchers.Main).launch {
                ImpressionJob(this@ShowFullScreenVideo).run()
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Sets paused before the browser opens, so the focus-loss path skips a second pauseAd and the
     * next onResume or focus gain runs resumeAd. If no activity can open the URL, the failure is
     * swallowed.
     */
    fun openClickUrl(url: String) {
        paused.set(true)
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.setData(Uri.parse(url))
            startActivity(browserIntent)
        } catch (_: Throwable) {
        }
    }

    /**
     * Ends the ad. With end cards it keeps the activity open, builds the MRAID bridge over the
     * WebView and hands the close button to endCardLoadJob; this branch neither reports onAdClosed
     * nor finishes. A missing close button throws in requireNotNull and is swallowed.
     */
    fun closeAd() {
        try {
            if (!endCards.isNullOrEmpty()) {
                val closeBtn = requireNotNull(findViewById<ImageView>(R.id.btnClose))
                webViewBridge = webView?.let { MraidBridge(it) }
                CoroutineScope(Dispatchers.Main).launch {
                    endCardLoadJob(closeBtn, this@ShowFullScreenVideo)
                }
            } else {
                // Without end cards it fires "closeLinear", reports the log and finishes.
                vastData?.adCreative?.eventTrackers?.filterKeys {
                    it == "closeLinear"
                }?.values?.flatten()?.let { TrackerUrlHelper.trackEvents(it) }
                trackingEvents.add(Pair(System.currentTimeMillis(), "closeLinear"))
                // For a cached video, the log is replaced before reporting. For example, with
                // start, firstQuartile and closeLinear recorded, onAdClosed receives an empty list
                // when videoCached is true and all three pairs when it is false.
                if (videoCached.get()) trackingEvents = Collections.synchronizedList(mutableListOf<Pair<Long, String>>())
                adListener?.onAdClosed(trackingEvents)
                finish()
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Ignored until playback has started and when clickThroughUrl is null or empty; otherwise it
     * notifies the listener, logs "click", fires the click trackers, then opens the URL, which
     * also pauses the ad.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun handleClickVideo() {
        try {
            if (playbackStarted.get()) {
                val clickUrl = vastData?.clickThroughUrl ?: ""
                if (clickUrl != "") {
                    adListener?.onAdClicked()
                    trackingEvents.add(Pair(System.currentTimeMillis(), "click"))
                    vastData?.let { TrackerUrlHelper.trackClicks(it.clickTrackers) }
                    openClickUrl(clickUrl)
                    CoroutineScope(Dispatchers.Main).launch {
                        ClickEventJob(this@ShowFullScreenVideo).run()
                    }
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Uses only the first end card after loadAdHtml's sort, and unlike the video click it does not
     * wait for playback to start. The MRAID "open" event is fired only if closeAd has already
     * created the bridge.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun handleClickEndCard() {
        try {
            val clickUrl = endCards?.firstOrNull()?.clickUrl ?: ""
            if (clickUrl != "") {
                endCards?.firstOrNull()?.let { TrackerUrlHelper.trackClicks(it.clickTrackers) }
                trackingEvents.add(Pair(System.currentTimeMillis(), "clickEndCard"))
                adListener?.onAdClicked()
                openClickUrl(clickUrl)
                webViewBridge?.fireEvent("open")
                CoroutineScope(Dispatchers.Main).launch {
                    ClickEventJob(this@ShowFullScreenVideo).run()
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Gated on playback like the video click, but it does not notify the listener; it logs
     * "clickIcon", fires the first icon's click trackers and opens its URL.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun handleClickPrivacyIcon() {
        try {
            if (playbackStarted.get()) {
                val clickUrl = privacyIcons?.firstOrNull()?.clickUrl ?: ""
                if (clickUrl != "") {
                    trackingEvents.add(Pair(System.currentTimeMillis(), "clickIcon"))
                    privacyIcons?.firstOrNull()?.let { TrackerUrlHelper.trackClicks(it.clickTrackers) }
                    openClickUrl(clickUrl)
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Always marks the ad skipped and always closes it, but fires "skip" trackers and runs
     * skipClicked only if the video has not completed.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun handleClickSkip() {
        try {
            skipped.set(true)
            if (!completed.get()) {
                vastData?.adCreative?.eventTrackers?.filterKeys {
                    it == "skip"
                }?.values?.flatten()?.let { TrackerUrlHelper.trackEvents(it) }
                trackingEvents.add(Pair(System.currentTimeMillis(), "skip"))
                CoroutineScope(Dispatchers.Main).launch {
                    skipClicked(this@ShowFullScreenVideo)
                }
            }
            closeAd()
        } catch (_: Throwable) {
        }
    }

    /**
     * The completed check is outside the try, so after completion an unmute leaves no trace at
     * all.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun unMuteAudio() {
        if (!completed.get()) {
            try {
                vastData?.adCreative?.eventTrackers?.filterKeys {
                    it == "unMute"
                }?.values?.flatten()?.let { TrackerUrlHelper.trackEvents(it) }
                trackingEvents.add(Pair(System.currentTimeMillis(), "unMute"))
                CoroutineScope(Dispatchers.Main).launch {
                    unMuteEvent(this@ShowFullScreenVideo)
                }
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Same as unMuteAudio with the "mute" trackers; the follow-up job is VolumeZeroJob.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun muteAudio() {
        if (!completed.get()) {
            try {
                vastData?.adCreative?.eventTrackers?.filterKeys {
                    it == "mute"
                }?.values?.flatten()?.let { TrackerUrlHelper.trackEvents(it) }
                trackingEvents.add(Pair(System.currentTimeMillis(), "mute"))
                CoroutineScope(Dispatchers.Main).launch {
                    VolumeZeroJob(this@ShowFullScreenVideo).run()
                }
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Clearing the handler first stops the render timeout from reporting 901 on an activity that
     * is already gone. finishAdSessionJob is dispatched, so it runs after onDestroy returns.
     */
    override fun onDestroy() {
        renderTimeoutHandler.removeCallbacksAndMessages(null)
        CoroutineScope(Dispatchers.Main).launch {
            finishAdSessionJob(this@ShowFullScreenVideo)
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
        } catch (_: Throwable) {
        }
    }

    /**
     * pauseAd runs on every pause, also when openClickUrl has already set paused, so the pause
     * trackers fire once per onPause.
     */
    override fun onPause() {
        try {
            pauseAd()
            super.onPause()
            webView?.onPause()
        } catch (_: Throwable) {
        }
    }

    override fun onResume() {
        try {
            // Only a paused ad resumes: the first onResume, at the start, sends no resume.
            if (paused.get()) resumeAd()
            // The WebView is resumed whether or not the ad was paused.
            webView?.onResume()
            super.onResume()
        } catch (_: Throwable) {
        }
    }

    /** The ad's part of a pause: its trackers, player and countdown. A lost focus runs it too. */
    private fun pauseAd() {
        try {
            // paused is set even after completion, so the matching resume still clears it;
            // trackers, the log and the page countdown change only while the video is unfinished.
            paused.set(true)
            if (!completed.get()) {
                vastData?.adCreative?.eventTrackers?.filterKeys {
                    it == "pause"
                }?.values?.flatten()?.let { TrackerUrlHelper.trackEvents(it) }
                trackingEvents.add(Pair(System.currentTimeMillis(), "pause"))
                CoroutineScope(Dispatchers.Main).launch {
                    pauseMediaJob(this@ShowFullScreenVideo)
                }
                // Sets a global countdownPaused in the page, which stops its countdown; resumeAd
                // clears it again.
                webView?.evaluateJavascript("countdownPaused = true;", null)
            }
        } catch (_: Throwable) {
        }
    }

    /** The ad's part of a resume, run again when the focus comes back. */
    private fun resumeAd() {
        try {
            // Clearing paused first makes a second resume from both onResume and focus gain run
            // this method only once.
            paused.set(false)
            if (!completed.get()) {
                vastData?.adCreative?.eventTrackers?.filterKeys {
                    it == "resume"
                }?.values?.flatten()?.let { TrackerUrlHelper.trackEvents(it) }
                trackingEvents.add(Pair(System.currentTimeMillis(), "resume"))
                CoroutineScope(Dispatchers.Main).launch {
                    resumeMediaJob(this@ShowFullScreenVideo)
                }
                webView?.evaluateJavascript("countdownPaused = false;", null)
            }
        } catch (_: Throwable) {
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The ad pauses and resumes with the focus, without the framework's lifecycle calls.
        if (!hasFocus) {
            // The paused flag keeps focus changes and lifecycle calls from doubling up: a focus
            // loss after a pause, or a focus gain after a resume, does nothing.
            if (!paused.get()) {
                pauseAd()
                webView?.onPause()
            }
        } else {
            if (paused.get()) {
                resumeAd()
                webView?.onResume()
            }
        }
        // Runs on every focus change, so the bars are hidden again after a dialog or a swipe
        // reveals them.
        hideSystemBars()
    }

    /**
     * Sets up the WebView, picks an HTML template from the MIME type, fills its placeholders and
     * loads it. Failures after the settings step are reported through onFailure as 900; a failure
     * while applying the settings is swallowed, and then nothing is loaded.
     */
    fun loadAdHtml(assetUrl: String, mimeType: String) {
        fun onFailure(e: Throwable) {
            vastData?.errorTrackers?.let { TrackerUrlHelper.trackErrors(it, 900) }
            adListener?.onError(
                900, """${e.message}
${e.stackTrace.joinToString("\n")}"""
            )
            finish()
        }
        try {
            webView?.settings?.run {
                webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                // Exposes this activity's @JavascriptInterface methods to the page under the name
                // android; the page drives every tracking and click method through it.
                webView?.addJavascriptInterface(this@ShowFullScreenVideo, "android")
                cacheMode = WebSettings.LOAD_DEFAULT
                javaScriptEnabled = true
                // Lets the template start the video without a tap.
                mediaPlaybackRequiresUserGesture = false
                setSupportZoom(false)
                builtInZoomControls = false
                displayZoomControls = false
                domStorageEnabled = true
                loadsImagesAutomatically = true
                setSupportMultipleWindows(false)
                loadWithOverviewMode = true
                useWideViewPort = true
                javaScriptCanOpenWindowsAutomatically = true
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                allowFileAccess = true
                allowContentAccess = true
            }
            webView?.webChromeClient = AdWebChromeClient()
            webView?.webViewClient = AdWebViewClient(this, assetUrl)
            try {
                // The MIME type must match one of these strings exactly. For example, "video/mp4"
                // gives video_ad.html, both spellings of "application/x-mpegURL" give the HLS
                // page, and "video/ogg" or an empty type gives null and error 200.
                val adPath: String? = when (mimeType) {
                    "video/3gpp" -> "video_ad.html"
                    "video/mp4" -> "video_ad.html"
                    "video/x-quicktime" -> "video_ad.html"
                    "video/webm" -> "video_ad.html"
                    "application/x-mpegURL" -> "video_ad_hls.html"
                    "application/x-mpegurl" -> "video_ad_hls.html"
                    "application/dash+xml" -> "video_ad_dash.html"
                    else -> null
                }
                if (adPath != null) {
                    val inputStream = assets.open(adPath)
                    // Rank of each resource type, used to order end cards and privacy icons
                    val resourcePriority = AdTypeTables.resourceTypes.withIndex().associate { it.value to it.index }
                    endCards = vastData?.mediaFiles?.sortedWith(AdTypeSerializer(resourcePriority))?.toList()
                    privacyIcons = vastData?.companionAds?.sortedWith(CompanionFilter(resourcePriority))?.toList()
                    // The reader is closed by use once the template has been read.
                    videoCached.set(CacheChecker.isCached(this@ShowFullScreenVideo))
                    // Placeholders are filled in a fixed order: CSS_FILE (style.css in portrait,
                    // otherwise style_rewd.css), VIDEO_TYPE, PRIVACY_IMG, and URL_PLACEHOLDER
                    // last. For portrait MP4 with an embedded icon that has no MIME type,
                    // PRIVACY_IMG becomes "data:image/png;base64," followed by the image data.
                    val adHtml =
                        inputStream.bufferedReader().use { it.readText() }.let {
                            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                it.replace("CSS_FILE", "style.css")
                            else it.replace("CSS_FILE", "style_rewd.css")
                        }.replace("VIDEO_TYPE", mimeType)
                        .let { html ->
                            if (privacyImageBase64 != "") {
                                html.replace(
                                    "PRIVACY_IMG",
                                    "data:${privacyIcons?.firstOrNull()?.mimeType ?: "image/png"};base64,$privacyImageBase64"
                                )
                            } else html.replace(
                                "PRIVACY_IMG",
                                privacyIcons?.firstOrNull()?.imageUrl ?: ""
                            )
                        }
                    // The asset base URL lets the template's relative references, such as the
                    // stylesheet, load from the app's assets.
                    if (videoBase64 != "") webView?.loadDataWithBaseURL(
                        "file:///android_asset/",
                        adHtml.replace(
                            "URL_PLACEHOLDER",
                            "data:$mimeType;base64,$videoBase64"
                        ),
                        "text/html",
                        "UTF-8",
                        null
                    )
                    else if (videoCached.get()) webView?.loadDataWithBaseURL(
                        "file:///android_asset/",
                        adHtml.replace("URL_PLACEHOLDER", assetUrl),
                        "text/html",
                        "UTF-8",
                        null
                    )
                    else {
                        // Neither source is available, so this path calls the listener only and
                        // fires no error trackers.
                        adListener?.onError(
                            900,
                            "NETWORK ISSUE FAILED TO CACHE Video Ad "
                        )
                        finish()
                    }
                } else {
                    // An unsupported format is reported to the error trackers and the listener as
                    // 200.
                    vastData?.errorTrackers?.let {
                        TrackerUrlHelper.trackErrors(it, 200)
                    }
                    adListener?.onError(200, "Invalid Ad Format Error")
                    finish()
                }
            } catch (e: Throwable) {
                onFailure(e)
            }
        } catch (_: Throwable) {
        }
    }
}
