/*
 * Adapts one ad source to the mediation core's SSP interface. Banners come from the raw response
 * either as a downloaded image or as HTML rendered in a WebView, and interstitial and rewarded ads
 * are loaded through the RTB SDK. Each load path first checks that rawResponse is a list of at
 * least six entries and dispatches on its entry 3. On success it queues a payload with
 * AdMediationManager.addAdToQueue, reports the price and calls onAdLoaded; the show and destroy
 * methods later get that payload back, a three-entry list for full-screen ads and the FrameLayout
 * container for banners. Banner impressions are counted by a pre-draw listener that also fires the
 * ping URL from entry 2, and full-screen impressions are counted when the RTB ad reports it is
 * displayed.
 */
package tech.jalvalor.s13

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.net.HttpURLConnection
import java.net.URL

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdLoadCallback
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

/**
 * 13 SSP Adapter Implementation
 * 
 * This class implements the SSP interface for 13.
 */
@Keep
class ZZS13 : SSP {
    
    companion object {
        @get:Keep
        val instance: ZZS13 = ZZS13()
    }
    
    override fun getName(): String = "13"
    
    override fun getSdkVersion(): String {
            return "0.0.0"
        }
    /**
     * The same version string appears in the tag passed with every logged exception in this class.
     */
    override fun getAdapterVersion(): String = "1.2.0.0"

