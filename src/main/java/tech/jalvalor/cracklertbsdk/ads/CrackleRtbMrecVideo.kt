/*
 * Plays a video ad in a 300×250 dp (or full-size) WebView inside a FrameLayout and reports
 * playback, clicks and visibility. load hands the ad markup to a background task. show then builds
 * the WebView on the main thread, picks the top-ranked media file and starts a measurement
 * session. loadAdHtml fills a bundled HTML template and waits to load it until a pre-draw pass
 * finds the view on screen. The page calls back through the methods exposed as "android"; most of
 * them fire the matching tracking URLs, append a timestamped entry to trackingEvents under a lock
 * on this view, and launch a follow-up job on the main dispatcher. Visibility callbacks drive
 * pause and resume while the video runs, and MRAID viewability events once isFinished is set.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mraid.MraidBridge
import ads.rtb.tasks.ComponentOrderComparator as IconComparator
import ads.rtb.tasks.CreativeOrderComparator as CompanionComparator
import ads.rtb.tasks.MrecClickJob
import ads.rtb.tasks.MrecCompletionReporter
import ads.rtb.tasks.MrecFirstQuartileJob
import ads.rtb.tasks.MrecImpressionJob
import ads.rtb.tasks.MrecVideoClickTask
import ads.rtb.tasks.MrecVideoFinishJob
import ads.rtb.tasks.MrecVideoLoadTask
import ads.rtb.tasks.MrecVideoMidpointTask
import ads.rtb.tasks.MrecVideoMuteTask
import ads.rtb.tasks.MrecVideoPauser
import ads.rtb.tasks.MrecVideoSkipTask
import ads.rtb.tasks.MrecVideoStartTask
import ads.rtb.tasks.MrecVideoWatcher
import ads.rtb.tasks.MrecWebViewClient
import ads.rtb.tasks.OmSdkSessionInitializer
import ads.rtb.tasks.PriorityLookup
import ads.rtb.tasks.TrackerValueSelector
import ads.rtb.tasks.fireClick
import ads.rtb.tasks.fireResume
import ads.rtb.tasks.fireThirdQuartile
import ads.rtb.tasks.fireVolumeChange
import ads.rtb.tasks.loadEndCardHtml
import app.vast.AdWebChromeClient as VideoChromeClient
import cache.CacheChecker
import mraid.AdState as BannerAdState
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbMrecListener
import tech.jalvalor.cracklertbsdk.vast.MediaFile
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo
import tech.jalvalor.cracklertbsdk.vast.VastAd
import tech.jalvalor.cracklertbsdk.vast.VastIcon
import app.ads2.ImpressionTracker as TickTimer
import app.vast.TrackerUrlHelper
import app.vast.VastConstants as TypePriority

/**
 * Every job launched here receives this instance, so its state is kept in public or internal
 * fields rather than private ones.
 */
class CrackleRtbMrecVideo @Keep constructor(context: Context) : FrameLayout(context) {

