/*
 * A FrameLayout that fetches a real-time-bid ad or accepts an already-fetched bid, decides from
 * its markup whether the creative is an HTML banner or a VAST video, and renders it as its own
 * child. The setters must run before loadAd or loadAndShowAd, because requestAd checks the SDK,
 * the ad unit and the sizes, then hands a BannerAdLoader a callback on an IO coroutine. showAd
 * decodes a bid itself, setting response, creativeUrl and isBanner, and posts rendering to the
 * main thread. renderBanner, renderMrec and destroy all read that shared state, and each render
 * replaces the previous creative of its kind.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import ads.rtb.tasks.BannerBidHandler as AdShowCallback
import ads.rtb.tasks.BannerAdLoader
import ads.rtb.tasks.BannerWebListener
import ads.rtb.tasks.BidResponseIgnorer
import ads.rtb.tasks.RtbMrecEventForwarder as MrecVideoListener
import rtb.RtbAdErrors as AdLoadError
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.ErrorLogger
import parsing.JsonProvider
import tech.jalvalor.cracklertbsdk.AdSize
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.domain.banner.webview.BannerWebView
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener
import tech.jalvalor.core_sdk.network.DataState

class CrackleRtbBannerView : FrameLayout {
    /**
     * Filled only by setAdSizes; while it is empty, requestAd refuses to load.
     */
    internal val adSizes: ArrayList<AdSize> = ArrayList()
    /**
     * The empty string means unset, and requestAd then fails with AD_UNIT_EMPTY.
     */
    internal var adUnit = ""
    internal var listener: CrackleRtbBannerViewListener? = null
    internal val adClicked: AtomicBoolean = AtomicBoolean(false)
    internal val adShown: AtomicBoolean = AtomicBoolean(false)
    internal var floorPrice: Double = 0.0

    /**
     * The three standard View constructors let the view be built in code or inflated from an XML
     * layout.
     */
    @Keep
    constructor(context: Context) : super(context)

    @Keep
    constructor(
        context: Context, attrs: AttributeSet
    ) : super(context, attrs)

    @Keep
    constructor(
        context: Context, attrs: AttributeSet, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    @Keep
    fun destroy() {
        // Only the creative kind that isBanner currently flags is destroyed. Before any ad,
        // isBanner is false, so the null-safe video branch runs.
        if (isBanner.get() == true) {
            bannerWebView?.destroy()
        } else {
            mrecVideo?.destroy()
        }
        this.removeAllViews()
    }

    @Keep
    fun loadAd() {
        // loadAd and loadAndShowAd differ only in the callback that BannerAdLoader receives.
        requestAd(function = BidResponseIgnorer)
    }

    @Keep
    fun loadAndShowAd() {
        requestAd(function = AdShowCallback(this))
    }
    @Keep
    fun showAd(ad: String) {
        try {
            // Malformed JSON throws here. The catch below only logs it, so the listener hears
            // nothing.
            val bidResponse = JsonProvider.json.decodeFromString(
                BidResponse.serializer(), ad
            )
            // The given bid decides what renders, as a load's bid does (BannerAdLoader).
            response = DataState.success(ad)
            creativeUrl = bidResponse.adm
            // Any adm containing "<VAST " with the trailing space is treated as video. For
            // example, "<VAST version=...>" gives false and renders as an MREC, while "<VAST>" or
            // plain HTML renders as a banner.
            isBanner.set(!creativeUrl.contains("<VAST "))
            if (isBanner.get() == true) {
                // Both render paths post to the main looper, so showAd can be called from any
                // thread while views are only touched on the UI thread.
                postBannerRender(bidResponse)
            } else {
                postMrecRender(bidResponse)
            }

        } catch (e: Throwable) {
            ErrorLogger.logError(
                adId = e.message.toString(),
                details = e.toString(),
                errorType = "RENDERING_CACHE_BANNER_EXCEPTION"
            )
        }

    }
    fun postMrecRender(bidResponse: BidResponse) {
        Handler(Looper.getMainLooper()).post {
            renderMrec(bidResponse = bidResponse)
        }
    }

    fun postBannerRender(bidResponse: BidResponse) {
        Handler(Looper.getMainLooper()).post {
            renderBanner(bidResponse = bidResponse)
        }
    }

    @Keep
    fun setAdSizes(sizes: List<AdSize>) {
        // Appends rather than replaces, so repeated calls accumulate sizes, duplicates included.
        this.adSizes.addAll(sizes)
    }

    @Keep
    fun setAdUnit(adUnitId: String) {
        this.adUnit = adUnitId
    }

    @Keep
    fun setFloorPrice(price: Double) {
        this.floorPrice = price
    }

    @Keep
    fun setListener(listener: CrackleRtbBannerViewListener) {
        this.listener = listener
    }


    internal var adId: String = ""
    internal var sessionId: String = ""
    internal var creativeUrl: String = ""


    internal val isBanner: AtomicBoolean = AtomicBoolean(false)
    internal lateinit var response: DataState<String>
    internal var mrecVideo: CrackleRtbMrecVideo? = null
    /**
     * The checks run in a fixed order: SDK initialised, ad unit, sizes. The first failure is
     * reported once and returns, and it goes unreported if no listener is set.
     */
    internal fun requestAd(function: (bidResponse: BidResponse) -> Unit) {
        with(CrackleRtbSdk) {
            if (isInitialized.get() == false) {
                listener?.onAdLoadFailed(error = AdLoadError.SDK_NOT_INITIALIZED)
                return
            }
        }
        if (adUnit.isEmpty()) {
            listener?.onAdLoadFailed(error = AdLoadError.AD_UNIT_EMPTY)
            return
        }
        if (adSizes.isEmpty()) {
            listener?.onAdLoadFailed(error = AdLoadError.AD_SIZES_EMPTY)
            return
        }
        // The load runs in the process-wide lifecycle scope, so it is not tied to this view and
        // destroy does not cancel it.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            BannerAdLoader(
                view = this@CrackleRtbBannerView,
                callback = function
            ).load()
        }
    }

    internal var bannerWebView: BannerWebView? = null
    fun renderBanner(bidResponse: BidResponse) {
        try {
            // A new render on this view (a refresh) replaces the previous creative.
            bannerWebView?.let { removeView(it); it.destroy() }
            bannerWebView = BannerWebView(context)
            // Success is reported before the creative is attached. If response was never set,
            // reading it throws, and the catch below reports a display failure instead.
            listener?.onAdLoadSucceeded(
                adData = AdData(
                    bidResponse.price,
                    bidResponse.creativeWidth,
                    bidResponse.creativeHeight,
                    bidResponse.expiryTime
                ), ad = (response.data as String?) ?: ""
            )
            bannerWebView?.apply {
                this.listener = BannerWebListener(
                    crackleRtbBannerView = this@CrackleRtbBannerView, bidResponse = bidResponse
                )
            }
            // Each occurrence of crypto.randomUUID() in the markup becomes the same quoted UUID
            // literal, fixed for this render. For example, id = crypto.randomUUID() becomes id =
            // "…" with one value throughout.
            val modifiedAdm = bidResponse.adm.replace(
                oldValue = "crypto.randomUUID()", newValue = "\"${UUID.randomUUID()}\""
            )
            bannerWebView?.setAdData(adData = modifiedAdm)
            // Creative size is given in dp; convert to pixels
            layoutParams = FrameLayout.LayoutParams(
                (bidResponse.creativeWidth * context.resources.displayMetrics.density + 0.5f).toInt(),
                (bidResponse.creativeHeight * context.resources.displayMetrics.density + 0.5f).toInt(),
                Gravity.CENTER
            ).let { sized ->
                // A parent other than a FrameLayout keeps its own kind of params, with this size.
                if (parent == null || parent is FrameLayout) sized
                else layoutParams.apply { width = sized.width; height = sized.height }
            }

            // The WebView is attached last, after this view has been resized to the creative.
            this.addView(bannerWebView)
        } catch (e: Throwable) {
            ErrorLogger.logError(
                adId = adId,
                details = "Sdk Ver: 2.2.13 RENDERING_BANNER_EXCEPTION Error is ${e.message}",
                errorType = sessionId
            )
            // Because success is reported before the WebView is configured, a later exception here
            // can produce both a success and a display failure for one render.
            listener?.onAdFailedToDisplay()
        }
    }

    fun renderMrec(bidResponse: BidResponse) {
        try {
            mrecVideo?.let { removeView(it); it.destroy() }
            mrecVideo = CrackleRtbMrecVideo(context)
            // The video loads from creativeUrl, which showAd set from the bid's adm, not from
            // bidResponse directly. The listener is attached only after load has been started.
            mrecVideo!!.load(adm = creativeUrl, isCache = false)
            mrecVideo?.setListener(
                MrecVideoListener(
                    bannerView = this@CrackleRtbBannerView, bidResponse = bidResponse
                )
            )
            // Unlike renderBanner, this path leaves the layout params unchanged.
            this.addView(mrecVideo)
        } catch (e: Throwable) {
            ErrorLogger.logError(
                adId = adId,
                details = "RENDERING_MREC_EXCEPTION Error is ${e.message}",
                errorType = sessionId
            )
            listener?.onAdFailedToDisplay()
        }
    }

    companion object {
        const val ZERO_VALUE = 0
    }
}
