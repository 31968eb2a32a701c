package tech.jalvalor.s13

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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
import tech.jalvalor.cracklertbsdk.ads.IcrackleRtbInterstitialLiveShowEvent
import tech.jalvalor.cracklertbsdk.ads.IcrackleRtbRewardedLiveShowEvent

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
    
    override val name: String = "13"
    
    override val sdkVersion: String
        get() {
            return "0.0.0"
        }
    override val adapterVersion: String = "1.2.0.0"

    /**
     * Builds a new AdsError with code -1 on every read.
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
        // Hybrid requests are always rendered at the AdFormat.B size, whatever adFormat holds.
        // Otherwise the first entry is used, and an empty list throws IndexOutOfBoundsException.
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
        // Same routing as loadBannerAd, but hybrid requests use AdFormat.U.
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
        // Only type "2" is loaded through the RTB SDK, with rawResponse[1] as the network ad unit
        // id. At least six entries are required before any index is read.
        if (rawResponse !is List<*> || rawResponse.size < 6) {
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            return
        }
        if (rawResponse[3] == "2") {
            // Launched in the process-wide lifecycle scope on IO, so the load is not tied to any
            // screen's lifecycle.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                InterstitialLoader(adUnitId, crackleAdListener, this@ZZS13, context, cpm, rawResponse, ttlSeconds, crackleRequestId, onPriceAvailable).loadInterstitialAd()
            }
        } else {
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
        }
    }
    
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
            CrackleRtbInterstitialAd.getRtbInterstitialAd(
                crackleAdUnitID = adUnitID,
                networkAdUnitID = (rawResponse as List<*>)[1] as String,
                listener = InterstitialAdListener(crackleAdListener, ssp, adUnitID, cpm, rawResponse, ttlSeconds, crackleRequestId, context, onPriceAvailable),
            )
        }
    }
    
    private class InterstitialAdListener(
        private val crackleAdListener: CrackleAdListener,
        private val ssp: ZZS13,
        private val adUnitID: String,
        private val cpm: Double,
        private val rawResponse: Any,
        private val ttlSeconds: Int,
        private val crackleRequestId: String,
        private val context: Context,
        private val onPriceAvailable: (Double) -> Unit
    ) : tech.jalvalor.cracklertbsdk.RtbAdListener {
        
        override fun onAdLoadSuccess(ad: Any?) {
            val ad2 = CrackleAd(cpm)
            // The queued list is [loaded ad, adUnitID, type marker]. showInterstitialAd relies on
            // that layout: it needs at least 3 entries, the ad at index 0 and "2" at index 2. A
            // ttl of 0 or less becomes 55 seconds.
            AdMediationManager.addAdToQueue(context.applicationContext, ssp.name, AdFormat.Interstitial(), listOf(ad, adUnitID, (rawResponse as List<*>)[3]), if (ttlSeconds > 0) ttlSeconds else 55, crackleRequestId, ad2, "")
            // cpm / 1000 is the per-impression price, for example 4.0 gives 0.004.
            onPriceAvailable(cpm / 1000)
            crackleAdListener.onAdLoaded(cpm)
        }
        
        override fun onAdLoadFailed(error: tech.jalvalor.core_sdk.AdsError) {
            // The error is rewrapped into a new AdsError with the same code and message.
            crackleAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
        }
        
        override fun onAdImpression() {
            crackleAdListener.onAdImpression()
        }
        
        override fun onAdClicked() {
            crackleAdListener.onAdClicked()
        }
        
        override fun onAdExpired() {
            crackleAdListener.onAdExpired()
        }
        
        override fun onAdShowError(error: tech.jalvalor.core_sdk.AdsError) {
            crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
        }
        
        /**
         * Shown and closed events are delivered through the listener set in showInterstitialAd,
         * not through this load-time listener.
         */
        override fun onAdShown() {
            // No-op
        }
        
        override fun onAdClosed() {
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
        // Same checks as loadInterstitialAd: at least six entries, and only type "2" is loaded.
        if (rawResponse !is List<*> || rawResponse.size < 6) {
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            return
        }
        if (rawResponse[3] == "2") {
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
            CrackleRtbRewardedAd.getRtbRewardedAd(
                crackleAdUnitID = adUnitID,
                networkAdUnitID = (rawResponse as List<*>)[1] as String,
                listener = RewardedAdListener(crackleAdListener, ssp, adUnitID, cpm, rawResponse, ttlSeconds, crackleRequestId, context, onPriceAvailable),
            )
        }
    }
    
    private class RewardedAdListener(
        private val crackleAdListener: CrackleAdListener,
        private val ssp: ZZS13,
        private val adUnitID: String,
        private val cpm: Double,
        private val rawResponse: Any,
        private val ttlSeconds: Int,
        private val crackleRequestId: String,
        private val context: Context,
        private val onPriceAvailable: (Double) -> Unit
    ) : tech.jalvalor.cracklertbsdk.RtbAdListener {
        
        override fun onAdLoadSuccess(ad: Any?) {
            val ad2 = CrackleAd(cpm)
            // Same payload layout as the interstitial: showRewardedAd reads index 0 for the ad and
            // index 2 for "2".
            AdMediationManager.addAdToQueue(context.applicationContext, ssp.name, AdFormat.Rewarded(), listOf(ad, adUnitID, (rawResponse as List<*>)[3]), if (ttlSeconds > 0) ttlSeconds else 55, crackleRequestId, ad2, "")
            onPriceAvailable(cpm / 1000)
            crackleAdListener.onAdLoaded(cpm)
        }
        
        override fun onAdLoadFailed(error: tech.jalvalor.core_sdk.AdsError) {
            crackleAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
        }
        
        override fun onAdImpression() {
            crackleAdListener.onAdImpression()
        }
        
        override fun onAdClicked() {
            crackleAdListener.onAdClicked()
        }
        
        override fun onAdExpired() {
            crackleAdListener.onAdExpired()
        }
        
        override fun onAdShowError(error: tech.jalvalor.core_sdk.AdsError) {
            crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
        }
        
        /**
         * Shown and closed events for display come from the listener installed in showRewardedAd.
         */
        override fun onAdShown() {
            // No-op
        }
        
        override fun onAdClosed() {
            // No-op
        }
    }
    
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
        // No SDK setup happens here; onInitialized is called synchronously.
        onInitialized()
    }
    
    override val isInitRequired: Boolean = true
    
    override val isBidSupported: Boolean
        get() {
            return false
        }
    override val isCompatibleWithPublisher: Boolean = true
    
    override fun isBannerAdSupported(adFormat: AdFormat): Boolean {
        return true
    }
    
    override val isInterstitialSupported: Boolean = true
    
    override val isRewardedSupported: Boolean = true
    
    override val isRewardedInterstitialSupported: Boolean
        get() {
            return false
        }
    override val isAppOpenSupported: Boolean
        get() {
            return false
        }
    override val isNativeAdSupported: Boolean
        get() {
            return false
        }
    override val isCachingSupported: Boolean
        get() {
            return false
        }
    override val isFSNSupported: Boolean
        get() {
            return false
        }
    override val isAdAttributionEnabled: Boolean = true
    
    override fun setAppVolume(context: Context, volume: Double) {
        // No-op
    }
    
    override fun registerWebView(webView: WebView) {
        // No-op
    }
    
    override fun canSetFloorPrice(): Boolean {
        return false
    }

    override fun canPassKeyValueInReporting(): Boolean {
        return false
    }
    @SuppressLint("SetJavaScriptEnabled")
    private fun initializeWebView(context: Context): WebView {
        val view = WebView(context)

        try {
            val webSettings = view.settings
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            // LOAD_NO_CACHE makes every load of the ad page fetch its resources instead of reusing
            // the HTTP cache.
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
                overScrollMode = View.OVER_SCROLL_NEVER
            }


            view.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        } catch (th: Throwable) {
            AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
        }
        return view
    }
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
        // Indices 3, 4 and 5 are read later, so fewer than six entries is rejected up front.
        if(params !is List<*> || params.size<6){
            listener.onAdFailedToLoad(internalErrorMsg)
            return
        }
        // params[3] selects how the banner is rendered: "0" fetches an image from a URL and "1"
        // renders markup in a WebView. Any other value, including the "2" used by the full-screen
        // formats, fails the load.
        when(params[3]){
            "0" -> {
                MainThreadRunner.runBackgroundTask{
                    try{
                        val imageView = ImageView(context)
                        
                        // In the image path adUnitId is the image URL. The stream is read on a
                        // background task because network access is not allowed on the main
                        // thread.
                        val input = URL(adUnitId).openStream()
                        val bitmap = BitmapFactory.decodeStream(input)
                        
                        // A null bitmap means the data could not be decoded. It skips this block
                        // and ends at the failure callback below.
                        bitmap?.let { bmp ->
                            MainThreadRunner.runOnMainThread {
                                imageView.setImageBitmap(bmp)
                            }
                            onAdSucceeded(context,imageView,adFormat,listener,callback,priceCallback,price,params,ttl,bidId)
                            
                            // Returning here is what keeps the failure callback below from also
                            // firing after a successful decode.
                            return@runBackgroundTask
                        }
                    }
                    catch (th:Throwable){
                        AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
                    }
                    // Reached only when decoding gave no bitmap or an exception was thrown.
                    listener.onAdFailedToLoad(internalErrorMsg)

                }
            }
            "1"->{
                // The WebView must be created and driven on the main thread, hence
                // Dispatchers.Main.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    try {
                        val webView = initializeWebView(context)
                        val baseUrl = params[4] as String
                        // In this path adUnitId carries the ad markup itself, which is wrapped
                        // into a page. An empty params[4] is passed as a null base URL.
                        webView.loadDataWithBaseURL(
                            baseUrl.ifEmpty { null },
                            scriptToHtml(adUnitId),
                            "text/html",
                            "UTF-8",
                            null
                        )
                        // This gives the WebView time to parse and run the ad markup before the
                        // first content check. delay suspends the coroutine without blocking the
                        // main thread.
                        delay(500)
                        checkWebViewContent(context,webView,adFormat,listener,callback,priceCallback,price,params,ttl,bidId)
                        

                    } catch (th: Throwable) {
                        AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
                        listener.onAdFailedToLoad(internalErrorMsg)
                    }
                }
            }
            else->{
                listener.onAdFailedToLoad(internalErrorMsg)
            }
        }
    }
    private fun scriptToHtml(ad: String): String {
        // trimIndent runs after $ad is substituted, so markup lines with little leading whitespace
        // reduce how much indentation is stripped from the wrapper. The ad is placed after head,
        // and margins and padding are zeroed so it sits flush in its container.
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
    private fun checkWebViewContent(context: Context,webView: WebView,adFormat: AdFormat, 
        listener: CrackleAdViewAdListener,callback: () -> Unit,priceCallback: (Double) -> Unit,price: Double,params: List<*>,ttl: Int,bidId: String,retry:Int = 1) {
        try {
            // The callback gets the script result JSON-encoded, so the outerHTML arrives as a
            // quoted string with quotes and control characters escaped. Markers are matched
            // against that encoded text.
            webView.evaluateJavascript("(function() { return document.documentElement.outerHTML; })();") { html ->
                val htmlString = html ?: ""
                // params[5] holds markers joined by "~~~". For example "a~~~b" gives ["a", "b"],
                // and the ad counts as rendered only when every marker appears in the page text.
                val splitList = (params[5] as String).split("~~~")
                if (splitList.all { htmlString.contains(it) }) {
                    onAdSucceeded(context,webView,adFormat,listener,callback,priceCallback,price,params,ttl,bidId)
                } else {
                    // retry starts at 1 and a new check is scheduled while retry <= 8, so the page
                    // is read up to 9 times: first 500 ms after loading, then every 500 ms, the
                    // last at about 4500 ms. Only then is noFill reported.
                    if (retry <= 8) {
                        MainThreadRunner.runOnMainThreadWithDelayed({
                            checkWebViewContent(context,webView,adFormat,listener,callback,priceCallback,price,params,ttl,bidId,retry + 1)
                        }, 500L)
                    } else {
                        listener.onAdFailedToLoad(AdErrors.noFill)
                    }
                }
            }
        }
        catch (th: Throwable) {
            AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
        }
    }

    private fun onAdSucceeded(context: Context,
        view: View,adFormat: AdFormat, listener: CrackleAdViewAdListener
                              ,callback: () -> Unit,priceCallback: (Double) -> Unit,price: Double,params :List<*>,ttl:Int,bidId:String){
        try {
            // Sizes are in dp, for example 300×250 for RB and RU. Any format not listed gets
            // 320×50.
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
            frameLay.layoutParams = FrameLayout.LayoutParams(
                dpToPx(context, bannerSize.first.toFloat()),
                dpToPx(context, bannerSize.second.toFloat()),
                android.view.Gravity.CENTER
            )
            frameLay.removeAllViews()
            frameLay.addView(view)
            val viewTreeObserver = frameLay.getViewTreeObserver()
            // The impression callback goes to the pre-draw listener and is not called here. The
            // listener is attached before the ad is queued.
            val preDrawListener = PreDrawListener(view, frameLay, callback, params, this,context,listener)
            viewTreeObserver?.addOnPreDrawListener(preDrawListener)

            val crackleAd = CrackleAd(price, bannerSize.first, bannerSize.second)

            // The queued payload is a one-element list holding the sized container. A ttl of 0 or
            // less falls back to 55 seconds.
            AdMediationManager.addAdToQueue(context.getApplicationContext(), name, adFormat, listOf(frameLay), if (ttl > 0) ttl else 55, bidId, crackleAd, "")
            // Price is reported per impression. For example, a cpm of 2.5 gives 0.0025, while
            // onAdLoaded receives the raw cpm.
            priceCallback(price / 1000)
            listener.onAdLoaded(price)
        }
        catch (th: Throwable) {
            AdMediationManager.logSspException(th.stackTraceToString(), "ssp=s13&av=1.2.0.0")
        }
    }

    private fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 50 dp at density
        // 2.75 gives 137.5 + 0.5 = 138.
        return (dp * density + 0.5f).toInt()
    }
    fun firePings(url: String) {
        // Fire-and-forget: runs on IO in the process scope and reports nothing back to the caller.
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
        return FrameLayout(context)
    }
    override fun destroyBannerAd(any: Any){
        // View teardown has to happen on the main thread, whichever thread calls this.
        MainThreadRunner.runOnMainThread{
            try{
                when(any){
                    is ViewGroup->{
                        // The WebView is destroyed before it is detached. After removeAllViews the
                        // second getChildAt(0) returns null, so the ImageView branch cannot also
                        // run for the same container.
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
    
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onRecordImpression: () -> Unit,
        onPriceAvailable: (Double) -> Unit,
        ttlSeconds: Int
    ) {
        try {
            // Expects the three-entry list queued in InterstitialAdListener.onAdLoadSuccess. Any
            // exception below is logged and reported as a show failure.
            if (ad !is List<*> || ad.size < 3) {
                crackleAdListener.onAdFailedToShow(internalErrorMsg)
                return
            }
            if (ad[2] == "2") {
                val rtbAd = ad[0]
                // The setListener call comes before show so that events raised during show reach
                // this listener. onAdSucceeded both reports the ad as shown and records the
                // impression, separately from the SDK's own impression event.
                if (rtbAd is CrackleRtbInterstitialAd) {
                    rtbAd.setListener(object : IcrackleRtbInterstitialLiveShowEvent{
                        override fun onAdSucceeded() {
                            crackleAdListener.onAdShown()
                            onRecordImpression()
                        }
                        override fun onAdShowFailed(error: AdsError) {
                            crackleAdListener.onAdFailedToShow(error)
                        }
                        override fun onAdImpression(bidId: String) {
                            crackleAdListener.onAdImpression()
                        }
                        override fun onAdClicked() {
                            crackleAdListener.onAdClicked()
                        }
                        override fun onAdClosed() {
                            crackleAdListener.onAdDismissed()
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
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        return FrameLayout(context)
    }
    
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
            // Expects the three-entry list queued in RewardedAdListener.onAdLoadSuccess. Any
            // exception below is logged and reported as a show failure.
            if (ad !is List<*> || ad.size < 3) {
                crackleAdListener.onAdFailedToShow(internalErrorMsg)
                return
            }
            if (ad[2] == "2") {
                val rtbAd = ad[0]
                if (rtbAd is CrackleRtbRewardedAd) {
                    rtbAd.setListener(object : IcrackleRtbRewardedLiveShowEvent{
                        override fun onAdSucceeded() {
                            crackleAdListener.onAdShown()
                            onRecordImpression()
                        }
                        override fun onAdShowFailed(error: AdsError) {
                            crackleAdListener.onAdFailedToShow(error)
                        }
                        override fun onAdImpression(bidId: String) {
                            crackleAdListener.onAdImpression()
                        }
                        override fun onAdClicked() {
                            crackleAdListener.onAdClicked()
                        }
                        override fun onAdClosed() {
                            crackleAdListener.onAdDismissed()
                        }
                        // The reward is forwarded only from this SDK event, independent of the
                        // close event.
                        override fun onAdReward() {
                            crackleUserRewardListener.onUserRewarded()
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
    
}