    /**
     * destroy removes this timer's pending runnable from its handler so no tick runs after
     * teardown.
     */
    var timerTask: TickTimer? = null
    /**
     * The ad model the tracking code reads on every event. Every access is null-safe, so events
     * that arrive before it is set or after it is cleared do nothing.
     */
    var adResponse: VastAd? = null
    var webView: WebView? = null
    var privacyIcons: List<VastIcon>? = null
    var endCards: List<MediaFile>? = null
    /**
     * show posts its work here so that views are created and attached on the main thread whatever
     * thread called it.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the MIME type of the chosen media file, not its URL. When no file was chosen, it holds
     * the text "null", because toString is called on a null value.
     */
    var mediaUrl = ""
    var mraidBridge: MraidBridge? = null
    /**
     * Video clicks, privacy-icon clicks, pauseAd and resume all do nothing until this is true.
     */
    val started = AtomicBoolean(false)
    /**
     * Set as the last step of trackCompleteVideo. After that, mute, unmute and skip no longer fire
     * trackers.
     */
    val completed = AtomicBoolean(false)
    /**
     * Makes show run once: a second call returns at once, until destroy clears the flag.
     */
    val isLoaded = AtomicBoolean(false)
    val hasPrivacyText = AtomicBoolean(false)
    /**
     * Updated by both visibility callbacks. While it is false, a visible playing ad is paused
     * whatever flag the pre-draw pass reports.
     */
    val isWindowVisible = AtomicBoolean(true)
    /**
     * The last visibility state that dispatchVisibilityEvent acted on, so pause and resume fire
     * only on a change and not on every frame.
     */
    val wasVisible = AtomicBoolean(false)
    /**
     * Set once the page has been handed to the WebView. It keeps the page from loading twice and
     * makes dispatchVisibilityEvent ignore calls before that point.
     */
    val htmlLoaded = AtomicBoolean(false)
    /**
     * While true, show sizes the WebView to fixedWidth × fixedHeight dp, centred, and loadAdHtml
     * does not report onAdLoadSucceeded.
     */
    val useFixedSize = AtomicBoolean(true)
    val fixedWidth = 300
    val fixedHeight = 250
    /**
     * Set on completion or skip. From then on, visibility changes go to fireViewabilityChange
     * instead of pause/resume, and the pre-draw pass no longer loads the page.
     */
    val isFinished = AtomicBoolean(false)
    internal var bannerAdState: BannerAdState = BannerAdState.LOADING
    /**
     * fireViewabilityChange does nothing until this is true.
     */
    val mraidReady = AtomicBoolean(false)
    /**
     * The last viewability value sent over the MRAID bridge; it plays the same role as wasVisible
     * does for the video.
     */
    val lastViewable = AtomicBoolean(false)
    internal var listener: CrackleRtbMrecListener? = null
    /**
     * Filled by setEventTrackers; eventTrackers returns the same map.
     */
    var redirectLinkMap: Map<Int, Map<Int, List<String>>>? = null
    val eventTrackers get() = redirectLinkMap
    /**
     * Fallback click-through URL, used when the ad gives none for a video, end-card or icon click.
     */
    internal var redirectLink = ""
    /**
     * Fired only by openClickUrl.
     */
    var clickTrackers = listOf<String>()
    var adSessionConfiguration: AdSessionConfiguration? = null
    var adSessionContext: AdSessionContext? = null
    val verificationScriptResources get() = adSessionContext?.verificationScriptResources
    var partner: Partner? = null
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null
    var mediaEvents: MediaEvents? = null
    val appContext: Context = context.applicationContext
    /**
     * Log of (System.currentTimeMillis(), event name) pairs. Appends lock on this view because
     * JavaScript callbacks arrive off the main thread. A reset replaces the list instead of
     * clearing it.
     */
    var trackingEvents = ArrayList<Pair<Long, String>>()
    /**
     * Holds the result of CacheChecker.isCached. When it is false and no inline media is set,
     * loadAdHtml fails with "Network Error"; when it is true, the event log is discarded on close.
     */
    val isNetworkAvailable = AtomicBoolean(false)
    val mediaBase64 = ""
    val privacyIconData = ""
    val extraData = ""
    /**
     * Assigned only near the end of loadAdHtml, so destroy must check isInitialized before
     * removing it.
     */
    lateinit var preDrawListener: ViewTreeObserver.OnPreDrawListener

    @Keep
    fun setListener(listener: CrackleRtbMrecListener?) {
        // Any failure here is swallowed, so callers never see an exception.
        try {

            this.listener = listener
        } catch (_: Throwable) {
        }
    }

    fun setRedirectLink(link: String) {
        redirectLink = link
    }

    fun setClickListeners(clickListeners: List<String>?) {

        // A null or empty argument keeps the previous tracker list instead of clearing it.
        if (clickListeners != null && clickListeners.isNotEmpty()) {
            clickTrackers = clickListeners
        }
    }

    fun setEventTrackers(link: Map<Int, Map<Int, List<String>>>?) {
        redirectLinkMap = link
    }

    fun setJsTracker(link: String) {
    }