    /**
     * Built anew on each read, so every failure report gets its own AdsError with code -1.
     */
    val internalErrorMsg: AdsError
        get() = AdsError(-1, "Internal Error")
    
    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onRecordImpression: () -> Unit,
        onPriceAvailable: (Double) -> Unit,
        cpm: Double,
        rawResponse: Any,
        expiryDurationMs: Long,
        extras: Bundle,
        ttlSeconds: Int,
        isHybridAd: Boolean,
        crackleRequestId: String,
        encryptedMbid: String
    ) {
        // Forwards to the private loader. A hybrid ad is loaded as AdFormat.B(); otherwise the
        // first listed format is used, so adFormat must not be empty in that case or the index
        // throws before the listener hears anything. expiryDurationMs, extras and encryptedMbid
        // are not passed on.
        loadBannerAd(
            context = context,
            adUnitId = adUnitId,
            adFormat = if (isHybridAd) AdFormat.B() else adFormat[0],
            listener = crackleAdViewAdListener,
            callback = onRecordImpression,
            priceCallback = onPriceAvailable,
            price = cpm,
            params = rawResponse,
            ttl = ttlSeconds,
            bidId = crackleRequestId
        )
    }
    
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onRecordImpression: () -> Unit,
        onPriceAvailable: (Double) -> Unit,
        cpm: Double,
        rawResponse: Any,
        expiryDurationMs: Long,
        extras: Bundle,
        ttlSeconds: Int,
        isHybridAd: Boolean,
        crackleRequestId: String,
        encryptedMbid: String,
        keyValueString: String
    ) {
        // Same forwarding as loadBannerAd, but a hybrid ad becomes AdFormat.U(), and
        // keyValueString is dropped as well; sizing and queuing come from the shared banner path.
        loadBannerAd(
            context = context,
            adUnitId = adUnitId,
            adFormat = if (isHybridAd) AdFormat.U() else adFormat[0],
            listener = crackleAdViewAdListener,
            callback = onRecordImpression,
            priceCallback = onPriceAvailable,
            price = cpm,
            params = rawResponse,
            ttl = ttlSeconds,
            bidId = crackleRequestId
        )
    }
    
    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onRecordImpression: () -> Unit,
        onPriceAvailable: (Double) -> Unit,
        cpm: Double,
        rawResponse: Any,
        expiryDurationMs: Long,
        extras: Bundle,
        ttlSeconds: Int,
        keyValueString: String,
        crackleRequestId: String
    ) {
        // The raw response must be a list of at least six entries; anything else fails the load at
        // once with code -1, before any network work.
        if (rawResponse !is List<*> || rawResponse.size < 6) {
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            return
        }
        // Only entry 3 equal to "2" selects the RTB full-screen path; "0" or "1", which the banner
        // path accepts, fail here.
        if (rawResponse[3] == "2") {
            // The loader runs on the IO dispatcher in the process-wide lifecycle scope, so the
            // load is not tied to any activity and outlives the caller's screen.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                InterstitialLoader(adUnitId, crackleAdListener, this@ZZS13, context, cpm, rawResponse, ttlSeconds, crackleRequestId, onPriceAvailable).loadInterstitialAd()
            }
        } else {
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
        }
    }
    
    /**
     * Holds the load arguments so the coroutine only has to call loadInterstitialAd; they all pass
     * through to the listener it installs.
     */
    private class InterstitialLoader(
        private val adUnitID: String,
        private val crackleAdListener: CrackleAdListener,
        private val ssp: ZZS13,
        private val context: Context,
        private val cpm: Double,
        private val rawResponse: Any,
        private val ttlSeconds: Int,
        private val crackleRequestId: String,
        private val onPriceAvailable: (Double) -> Unit
    ) {
        
        fun loadInterstitialAd() {
            // The network ad unit is loaded from the RTB SDK with the Crackle price as its floor.
            val rtbAd = CrackleRtbInterstitialAd((rawResponse as List<*>)[1] as String)
            // The listener is set before load so neither the success nor the failure callback can
            // be missed; it keeps rtbAd so the loaded object itself can be queued.
            rtbAd.setListener(InterstitialAdListener(crackleAdListener, ssp, adUnitID, cpm, rawResponse, ttlSeconds, crackleRequestId, context, onPriceAvailable, rtbAd))
            rtbAd.load(context, cpm)
        }
    }
    
    /**
     * Receives the RTB interstitial's load-time callbacks. It stays attached only until
     * showInterstitialAd installs its own listener, which then takes over display, click and
     * dismissal reporting.
     */
    private class InterstitialAdListener(
        private val crackleAdListener: CrackleAdListener,
        private val ssp: ZZS13,
        private val adUnitID: String,
        private val cpm: Double,
        private val rawResponse: Any,
        private val ttlSeconds: Int,
        private val crackleRequestId: String,
        private val context: Context,
        private val onPriceAvailable: (Double) -> Unit,
        private val rtbAd: Any
    ) : CrackleRtbInterstitialAdListener {
        
        override fun onAdLoadSucceeded(ad: AdDataFullScreen) {
            val ad2 = CrackleAd(cpm)
            // Queues the payload showInterstitialAd reads back: entry 0 the RTB ad, entry 1 the ad
            // unit id, entry 2 the raw response's entry 3 ("2"), which the show method checks. A
            // ttlSeconds of 0 or less falls back to 55.
            AdMediationManager.addAdToQueue(context.applicationContext, ssp.name, AdFormat.I, listOf(rtbAd, adUnitID, (rawResponse as List<*>)[3]), if (ttlSeconds > 0) ttlSeconds else 55, crackleRequestId, ad2, "")
            // The price is reported divided by 1000, e.g. a cpm of 2.5 is reported as 0.0025,
            // while onAdLoaded gets the undivided cpm.
            onPriceAvailable(cpm / 1000)
            crackleAdListener.onAdLoaded(cpm)
        }
        
        override fun onAdLoadFailed(error: AdError) {
            // The RTB error code and message are passed on unchanged.
            crackleAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
        }
        
        override fun onAdImpression() {
            // The impression is recorded at show time (onRecordImpression).
        }
        
        override fun onAdClicked() {
            crackleAdListener.onAdClicked()
        }
        
        // An expired ad fails its show with the RTB SDK's "Ad Expired Error".
        override fun onAdFailedToDisplay(errMsg: String) {
            crackleAdListener.onAdFailedToShow(AdsError(-1, errMsg))
        }
        
        override fun onAdDisplayed() {
            // No-op
        }
        
        override fun onAdDismissed() {
            // No-op
        }
    }
    
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onRecordImpression: () -> Unit,
        onPriceAvailable: (Double) -> Unit,
        cpm: Double,
        rawResponse: Any,
        extras: String,
        expiryDurationMs: Long,
        userData: Bundle,
        ttlSeconds: Int,
        keyValueString: String,
        crackleRequestId: String
    ) {
        // Same entry checks as loadInterstitialAd: at least six entries, and entry 3 must be "2"
        // for the RTB rewarded path.
        if (rawResponse !is List<*> || rawResponse.size < 6) {
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            return
        }
        if (rawResponse[3] == "2") {
            // Loaded on IO in the process lifecycle scope, as the interstitial is.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                RewardedLoader(adUnitId, crackleAdListener, this@ZZS13, context, cpm, rawResponse, ttlSeconds, crackleRequestId, onPriceAvailable).loadRewardedAd()
            }
        } else {
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
        }
    }
    
    private class RewardedLoader(
        private val adUnitID: String,
        private val crackleAdListener: CrackleAdListener,
        private val ssp: ZZS13,
        private val context: Context,
        private val cpm: Double,
        private val rawResponse: Any,
        private val ttlSeconds: Int,
        private val crackleRequestId: String,
        private val onPriceAvailable: (Double) -> Unit
    ) {
        
        fun loadRewardedAd() {
            // Entry 1 of the raw response names the RTB ad unit and must be a String, or the cast
            // throws inside the coroutine.
            val rtbAd = CrackleRtbRewardedAd((rawResponse as List<*>)[1] as String)
            rtbAd.setListener(RewardedAdListener(crackleAdListener, ssp, adUnitID, cpm, rawResponse, ttlSeconds, crackleRequestId, context, onPriceAvailable, rtbAd))
            rtbAd.load(context, cpm)
        }
    }
    
    /**
     * Load-time callbacks for the RTB rewarded ad, replaced by showRewardedAd's listener once the
     * ad is shown.
     */
    private class RewardedAdListener(
        private val crackleAdListener: CrackleAdListener,
        private val ssp: ZZS13,
        private val adUnitID: String,
        private val cpm: Double,
        private val rawResponse: Any,
        private val ttlSeconds: Int,
        private val crackleRequestId: String,
        private val context: Context,
        private val onPriceAvailable: (Double) -> Unit,
        private val rtbAd: Any
    ) : CrackleRtbRewardedAdListener {
        
        override fun onAdLoadSucceeded(ad: AdDataFullScreen) {
            val ad2 = CrackleAd(cpm)
            // Queues the three-entry payload showRewardedAd reads: the RTB ad, the ad unit id and
            // entry 3 of the raw response; a ttlSeconds of 0 or less becomes 55.
            AdMediationManager.addAdToQueue(context.applicationContext, ssp.name, AdFormat.R, listOf(rtbAd, adUnitID, (rawResponse as List<*>)[3]), if (ttlSeconds > 0) ttlSeconds else 55, crackleRequestId, ad2, "")
            // Same scaling as the interstitial: the cpm divided by 1000 goes to onPriceAvailable,
            // the full cpm to onAdLoaded.
            onPriceAvailable(cpm / 1000)
            crackleAdListener.onAdLoaded(cpm)
        }
        
        override fun onAdLoadFailed(error: AdError) {
            crackleAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
        }
        
        override fun onAdImpression() {
            // The impression is recorded at show time (onRecordImpression).
        }
        
        override fun onAdClicked() {
            crackleAdListener.onAdClicked()
        }
        
        // An expired ad fails its show with the RTB SDK's "Ad Expired Error".
        override fun onAdFailedToDisplay(errMsg: String) {
            crackleAdListener.onAdFailedToShow(AdsError(-1, errMsg))
        }
        
        // The reward is forwarded by the listener installed in showRewardedAd.
        override fun onUserRewarded(rwd: tech.jalvalor.cracklertbsdk.data.CrackleReward) = Unit

        override fun onAdDisplayed() {
            // No-op
        }
        
        override fun onAdDismissed() {
            // No-op
        }
    }
    
    /**
     * isRewardedInterstitialSupported returns false, and this load returns without calling
     * crackleAdListener.
     */
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onRecordImpression: () -> Unit,
        onPriceAvailable: (Double) -> Unit,
        cpm: Double,
        rawResponse: Any,
        extras: String,
        expiryDurationMs: Long,
        userData: Bundle,
        ttlSeconds: Int,
        keyValueString: String,
        crackleRequestId: String
    ) {
        // No-op
    }
    
    /**
     * isAppOpenSupported returns false; the call returns with no callback.
     */
    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onRecordImpression: () -> Unit,
        onPriceAvailable: (Double) -> Unit,
        cpm: Double,
        rawResponse: Any,
        expiryDurationMs: Long,
        extras: Bundle,
        ttlSeconds: Int,
        crackleRequestId: String
    ) {
        // No-op
    }
    
    /**
     * isNativeAdSupported returns false; no listener callback is made here.
     */
    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onRecordImpression: () -> Unit,
        onPriceAvailable: (Double) -> Unit,
        cpm: Double,
        rawResponse: Any,
        expiryDurationMs: Long,
        extras: Bundle,
        ttlSeconds: Int,
        crackleRequestId: String,
        encryptedMbid: String
    ) {
        // No-op
    }
    
    /**
     * isBidSupported returns false, and crackleInAppListener is not called here.
     */
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        cpm: Double,
        crackleRequestId: String,
        userGDPRConsent: Boolean,
        mediation: String,
        crackleInAppListener: AdLoadCallback
    ) {
        // 13 SSP does not support bidding
    }
    
    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        slotId: Int,
        crackleId: String,
        onInitialized: () -> Unit
    ) {
        // Nothing is set up, so onInitialized runs at once and on the caller's thread, even though
        // isInitRequired returns true.
        onInitialized()
    }
    
    override fun isInitRequired(): Boolean = true
    
    override fun isBidSupported(): Boolean {
            return false
        }
    override fun isCompatibleWithPublisher(): Boolean = true
    
    /**
     * Every banner format is accepted; onAdSucceeded sizes any format it does not list at 320x50.
     */
    override fun isBannerAdSupported(adFormat: AdFormat): Boolean {
        return true
    }
    
    override fun isInterstitialSupported(): Boolean = true
    
    override fun isRewardedSupported(): Boolean = true
    
    override fun isRewardedInterstitialSupported(): Boolean {
            return false
        }
    override fun isAppOpenSupported(): Boolean {
            return false
        }
    override fun isNativeAdSupported(): Boolean {
            return false
        }
    override fun isCachingSupported(): Boolean {
            return false
        }
    override fun isFSNSupported(): Boolean {
            return false
        }
    override fun isAdAttributionEnabled(): Boolean = true
    
    override fun setAppVolume(context: Context, volume: Double) {
        // No-op
    }
    
    override fun registerWebView(webView: WebView) {
        // No-op
    }
    
    /**
     * Returns false; the RTB full-screen loads still pass cpm to their own load call as the floor.
     */
    override fun canSetFloorPrice(): Boolean {
        return false
    }

    override fun canPassKeyValueInReporting(): Boolean {
        return false
    }
    /**
     * Builds the WebView for HTML banners: JavaScript and DOM storage on, no cache, no zoom or
     * scrolling, hardware layer. A failure while configuring is logged and the partly configured
     * view is still returned to the caller.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initializeWebView(context: Context): WebView {
        val view = WebView(context)

        try {
            val webSettings = view.settings
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            // LOAD_NO_CACHE makes each banner load fetch its resources from the network instead of
            // reusing cached copies.
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

            view.webViewClient = PageLoadClient(context)
            view.webChromeClient = WebChromeClient()


            webSettings.apply {
                allowContentAccess = false
                setSupportZoom(false)
                builtInZoomControls = false
                displayZoomControls = false
            }


            view.apply {
                isScrollContainer = false
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                // Scrolling and overscroll are off so the fixed-size banner content does not move
                // inside its frame.
                overScrollMode = View.OVER_SCROLL_NEVER
            }


            view.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        } catch (th: Throwable) {
            AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
        }
        return view
    }
    /**
     * Shared banner and unified loader. Entry 3 of params picks how the creative is built: "0"
     * downloads an image from the URL in adUnitId, "1" renders adUnitId as HTML in a WebView,
     * anything else fails with code -1. Both paths end in onAdSucceeded, which wraps the view,
     * queues it and calls onAdLoaded.
     */
    private fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        listener: CrackleAdViewAdListener,
        callback: () -> Unit,
        priceCallback: (Double) -> Unit,
        price: Double,
        params: Any,
        ttl: Int,
        bidId: String
    ){
        // The six-entry check guards the later reads of entries 2 to 5.
        if(params !is List<*> || params.size<6){
            listener.onAdFailedToLoad(internalErrorMsg)
            return
        }
        when(params[3]){
            "0" -> {
                // The image is fetched on a background thread; only setting the bitmap is posted
                // to the main thread.
                MainThreadRunner.runBackgroundTask{
                    try{
                        val imageView = ImageView(context)
                        
                        // adUnitId is used as the image's URL in this path.
                        val input = URL(adUnitId).openStream()
                        // use closes the stream even if decoding throws; decodeStream gives null
                        // for data it cannot decode, which falls through to the failure below.
                        val bitmap = input.use { BitmapFactory.decodeStream(it) }
                        
                        bitmap?.let { bmp ->
                            MainThreadRunner.runOnMainThread {
                                imageView.setImageBitmap(bmp)
                            }
                            // Success is reported without waiting for the posted setImageBitmap to
                            // run.
                            onAdSucceeded(context,imageView,adFormat,listener,callback,priceCallback,price,params,ttl,bidId)
                            
                            // Returning here skips the failure report below, which is reached only
                            // when decoding gave null or a step threw.
                            return@runBackgroundTask
                        }
                    }
                    catch (th:Throwable){
                        AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
                    }
                    listener.onAdFailedToLoad(internalErrorMsg)

                }
            }
            "1"->{
                // The WebView is created and driven on the main thread, so this path runs on
                // Dispatchers.Main in the process lifecycle scope; delay suspends without blocking
                // that thread.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    // Declared outside the try so the catch can destroy a view created before the
                    // failure.
                    var createdView: WebView? = null
                    try {
                        val webView = initializeWebView(context)
                        createdView = webView
                        // Entry 4 is the page's base URL; an empty string becomes null, which
                        // WebView treats as about:blank.
                        val baseUrl = params[4] as String
                        // adUnitId holds HTML markup in this path, placed after the head of the
                        // page built by scriptToHtml.
                        webView.loadDataWithBaseURL(
                            baseUrl.ifEmpty { null },
                            scriptToHtml(adUnitId),
                            "text/html",
                            "UTF-8",
                            null
                        )
                        // Gives the page 500 ms to render before the first content check;
                        // checkWebViewContent then keeps polling.
                        delay(500)
                        checkWebViewContent(context,webView,adFormat,listener,callback,priceCallback,price,params,ttl,bidId)
                        

                    } catch (th: Throwable) {
                        AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
                        createdView?.destroy()
                        listener.onAdFailedToLoad(internalErrorMsg)
                    }
                }
            }
            else->{
                listener.onAdFailedToLoad(internalErrorMsg)
            }
        }
    }
    /**
     * Wraps the markup in a minimal HTML document with zero margin and padding, so the creative
     * starts at the banner's top-left corner.
     */
    private fun scriptToHtml(ad: String): String {
        val html = """
            <!DOCTYPE html>
            <html>
                <head>
                    <style>
                        html, body {
                            margin: 0;
                            padding: 0;
                        }
                    </style>
                </head>
              $ad
            </html>
        """.trimIndent()
        return html
    }
    /**
     * Polls the rendered page until it holds every marker from params entry 5, split on "~~~". The
     * first check runs with retry 1 after the 500 ms wait; each miss schedules another check 500
     * ms later while retry is 8 or less, so up to nine checks run, the last about 4.5 s after
     * loading began, after which the view is destroyed and noFill reported.
     */
    private fun checkWebViewContent(context: Context,webView: WebView,adFormat: AdFormat, 
        listener: CrackleAdViewAdListener,callback: () -> Unit,priceCallback: (Double) -> Unit,price: Double,params: List<*>,ttl: Int,bidId: String,retry:Int = 1) {
        try {
            // evaluateJavascript hands back the page's outer HTML as a JSON-encoded string, so the
            // markers are matched against that encoded text; a null result counts as empty.
            webView.evaluateJavascript("(function() { return document.documentElement.outerHTML; })();") { html ->
                val htmlString = html ?: ""
                // For example "a~~~b" needs both "a" and "b" present. An empty entry 5 splits to
                // one empty marker, which any string contains, so the first check succeeds.
                val splitList = (params[5] as String).split("~~~")
                if (splitList.all { htmlString.contains(it) }) {
                    onAdSucceeded(context,webView,adFormat,listener,callback,priceCallback,price,params,ttl,bidId)
                } else {
                    if (retry <= 8) {
                        MainThreadRunner.runOnMainThreadWithDelayed({
                            checkWebViewContent(context,webView,adFormat,listener,callback,priceCallback,price,params,ttl,bidId,retry + 1)
                        }, 500L)
                    } else {
                        webView.destroy()
                        listener.onAdFailedToLoad(AdErrors.noFill)
                    }
                }
            }
        }
        catch (th: Throwable) {
            AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
        }
    }

    /**
     * Finishes a banner load: sizes a centered FrameLayout from the ad format, puts the creative
     * in it, attaches the impression listener, then queues the container and reports price and
     * load. The container is the payload destroyBannerAd later receives.
     */
    private fun onAdSucceeded(context: Context,
        view: View,adFormat: AdFormat, listener: CrackleAdViewAdListener
                              ,callback: () -> Unit,priceCallback: (Double) -> Unit,price: Double,params :List<*>,ttl:Int,bidId:String){
        try {
            // Sizes are in dp: B, U, AB and AU get 320x50, LB and LU 320x100, RB and RU 300x250,
            // LeB and LeU 728x90, and any other format 320x50.
            val bannerSize = when (adFormat) {
                is AdFormat.B, is AdFormat.U, is AdFormat.AB, is AdFormat.AU -> {
                    Pair(320, 50)
                }
                is AdFormat.LB, is AdFormat.LU -> {
                    Pair(320, 100)
                }
                AdFormat.RB, AdFormat.RU -> {
                    Pair(300, 250)
                }
                AdFormat.LeB, AdFormat.LeU -> {
                    Pair(728, 90)
                }
                else -> {
                    Pair(320, 50)
                }
            }
            val frameLay = FrameLayout(context)
            // dp become pixels here, e.g. at density 2.75 the 320x50 size becomes 880x138 pixels.
            frameLay.layoutParams = FrameLayout.LayoutParams(
                dpToPx(context, bannerSize.first.toFloat()),
                dpToPx(context, bannerSize.second.toFloat()),
                android.view.Gravity.CENTER
            )
            frameLay.removeAllViews()
            // The creative becomes child 0 of the container, the child destroyBannerAd inspects.
            frameLay.addView(view)
            val viewTreeObserver = frameLay.getViewTreeObserver()
            // The listener is registered before queuing, so the impression is counted on the first
            // visible draw wherever the container is attached later.
            val preDrawListener = PreDrawListener(view, frameLay, callback, params, this,context,listener)
            viewTreeObserver?.addOnPreDrawListener(preDrawListener)

            // The CrackleAd carries the price and the dp size chosen above.
            val crackleAd = CrackleAd(price, bannerSize.first, bannerSize.second)

            // A ttl of 0 or less falls back to 55, as in the full-screen loads.
            AdMediationManager.addAdToQueue(context.getApplicationContext(), name, adFormat, listOf(frameLay), if (ttl > 0) ttl else 55, bidId, crackleAd, "")
            // priceCallback gets price / 1000, e.g. 1.2 becomes 0.0012; onAdLoaded gets the raw
            // price.
            priceCallback(price / 1000)
            listener.onAdLoaded(price)
        }
        catch (th: Throwable) {
            AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 50 dp at density 1.5 gives
     * 75.5, truncated to 75; at density 2.75 it gives 138.
     */
    private fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
    /**
     * Launches the ping on the IO dispatcher in the process lifecycle scope, so the caller, a
     * pre-draw callback on the main thread, does not wait for the network.
     */
    fun firePings(url: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO, block = FirePingsCoroutine(url))
    }
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        customRootLayout: View?,
        container: ViewGroup,
        iconImageHolder: View?,
        clickableViews: List<View>
    ): ViewGroup {
        // isNativeAdSupported returns false; an empty FrameLayout is returned so callers still get
        // a ViewGroup.
        return FrameLayout(context)
    }
    /**
     * Tears down a banner payload on the main thread. For the FrameLayout queued by onAdSucceeded,
     * a WebView child is destroyed and removed, an ImageView child is only removed, and any other
     * payload or child is left as it is.
     */
    override fun destroyBannerAd(any: Any){
        MainThreadRunner.runOnMainThread{
            try{
                when(any){
                    is ViewGroup->{
                        when(val view = any.getChildAt(0)){
                            is WebView->{
                                view.destroy()
                                any.removeAllViews()
                            }
                        }
                        when(val view = any.getChildAt(0)){
                            is ImageView->{
                                any.removeAllViews()
                            }
                        }
                    }
                }
            }
            catch(th:Throwable){
                AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
            }
        }
    }
    override fun destroyNativeAd(ad: CrackleNativeAd){
    }
    
    /**
     * Shows a queued interstitial. The payload must be the three-entry list queued at load, with
     * entry 2 equal to "2" and entry 0 a CrackleRtbInterstitialAd; any other shape fails the show
     * with code -1.
     */
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onRecordImpression: () -> Unit,
        onPriceAvailable: (Double) -> Unit,
        ttlSeconds: Int
    ) {
        try {
            if (ad !is List<*> || ad.size < 3) {
                crackleAdListener.onAdFailedToShow(internalErrorMsg)
                return
            }
            if (ad[2] == "2") {
                val rtbAd = ad[0]
                if (rtbAd is CrackleRtbInterstitialAd) {
                    // Replaces the load-time listener, so from here on display, click and
                    // dismissal go to the crackleAdListener passed to this show call.
                    rtbAd.setListener(object : CrackleRtbInterstitialAdListener {
                        override fun onAdDisplayed() {
                            crackleAdListener.onAdDisplayed()
                            // The impression callback runs right after onAdDisplayed is forwarded.
                            onRecordImpression()
                        }
                        override fun onAdFailedToDisplay(errMsg: String) {
                            crackleAdListener.onAdFailedToShow(AdsError(-1, errMsg))
                        }
                        override fun onAdImpression() {
                            // Recorded when displayed (onRecordImpression above).
                        }
                        override fun onAdClicked() {
                            crackleAdListener.onAdClicked()
                        }
                        override fun onAdDismissed() {
                            crackleAdListener.onAdDismissed()
                        }
                        // The ad is already loaded, so load callbacks are ignored here.
                        override fun onAdLoadFailed(error: AdError) = Unit
                        override fun onAdLoadSucceeded(ad: AdDataFullScreen) = Unit
                    })
                    // show is called only after the new listener is in place, so no display
                    // callback is missed.
                    rtbAd.show(activity)
                } else {
                    crackleAdListener.onAdFailedToShow(internalErrorMsg)
                }
            } else {
                crackleAdListener.onAdFailedToShow(internalErrorMsg)
            }
        } catch (th: Throwable) {
            // Any exception while showing is logged and reported as a failed show with code -1.
            AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
            crackleAdListener.onAdFailedToShow(internalErrorMsg)
        }
    }
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        return FrameLayout(context)
    }
    
    /**
     * Same payload checks and listener swap as showInterstitialAd, for the CrackleRtbRewardedAd
     * queued by loadRewardedAd, with the reward forwarded as well.
     */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onRecordImpression: () -> Unit,
        onPriceAvailable: (Double) -> Unit,
        ttlSeconds: Int
    ) {
        try {
            if (ad !is List<*> || ad.size < 3) {
                crackleAdListener.onAdFailedToShow(internalErrorMsg)
                return
            }
            if (ad[2] == "2") {
                val rtbAd = ad[0]
                if (rtbAd is CrackleRtbRewardedAd) {
                    rtbAd.setListener(object : CrackleRtbRewardedAdListener {
                        override fun onAdDisplayed() {
                            crackleAdListener.onAdDisplayed()
                            onRecordImpression()
                        }
                        override fun onAdFailedToDisplay(errMsg: String) {
                            crackleAdListener.onAdFailedToShow(AdsError(-1, errMsg))
                        }
                        override fun onAdImpression() {
                            // Recorded when displayed (onRecordImpression above).
                        }
                        override fun onAdClicked() {
                            crackleAdListener.onAdClicked()
                        }
                        override fun onAdDismissed() {
                            crackleAdListener.onAdDismissed()
                        }
                        override fun onAdLoadFailed(error: AdError) = Unit
                        override fun onAdLoadSucceeded(ad: AdDataFullScreen) = Unit
                        override fun onUserRewarded(rwd: tech.jalvalor.cracklertbsdk.data.CrackleReward) {
                            // The RTB SDK's reward is copied into the core's CrackleReward with
                            // the same amount and type.
                            crackleUserRewardListener.onUserRewarded(tech.jalvalor.core_sdk.CrackleReward(rwd.amount, rwd.type))
                        }
                    })
                    rtbAd.show(activity)
                } else {
                    crackleAdListener.onAdFailedToShow(internalErrorMsg)
                }
            } else {
                crackleAdListener.onAdFailedToShow(internalErrorMsg)
            }
        } catch (th: Throwable) {
            AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
            crackleAdListener.onAdFailedToShow(internalErrorMsg)
        }
    }
    
    /**
     * isRewardedInterstitialSupported returns false; no callback is made.
     */
    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onRecordImpression: () -> Unit,
        onPriceAvailable: (Double) -> Unit,
        ttlSeconds: Int
    ) {
        // No-op
    }
    
    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onRecordImpression: () -> Unit,
        onPriceAvailable: (Double) -> Unit
    ) {
        // No-op
    }

    /**
     * The HTML banner's page client: a link the ad opens goes to the device's browser instead of
     * replacing the banner's page.
     */
    private class PageLoadClient(private val context: Context) : WebViewClient() {
        /**
         * Returning true stops the WebView from loading the URL itself. FLAG_ACTIVITY_NEW_TASK is
         * needed to start an activity from a context that is not an Activity; if no app can open
         * the link, the error is logged and the banner stays as it was.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, request.url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (th: Throwable) {
                AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
            }
            return true
        }
    }

    /**
     * Records the banner's impression the first time its container is drawn on screen: the
     * impression callback, then the ping of the raw response's entry 2 (a URL; none when empty).
     * It then removes itself, so an impression is counted once.
     */
    private class PreDrawListener(
        private val view: View,
        private val container: ViewGroup,
        private val onImpression: () -> Unit,
        private val params: List<*>,
        private val ssp: ZZS13,
        private val context: Context,
        private val listener: CrackleAdViewAdListener
    ) : ViewTreeObserver.OnPreDrawListener {
        /**
         * Set before the callbacks run so a second onPreDraw cannot count the impression again.
         */
        private var recorded = false

        override fun onPreDraw(): Boolean {
            try {
                // isShown needs the container and all its ancestors to be visible, and
                // getGlobalVisibleRect is true only when some part of the view is on screen; until
                // both hold, the listener stays registered and checks again on each frame.
                if (!recorded && container.isShown && view.getGlobalVisibleRect(Rect())) {
                    recorded = true
                    // Removing the listener stops later frames from calling it at all once the
                    // impression is counted.
                    container.viewTreeObserver.removeOnPreDrawListener(this)
                    onImpression()
                    (params[2] as? String)?.takeIf { it.isNotEmpty() }?.let { ssp.firePings(it) }
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
            }
            // Always returns true so the frame is drawn whether or not the impression was
            // recorded.
            return true
        }
    }

    /** GETs the ping URL; the answer is not read. */
    private class FirePingsCoroutine(private val url: String) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // Reading responseCode sends the request and waits for the status line; disconnect
                // then releases the connection, and any failure is only logged.
                connection.responseCode
                connection.disconnect()
            } catch (th: Throwable) {
                AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
            }
        }
    }
}