    @Keep
    fun destroy() {

        try {

            listener = null
            val timestamp = System.currentTimeMillis()
            val event = "closeLinear"
            // closeLinear is skipped when the video completed with no end cards, because
            // trackCompleteVideo already fired closeLinear in that case.
            if (!(completed.get() && endCards.isNullOrEmpty())) {
                synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
                adResponse?.linear?.trackingUrls?.filter { it.key == event }?.flatMap { it.value }?.let {
                    TrackerUrlHelper.fireTrackingUrls(it)
                }
            }
            timerTask?.let { it.handler.removeCallbacks(it.runnable) }
            // If isNetworkAvailable is true, the log is dropped. Otherwise an empty log releases
            // adResponse, and a non-empty log is handed to MrecVideoWatcher on the IO dispatcher.
            if (isNetworkAvailable.get()) {
                synchronized(this) { trackingEvents = ArrayList() }
            } else {
                if (trackingEvents.size == 0) {
                    adResponse = null
                } else {
                    CoroutineScope(Dispatchers.IO).launch(
                        block = { MrecVideoWatcher(
                            this@CrackleRtbMrecVideo
                        ).watch(this) }
                    )
                }
            }
            isLoaded.set(false)
            if (::preDrawListener.isInitialized) {
                viewTreeObserver.removeOnPreDrawListener(preDrawListener)

            }
            // The finish job runs on the main dispatcher, after the flags above have been reset.
            CoroutineScope(Dispatchers.Main).launch(
                block = { MrecVideoFinishJob(
                    this@CrackleRtbMrecVideo
                ).run() }
            )
        } catch (_: Throwable) {
        }
    }

    @Keep
    fun load(adm: String, isCache: Boolean) {

        try {

            CoroutineScope(Dispatchers.IO).launch(
                block = { MrecVideoLoadTask(
                    this@CrackleRtbMrecVideo,
                    adm,
                    isCache
                ).run() }
            )
        } catch (_: Throwable) {
            listener?.onAdLoadFailed()
        }
    }

    @Keep
    fun show() {

        try {

            mainHandler.post {
                if (isLoaded.get()) return@post
                if (!isLoaded.get()) {
                    // The check passes when a linear part exists and its media list is non-empty
                    // or null. A null list passes because null != true; in that case no file is
                    // chosen and the session gets an empty URL.
                    if (adResponse?.linear != null && adResponse?.linear?.mediaFiles?.isEmpty() != true) {
                        isLoaded.set(true)
                        webView = WebView(context).apply { setBackgroundColor(Color.TRANSPARENT) }
                        if (useFixedSize.get()) {
                            // Converts dp to pixels. For example, at density 2.0, 300 × 250 dp
                            // becomes 600 × 500 px. If the conversion fails, the size falls back
                            // to 0.
                            val width = try {
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    fixedWidth.toFloat(),
                                    context.resources.displayMetrics
                                ).toInt()
                            } catch (_: Throwable) {
                                0
                            }
                            val height = try {
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    fixedHeight.toFloat(),
                                    context.resources.displayMetrics
                                ).toInt()
                            } catch (_: Throwable) {
                                0
                            }
                            addView(webView, LayoutParams(width, height, Gravity.CENTER))
                        } else {
                            addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                        }
                        try {
                            // These scroll settings apply to this FrameLayout, not to the WebView.
                            setScrollContainer(false)
                            setVerticalScrollBarEnabled(false)
                            setHorizontalScrollBarEnabled(false)
                            setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY)
                            setOverScrollMode(OVER_SCROLL_NEVER)
                            val mediaFiles = adResponse?.linear?.mediaFiles
                            // Position of each media type in the preference list
                            val typeOrder = TypePriority.mediaFileTypes.withIndex().associate { it.value to it.index }
                            // Files are ordered first by PriorityLookup on that rank map, then by
                            // TrackerValueSelector, and the first one wins.
                            val sortedFiles = mediaFiles?.sortedWith(
                                compareBy(PriorityLookup(typeOrder), TrackerValueSelector)
                            )
                            val mediaFile = sortedFiles?.firstOrNull()
                            mediaUrl = mediaFile?.type.toString()
                            val fileUrl = mediaFile?.url ?: ""
                            // The session initializer receives the chosen file URL, or an empty
                            // string when no file was chosen.
                            CoroutineScope(Dispatchers.Main).launch(
                                block = { OmSdkSessionInitializer(
                                    this@CrackleRtbMrecVideo,
                                    fileUrl
                                ).initialize() }
                            )
                        } catch (error: Throwable) {
                            // Failures while setting up the view report the message and stack
                            // trace, and fire the error URLs with code 900.
                            val stackTrace = error.stackTrace.joinToString("\n")
                            listener?.onAdFailedToDisplay("${error.message}\n$stackTrace")
                            adResponse?.errorUrls?.let { TrackerUrlHelper.fireErrorUrls(it, 900) }
                        }
                        return@post
                    }
                }
                // Reached only when there is no linear part or its media list is empty; it fires
                // code 401.
                listener?.onAdFailedToDisplay("Media File Absent Error")
                adResponse?.errorUrls?.let { TrackerUrlHelper.fireErrorUrls(it, 401) }
            }
        } catch (error: Throwable) {
            // The outer catch only covers a failure to post the block; errors inside the block are
            // handled within it.
            val stackTrace = error.stackTrace.joinToString("\n")
            listener?.onAdFailedToDisplay("${error.message}\n$stackTrace")
            adResponse?.errorUrls?.let { TrackerUrlHelper.fireErrorUrls(it, 900) }
        }
    }

    fun scheduleDestroy() {
        // Tears down the WebView 2000 ms later on the main thread. It is detached from its parent
        // before destroy, and destroy runs last because a destroyed WebView must not be called
        // again. The webView field still points to the destroyed view afterwards.
        Handler(Looper.getMainLooper()).postDelayed({
            try {

                (webView?.parent as? ViewGroup)?.removeView(webView)
                webView?.stopLoading()
                webView?.onPause()
                webView?.clearHistory()
                webView?.clearCache(true)
                webView?.removeAllViews()
                webView?.destroy()
            } catch (_: Throwable) {
            }

        }, 2000)
    }

    @JavascriptInterface
    fun trackStart(volume: Double) {
        listener?.onAdDisplayed()
        adResponse?.linear?.trackingUrls?.filter { it.key == "start" }?.flatMap { it.value }
            ?.let { TrackerUrlHelper.fireTrackingUrls(it) }
        val timestamp = System.currentTimeMillis()
        val event = "start"
        synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
        CoroutineScope(Dispatchers.Main).launch(
            block = { MrecVideoStartTask(
                this@CrackleRtbMrecVideo,
                volume
            ).run() }
        )
    }

    @JavascriptInterface
    fun trackFirstQuartile() {
        listener?.onAdFirstQuartileGenerated()
        adResponse?.linear?.trackingUrls?.filter { it.key == "firstQuartile" }?.flatMap { it.value }
            ?.let { TrackerUrlHelper.fireTrackingUrls(it) }
        val timestamp = System.currentTimeMillis()
        val event = "firstQuartile"
        synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
        CoroutineScope(Dispatchers.Main).launch(
            block = { MrecFirstQuartileJob(this@CrackleRtbMrecVideo).run() }
        )
    }

    @JavascriptInterface
    fun trackMidPoint() {
        listener?.onAdSecondQuartileGenerated()
        adResponse?.linear?.trackingUrls?.filter { it.key == "midpoint" }?.flatMap { it.value }
            ?.let { TrackerUrlHelper.fireTrackingUrls(it) }
        val timestamp = System.currentTimeMillis()
        val event = "midpoint"
        synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
        CoroutineScope(Dispatchers.Main).launch(
            block = { MrecVideoMidpointTask(
                this@CrackleRtbMrecVideo
            ).run() }
        )
    }

    @JavascriptInterface
    fun trackThirdQuartile() {
        listener?.onAdThirdQuartileGenerated()
        adResponse?.linear?.trackingUrls?.filter { it.key == "thirdQuartile" }?.flatMap { it.value }
            ?.let { TrackerUrlHelper.fireTrackingUrls(it) }
        val timestamp = System.currentTimeMillis()
        val event = "thirdQuartile"
        synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
        CoroutineScope(Dispatchers.Main).launch(
            block = { fireThirdQuartile(
                this@CrackleRtbMrecVideo
            ) }
        )
    }

    @JavascriptInterface
    fun trackCompleteVideo() {
        listener?.onAdFourthQuartileGenerated()
        isFinished.set(true)
        try {
            val crackleCards = endCards
            if (!crackleCards.isNullOrEmpty()) {

                mraidBridge = webView?.let { MraidBridge(it) }
                CoroutineScope(Dispatchers.Main).launch(
                    block = { loadEndCardHtml(this@CrackleRtbMrecVideo) }
                )
            } else {
                adResponse?.linear?.trackingUrls?.filter { it.key == "closeLinear" }?.flatMap { it.value }
                    ?.let { TrackerUrlHelper.fireTrackingUrls(it) }
                val timestamp = System.currentTimeMillis()
                val event = "closeLinear"
                synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
                if (isNetworkAvailable.get()) {
                    // When isNetworkAvailable is true, the log is reset before "complete" is added
                    // below, so only that entry stays.
                    synchronized(this) { trackingEvents = ArrayList() }
                }
            }
        } catch (_: Throwable) {
        }
        adResponse?.linear?.trackingUrls?.filter { it.key == "complete" }?.flatMap { it.value }
            ?.let { TrackerUrlHelper.fireTrackingUrls(it) }
        val timestamp = System.currentTimeMillis()
        val event = "complete"
        synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
        CoroutineScope(Dispatchers.Main).launch(
            block = { MrecCompletionReporter(
                this@CrackleRtbMrecVideo
            ).report() }
        )
        // completed is set after the report job has been launched, not after it has run.
        completed.set(true)
    }

    @JavascriptInterface
    fun trackImpression() {
        listener?.onAdImpression()
        adResponse?.let { TrackerUrlHelper.fireImpressionUrls(it.impressionUrls) }
        val timestamp = System.currentTimeMillis()
        // Logged under the name "impressions", while the VAST tracking keys elsewhere are
        // singular.
        val event = "impressions"
        synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
        CoroutineScope(Dispatchers.Main).launch(
            block = { MrecImpressionJob(
                this@CrackleRtbMrecVideo
            ).run() }
        )
    }

    @JavascriptInterface
    fun muteAudio() {
        // Mute and unmute are ignored after completion, so end-card interaction fires no volume
        // trackers.
        if (!completed.get()) {
            adResponse?.linear?.trackingUrls?.filter { it.key == "mute" }?.flatMap { it.value }
                ?.let { TrackerUrlHelper.fireTrackingUrls(it) }
            val timestamp = System.currentTimeMillis()
            val event = "mute"
            synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
            CoroutineScope(Dispatchers.Main).launch(
                block = { MrecVideoMuteTask(
                    this@CrackleRtbMrecVideo
                ).run() }
            )
        }
    }

    @JavascriptInterface
    fun unMuteAudio() {
        if (!completed.get()) {
            adResponse?.linear?.trackingUrls?.filter { it.key == "unMute" }?.flatMap { it.value }
                ?.let { TrackerUrlHelper.fireTrackingUrls(it) }
            val timestamp = System.currentTimeMillis()
            val event = "unMute"
            synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
            CoroutineScope(Dispatchers.Main).launch(
                block = { fireVolumeChange(
                    this@CrackleRtbMrecVideo
                ) }
            )
        }
    }

    @JavascriptInterface
    fun handleClickEndCard() {
        try {
            // Matches by identity (===): endCards was built by sorting these same companion
            // objects, so its first element is found in the list. A missing match or a null
            // clickThroughUrl falls back to redirectLink. Unlike the other click handlers, this
            // one does not wait for started.
            val url = adResponse?.companions
                ?.firstOrNull { it === endCards?.getOrNull(0) }?.clickThroughUrl
                ?: redirectLink
            // With no usable URL, nothing is fired, logged or opened.
            if (url.isNotEmpty()) {
                endCards?.getOrNull(0)?.let { TrackerUrlHelper.fireClickUrls(it.clickTrackingUrls) }
                val timestamp = System.currentTimeMillis()
                val event = "clickEndCard"
                synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
                openInBrowser(url)
                CoroutineScope(Dispatchers.Main).launch(
                    block = { MrecClickJob(
                        this@CrackleRtbMrecVideo
                    ).run() }
                )
            }
        } catch (_: Throwable) {
        }
    }

    @JavascriptInterface
    fun handleClickPrivacyIcon() {
        try {
            // Icon clicks do nothing before playback starts. They fire no listener callback and
            // launch no job.
            if (started.get()) {
                val url = adResponse?.icons
                    ?.firstOrNull { it === privacyIcons?.getOrNull(0) }?.clickThroughUrl
                    ?: redirectLink
                if (url.isNotEmpty()) {
                    privacyIcons?.getOrNull(0)?.let { TrackerUrlHelper.fireClickUrls(it.clickTrackingUrls) }
                    val timestamp = System.currentTimeMillis()
                    val event = "clickIcon"
                    synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
                    openInBrowser(url)
                }
            }
        } catch (_: Throwable) {
        }
    }

    @JavascriptInterface
    fun handleClickVideo() {
        try {
            if (started.get()) {
                // The ad's own click-through URL is preferred, and redirectLink is used when it is
                // null.
                val url = adResponse?.clickThroughUrl ?: redirectLink
                if (url.isNotEmpty()) {
                    listener?.onAdClicked()
                    adResponse?.let { TrackerUrlHelper.fireClickUrls(it.clickTrackingUrls) }
                    openInBrowser(url)
                    val timestamp = System.currentTimeMillis()
                    val event = "click"
                    synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
                    CoroutineScope(Dispatchers.Main).launch(
                        block = { MrecVideoClickTask(
                            this@CrackleRtbMrecVideo
                        ).run() }
                    )
                }
            }
        } catch (_: Throwable) {
        }
    }

    @JavascriptInterface
    fun handleClickSkip() {
        // isFinished is set even when the video already completed. Skip trackers fire only before
        // completion.
        isFinished.set(true)
        if (!completed.get()) {
            try {
                adResponse?.linear?.trackingUrls?.filter { it.key == "skip" }?.flatMap { it.value }
                    ?.let { TrackerUrlHelper.fireTrackingUrls(it) }
                val timestamp = System.currentTimeMillis()
                val event = "skip"
                synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
                CoroutineScope(Dispatchers.Main).launch(
                    block = { MrecVideoSkipTask(
                        this@CrackleRtbMrecVideo
                    ).run() }
                )
            } catch (_: Throwable) {
            }
        }
    }

    fun openInBrowser(url: String) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because this context need not be an Activity. A
            // failure, such as no app able to open the URL, is swallowed.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (_: Throwable) {
        }
    }

    fun openClickUrl(url: String) {
        // Unlike openInBrowser, this is not wrapped in try/catch. If no activity can handle the
        // URL, the exception propagates and clickTrackers are not fired.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        TrackerUrlHelper.fireClickUrls(clickTrackers)
        CoroutineScope(Dispatchers.Main).launch(
            block = { fireClick(
                this@CrackleRtbMrecVideo
            ) }
        )
    }

    fun loadAdHtml(base64: String, type: String) {
        // Configures the WebView, picks a template by MIME type, fills its placeholders and
        // registers the pre-draw listener that later loads the page. It does nothing useful if
        // show has not yet created webView.
        val safeWebView = webView
        val settings = safeWebView?.settings

        safeWebView?.apply {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // Page script reaches this view's @JavascriptInterface methods through the global name
            // "android".
            addJavascriptInterface(this@CrackleRtbMrecVideo, "android")

            settings?.apply {
                cacheMode = WebSettings.LOAD_DEFAULT
                javaScriptEnabled = true
                // Lets the video start without a tap.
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

            webChromeClient = VideoChromeClient()
            webViewClient = MrecWebViewClient(this@CrackleRtbMrecVideo)
        }


        try {

            // For example, "application/x-mpegURL" selects video_ad_hls.html. An unknown type
            // fails with code 200 and returns before end cards, icons or the listener are set up.
            val assetName = when (type) {
                "application/dash+xml" -> "video_ad_dash.html"
                "application/x-mpegURL", "application/x-mpegurl" -> "video_ad_hls.html"
                "video/mp4", "video/x-quicktime", "video/webm", "video/3gpp" -> "video_ad.html"
                else -> {
                    listener?.onAdFailedToDisplay("Invalid Ad Format Error")
                    adResponse?.errorUrls?.let { TrackerUrlHelper.fireErrorUrls(it, 200) }
                    return
                }
            }
            val stream = resources.assets.open(assetName)
            // Position of each creative type in the preference list
            val typeOrder = TypePriority.creativeTypes.withIndex().associate { it.value to it.index }
            // End cards and privacy icons are ranked by the position of their type in the creative
            // preference list. Only the first of each is used below.
            endCards = adResponse?.companions?.sortedWith(CompanionComparator(typeOrder))?.toMutableList()
            privacyIcons = adResponse?.icons?.sortedWith(IconComparator(typeOrder))?.toMutableList()

            // Must be set before the URL branch below, which reads it.
            isNetworkAvailable.set(CacheChecker.isCached(appContext))

            val html = stream.bufferedReader().use { it.readText() }

            // String.replace swaps every occurrence of each token: CSS_FILE, URL_PLACEHOLDER,
            // VIDEO_TYPE and PRIVACY_IMG.
            val withCss = html.replace("CSS_FILE", "style_mrec.css")
            val withUrl = if (mediaBase64.isNotEmpty()) {
                withCss.replace("URL_PLACEHOLDER", "data:$type;base64,$mediaBase64")
            } else {
                if (!isNetworkAvailable.get()) {
                    adResponse?.errorUrls?.let { TrackerUrlHelper.fireErrorUrls(it, 900) }
                    listener?.onAdFailedToDisplay("Network Error")
                    return
                }
                // The base64 argument is inserted as an escaped URL, not as inline data.
                withCss.replace("URL_PLACEHOLDER", encodeUrlForPage(base64))
            }
            // PRIVACY_IMG becomes the first icon's image URL, or nothing when there is no icon.
            val htmlWithType = withUrl
                .replace("VIDEO_TYPE", type)
                .replace(
                    "PRIVACY_IMG",
                    encodeUrlForPage(
                        if (privacyIconData.isNotEmpty())
                            "data:${privacyIcons?.getOrNull(0)?.mimeType ?: "image/png"};base64,${
                                ShowFullScreenVideo.privacyImageBase64
                            }"
                        else
                            privacyIcons?.getOrNull(0)?.imageUrl ?: ""
                    )
                )


            // Looks only at the first ranked end card. A resource that is whitespace only does not
            // set the flag.
            if (endCards?.getOrNull(0)?.resource != null) {
                val trimmed = endCards?.getOrNull(0)?.resource?.trim()
                if (trimmed != "") {
                    hasPrivacyText.set(true)
                }
            }

            // onAdLoadSucceeded is sent here only when the view is not fixed size.
            if (!useFixedSize.get()) {
                listener?.onAdLoadSucceeded()
            }

            // Asset base URL, so that relative references in the page, such as style_mrec.css,
            // resolve to bundled assets.
            val baseUrl = "file:///android_asset/"
            // The ad page is loaded the first time the view is actually on screen
            preDrawListener = ViewTreeObserver.OnPreDrawListener {
                val rect = Rect()
                val isVisible = visibility == VISIBLE && alpha > 0f && getGlobalVisibleRect(rect) &&
                    rect.height() > 0 && rect.width() > 0
                if (!isFinished.get()) {
                    if (isVisible && !htmlLoaded.get()) {
                        htmlLoaded.set(true)
                        // The page is loaded on the first visible frame only, so playback cannot
                        // begin off screen.
                        webView?.loadDataWithBaseURL(baseUrl, htmlWithType, "text/html", "UTF-8", null)
                    }
                    dispatchVisibilityEvent(isVisible)
                } else {
                    fireViewabilityChange(isVisible)
                }
                true
            }
            viewTreeObserver.addOnPreDrawListener(preDrawListener)
        } catch (e: Throwable) {
            // Failures such as a missing asset or a read error are reported with code 900.
            listener?.onAdFailedToDisplay("${e.message}\n${e.stackTrace.joinToString("\n")}")
            adResponse?.errorUrls?.let { TrackerUrlHelper.fireErrorUrls(it, 900) }


        }
    }

    /**
     * Characters in the allowed set stay as they are, so reserved URL characters and existing %XX
     * escapes survive. Others are escaped; for example, "a b" becomes "a%20b" and a double quote
     * becomes "%22", which keeps the value from breaking the page markup.
     */
    private fun encodeUrlForPage(url: String): String =
        Uri.encode(url, ":/?#[]@!\$&()*+,;=%-._~")

    fun dispatchVisibilityEvent(visible: Boolean) {
        // Acts only on changes. For example, if wasVisible is false and visible is true, the ad
        // resumes (if started), and later visible frames do nothing until it is hidden. wasVisible
        // changes even before start, so an early show/hide fires nothing.
        if (!htmlLoaded.get()) return

        if (isWindowVisible.get()) {
            if (wasVisible.get() != visible) {
                wasVisible.set(visible)
                if (visible) {
                    try {
                        if (started.get()) {
                            webView?.onResume()
                            adResponse?.linear?.trackingUrls
                                ?.filter { it.key == "resume" }
                                ?.flatMap { it.value }
                                ?.let { TrackerUrlHelper.fireTrackingUrls(it) }
                            val timestamp = System.currentTimeMillis()
                            val event = "resume"
                            synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
                            CoroutineScope(Dispatchers.Main).launch(
                                block = { fireResume(this@CrackleRtbMrecVideo) }
                            )
                        }
                    } catch (_: Throwable) {
                    }
                } else {
                    pauseAd()
                }
            }
        } else if (wasVisible.get()) {
            wasVisible.set(false)
            pauseAd()
        }
    }

    fun pauseAd() {
        // Ignored before playback starts. Otherwise it pauses the WebView, fires "pause" trackers,
        // logs the event and runs MrecVideoPauser on the main dispatcher.
        try {
            if (!started.get()) return
            webView?.onPause()
            adResponse?.linear?.trackingUrls
                ?.filter { it.key == "pause" }
                ?.flatMap { it.value }
                ?.let { TrackerUrlHelper.fireTrackingUrls(it) }
            val timestamp = System.currentTimeMillis()
            val event = "pause"
            synchronized(this) { trackingEvents.add(Pair(timestamp, event)) }
            CoroutineScope(Dispatchers.Main).launch(
                block = { MrecVideoPauser(this@CrackleRtbMrecVideo).pause() }
            )
        } catch (_: Throwable) {
        }
    }

    fun fireViewabilityChange(visible: Boolean) {
        // The same change-only logic as dispatchVisibilityEvent, but sent to the end card over the
        // MRAID bridge once mraidReady is set.
        if (!mraidReady.get()) return

        if (isWindowVisible.get()) {
            if (lastViewable.get() != visible) {
                lastViewable.set(visible)
                mraidBridge?.sendCommand("fireMraidViewabilityChangeEvent?isVisibleState=$visible")
            }
        } else if (lastViewable.get()) {
            lastViewable.set(false)
            mraidBridge?.sendCommand("fireMraidViewabilityChangeEvent?isVisibleState=false")
        }
    }

    public override fun onWindowVisibilityChanged(visibility: Int) {
        // Counts as visible only if both the window and this view are VISIBLE. The result feeds
        // the video handler or the MRAID handler, depending on isFinished.
        val visibleNow = visibility == VISIBLE && this.visibility == VISIBLE
        isWindowVisible.set(visibleNow)
        if (!isFinished.get()) {
            dispatchVisibilityEvent(visibleNow)
        } else {
            fireViewabilityChange(visibleNow)
        }

        super.onWindowVisibilityChanged(visibility)
    }

    public override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // changedView may be an ancestor, so the passed value is combined with this view's own
        // visibility. A hidden ancestor with a VISIBLE child still reports visibility as not
        // VISIBLE here.
        val visibleNow = visibility == VISIBLE && this.visibility == VISIBLE
        isWindowVisible.set(visibleNow)
        if (!isFinished.get()) {
            dispatchVisibilityEvent(visibleNow)
        } else {
            fireViewabilityChange(visibleNow)
        }
        super.onVisibilityChanged(changedView, visibility)
    }
}
