/*
 * Bridges the Mintegral SDK to the Crackle SSP contract. It starts SDK init once with timed
 * retries, requests bids, loads each format from a bid token, and later shows or renders what
 * loaded. A request usually runs getBid, whose BidResultListener returns an AdConfig2 carrying the
 * token. A load method then builds a Mintegral handler whose listener queues it in
 * AdMediationManager, and a show method later receives that queued object back. Companion flags
 * mark an interstitial, rewarded or app-open request in flight. Every getBid and load brackets its
 * work with LoadHooks.beforeLoad and a delayed afterLoad.
 */
package tech.jalvalor.s5

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep

import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.foundation.same.net.Aa
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBConfiguration
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.SDKInitStatusListener
import com.mbridge.msdk.widget.MBAdChoice

import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import helpers.LoadHooks
import helpers.RewardListenerBinder
import helpers.SdkState

import kh.ProgressUtils

import logging.EventLogger

import kotlin.jvm.internal.Ref

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.CrackleSettings
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdLoadCallback
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.mintegral.BannerLoadListener
import tech.jalvalor.mintegral.InterstitialAdCallbackWrapper
import tech.jalvalor.mintegral.RewardedAdCallbackWrapper
import tech.jalvalor.mintegral.RewardedInterstitialCallbackWrapper
import tech.jalvalor.mintegral.UserRewardListenerWrapper
import tech.jalvalor.mintegral.UserRewardListenerWrapperAlt

@Keep
class ZZS5 : SSP {

    /**
     * Wraps a Mintegral [Campaign] and its [MBBidNativeHandler] into a [CrackleNativeAd].
     *
     * The media view is a video view for video campaigns, otherwise an image view for the campaign image
     * or its big drawable, or null when the campaign has none of these.
     *
     * @param mbCampaign The loaded Mintegral campaign.
     * @param mbBidNativeHandler The handler that loaded the campaign.
     * @param context The context used to create the media view.
     * @return The converted native ad.
     */
    @SuppressLint("UseKtx")
    fun convertToCrackleNativeAd(
        mbCampaign: Campaign,
        mbBidNativeHandler: MBBidNativeHandler,
        context: Context
    ): CrackleNativeAd {
        // This is the same three-way media choice that showNativeAd makes. In the image case the
        // bitmap is fetched on a background thread, so the returned ImageView may still be empty
        // when the ad is handed on. It fills in later, or stays empty if the download or decode
        // fails.
        var mediaView: View? =
            if (mbCampaign.videoLength != 0) {
                MBMediaView(context).apply {
                    setNativeAd(mbCampaign)
                }
            } else if (mbCampaign.imageUrl.isNotEmpty()) {
                ImageView(context).apply {
                    getImageBitmap(this, mbCampaign.imageUrl)
                }
            } else if (mbCampaign.bigDrawable != null) {
                ImageView(context).apply {
                    setImageDrawable(mbCampaign.bigDrawable)
                }
            } else {
                null
            }

        // The campaign and the handler go in as the ad and handler objects. destroyNativeAd,
        // showMaxNativeAd and showNativeAd read them back and only act when they are a Campaign
        // and an MBBidNativeHandler. isVideoContent repeats the videoLength test above, so it is
        // true exactly when mediaView is an MBMediaView.
        return CrackleNativeAd(
            mbCampaign,
            name,
            mbBidNativeHandler,
            mbCampaign.appName,
            mbCampaign.appDesc,
            mbCampaign.adCall,
            mbCampaign.rating,
            null,
            null,
            Uri.parse(mbCampaign.iconUrl),
            mbCampaign.iconDrawable,
            Uri.parse(mbCampaign.imageUrl),
            mbCampaign.bigDrawable,
            mediaView,
            isVideoContent = mbCampaign.videoLength != 0
        )
    }

    /**
     * Converts a density-independent pixel (dp) value to a screen pixel (px) value based on the device's density.
     *
     * @param context The context whose display metrics are used.
     * @param dp The dp value to be converted.
     * @return The converted px value.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        // Adding 0.5 before toInt rounds a positive value to the nearest pixel instead of
        // truncating. For example, 50 dp at density 2.75 gives 137.5 + 0.5 = 138.0, so 138 px,
        // where toInt alone would give 137.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Only three formats have an in-flight flag. Every other format reads as not called, so
     * banner, native and unified bids are never turned away by the guard in getBid.
     */
    private fun getAdFormatCalled(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            is AdFormat.I -> isInterstitialAdCalled.get()
            is AdFormat.R -> isRewardedAdCalled.get()
            is AdFormat.AO -> isAppOpenAdCalled.get()
            else -> false
        }
    }

    /**
     * Releases a Mintegral banner view, given either as the view itself or as the first child of a container.
     *
     * @param any The banner view or the `ViewGroup` holding it.
     */
    override fun destroyBannerAd(any: Any) {
        // The release is posted to the main thread, so it happens after this method returns.
        // Errors are logged and never thrown back to the caller. In the ViewGroup branch only the
        // child at index 0 is checked, so a banner nested deeper in the container is not released
        // by this call.
        MainThreadRunner.runOnMainThread {
            try {
                when (any) {
                    is ViewGroup -> {
                        (any.getChildAt(0) as? MBBannerView)?.release()
                        (any as? MBBannerView)?.release()
                    }
                    else -> AdMediationManager.logSspException(
                        "anyDestroyBanner=$any",
                        "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}"
                    )
                }
            } catch (throwable: Throwable) {
                // Every failure in this class is logged with the same context string, built from
                // sdkVersion and adapterVersion. Reading sdkVersion repeats the reflective lookup
                // in getSdkVersion on each use.
                AdMediationManager.logSspException(
                    throwable.stackTraceToString(),
                    "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}"
                )
            }
        }
    }

    /**
     * Releases the Mintegral native handler that loaded the given native ad.
     *
     * @param ad The native ad object to destroy.
     */
    override fun destroyNativeAd(ad: CrackleNativeAd) {
        // Unlike destroyBannerAd, this runs on the calling thread. Only an MBBidNativeHandler is
        // released, through bidRelease; any other handler is only logged and left alone.
        try {
            when (val adLoader = ad.handler) {
                is MBBidNativeHandler -> adLoader.bidRelease()
                else -> {
                    AdMediationManager.logSspException("adDestroyNative=$ad", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                }
            }
        } catch (throwable: Throwable) {
            AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
        }
    }

    /**
     * @return The version of the adapter for specific SSP.
     */
    override fun getAdapterVersion(): String = "1.2.0.0"

    /**
     * Requests a Mintegral bid for the given ad unit. Banner and unified formats bid with their banner size.
     *
     * @param context The application context.
     * @param adUnitId The ad unit id, written as `placementId~unitId`.
     * @param adFormat The format of the ad.
     * @param bidFloor The bid floor sent with the request.
     * @param isAdaptiveBanner Whether the standard banner size is used instead of the format's size.
     * @param crackleInAppListener Receives an error when no bid request could be made.
     */
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        bidFloor: Double,
        adSize: String,
        isAdaptiveBanner: Boolean,
        maxBidKeywords: String,
        crackleInAppListener: AdLoadCallback
    ) {
        // This guards against a second request for a format whose flag is already set. The caller
        // gets code -2 and no bid request reaches Mintegral. The flag is set below before the work
        // is posted, so a call that arrives while the first is still queued for the main thread is
        // turned away too.
        if (getAdFormatCalled(adFormat)) {
            crackleInAppListener.onAdError(AdsError(-2, "Has no bid"))
            return
        }
        // Each exit from the posted block, success or failure, schedules LoadHooks.afterLoad 500
        // ms later to pair with this call.
        LoadHooks.beforeLoad(context)
        updateAdFormatCalled(adFormat, true)
        MainThreadRunner.runOnMainThread {
            try {
                // The unit id must split into exactly two parts. "123~456" gives placement "123"
                // and unit "456". "123" or "1~2~3" fails the size test and falls to the failure
                // tail below.
                val parts = adUnitId.split("~")
                if (parts.size == 2) {
                    // A non-banner format keeps this manager, which sends the floor as its decimal
                    // string; for example, 0.5 is sent as "0.5".
                    var bidManager = BidManager(parts[0], parts[1], bidFloor.toString())
                    when (adFormat) {
                        is AdFormat.B, is AdFormat.U,
                        is AdFormat.LB, is AdFormat.LU,
                        AdFormat.RB, AdFormat.RU,
                        AdFormat.LeB, AdFormat.LeU,
                        is AdFormat.CB, is AdFormat.CU -> {
                            // Banner-like formats need a sized request. With isAdaptiveBanner the
                            // size always comes from AdFormat.B(), which getMintegralBannerSize
                            // maps to 320x50. Otherwise the format's own size is used; for
                            // example, AdFormat.RB gives 300x250.
                            val bannerSize = if (isAdaptiveBanner) {
                                getMintegralBannerSize(AdFormat.B())
                            } else {
                                getMintegralBannerSize(adFormat)
                            }
                            bidManager = BidManager(
                                BannerBidRequestParams(
                                    parts[0],
                                    parts[1],
                                    bidFloor.toString(),
                                    bannerSize.width,
                                    bannerSize.height
                                )
                            )
                        }
                        else -> {
                        // Use default bidManager
                        }
                    }
                    bidManager.apply {
                        // Argument order matters here: maxBidKeywords fills BidResultListener's
                        // crackleAdUnitId, and adUnitId fills its adUnitId. Both end up in the
                        // AdConfig2 of a winning bid. The listener is attached before bid() starts
                        // the request.
                        setBidListener(
                            BidResultListener(
                                this@ZZS5,
                                adFormat,
                                crackleInAppListener,
                                bidFloor,
                                context,
                                maxBidKeywords,
                                adUnitId
                            )
                        )
                        bid()
                    }
                    // Returning here skips the shared failure tail below. That tail is only
                    // reached for a malformed unit id or a thrown exception.
                    MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException("adUnitBid=$adUnitId&c=$bidFloor", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
            // In the failure tail, the flag is cleared so a later getBid for this format is not
            // refused. The caller then gets internalErrorMsg.
            updateAdFormatCalled(adFormat, false)
            crackleInAppListener.onAdError(internalErrorMsg)
            MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
        }
    }

    /**
     * @return The name of the SSP.
     */
    override fun getName(): String = "5"

    /**
     * @return The version of the Mintegral SDK, read from `MBConfiguration.SDK_VERSION` when available.
     */
    override fun getSdkVersion(): String {
            // The static field is read reflectively, passing null as the receiver because the
            // field is static. If the field is missing, cannot be made accessible or is not a
            // String, the catch returns the built-in fallback instead.
            return try {
                MBConfiguration::class.java.getDeclaredField("SDK_VERSION").apply {
                    isAccessible = true
                }[null] as String
            } catch (ignored: Throwable) {
                "MAL_16.9.91"
            }
        }

    /**
     * The download runs on a background thread, since Android forbids network access on the main
     * thread. The bitmap is set on the main thread because views must be changed there. use closes
     * the stream after decoding. If decodeStream returns null, the view receives a null bitmap. A
     * thrown error is logged and the view is left unchanged.
     */
    private fun getImageBitmap(imageView: ImageView, url: String) {
        MainThreadRunner.runBackgroundTask {
            try {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                MainThreadRunner.runOnMainThread {
                    try {
                        imageView.setImageBitmap(bitmap)
                    } catch (throwable: Throwable) {
                        AdMediationManager.logSspException(
                            throwable.stackTraceToString(),
                            "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}"
                        )
                    }
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
        }
    }

    /**
     * A fresh AdsError with code -1 is built on each read. It is the error reported by every
     * failure tail and every failed render callback in this class.
     */
    val internalErrorMsg: AdsError
        get() = AdsError(-1, "Internal Error")

    /**
     * Each banner-like format maps to a BannerSize given as a type code, a width and a height.
     * Fixed formats get fixed sizes, while the two custom formats carry their own width and
     * height. Any format not listed falls back to 320x50, so every format gets a size.
     */
    private fun getMintegralBannerSize(adFormat: AdFormat) = when (adFormat) {
        is AdFormat.B, is AdFormat.U, is AdFormat.AB, is AdFormat.AU -> BannerSize(4, 320, 50)
        is AdFormat.LB, is AdFormat.LU -> BannerSize(1, 320, 90)
        AdFormat.RB, AdFormat.RU -> BannerSize(2, 300, 250)
        AdFormat.LeB, AdFormat.LeU -> BannerSize(3, 728, 90)
        is AdFormat.CB -> BannerSize(5, adFormat.width, adFormat.height)
        is AdFormat.CU -> BannerSize(5, adFormat.width, adFormat.height)
        else -> BannerSize(4, 320, 50)
    }

    /**
     * Initializes the Mintegral SDK once; later calls only register their callback.
     *
     * @param context The application context.
     * @param appKey The SSP-specific app key.
     * @param classPath The class path stored for the SDK.
     * @param adInitializeTimeoutMs How many one-second checks are made before init is retried.
     * @param crackleId The Crackle id.
     * @param onSdkInitialized A callback to be invoked when the SDK is initialized.
     */
    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        adInitializeTimeoutMs: Int,
        crackleId: String,
        onSdkInitialized: () -> Unit
    ) {
        // An empty appKey makes init do nothing at all: the callback is neither stored nor ever
        // called. Otherwise the key and class path are overwritten on every call, and each
        // callback is appended to SdkState.initCallbacks, which
        // SdkInitStatusListener.onInitSuccess runs.
        if (appKey.isNotEmpty()) {
            SdkState.appKey = appKey
            SdkState.classPath = classPath
            SdkState.initCallbacks.add(onSdkInitialized)
            // getAndSet ensures only the first call with a non-empty key starts the init chain.
            // Later calls just register their callback and rely on that chain finishing.
            if (!SdkState.initStarted.getAndSet(true)) {
                updateUserInfo()
                // The chain runs off the main thread, so init returns at once. updateUserInfo runs
                // just before it, so mediation info and mute state are in place before the SDK is
                // initialized. The repeating task takes InitDoneCheck, ContextInitAction and
                // RetryInitAction as its stop check, per-check action and final action.
                MainThreadRunner.runBackgroundTask {
                    LoadHooks.onInit(context)
                    MainThreadRunner.runRepeatingTaskUntil(1, 1, TimeUnit.SECONDS, adInitializeTimeoutMs, InitDoneCheck, ContextInitAction(context), RetryInitAction(context, appKey))
                }
            }
        }
    }

    /**
     * @return Whether init is required for specific SSP.
     */
    override fun isInitRequired() = true

    /**
     * @return Whether ad attribution is enabled for specific SSP.
     */
    override fun isAdAttributionEnabled() = true

    /**
     * @return Whether specific SSP supports banner ad format.
     */
    override fun isBannerAdSupported(adFormat: AdFormat) = true

    /**
     * @return Whether specific SSP supports app open format.
     */
    override fun isAppOpenSupported() = !isAppOpenAdCalled.get()

    /**
     * @return Whether specific SSP supports interstitial format.
     */
    override fun isInterstitialSupported() = !isInterstitialAdCalled.get()

    /**
     * @return Whether specific SSP supports rewarded format.
     */
    override fun isRewardedSupported() = !isRewardedAdCalled.get()

    /**
     * @return Whether specific SSP supports rewarded interstitial format.
     */
    override fun isRewardedInterstitialSupported() = false

    /**
     * @return Whether specific SSP supports native format.
     */
    override fun isNativeAdSupported() = true

    override fun isFSNSupported() = false

    /**
     * @return Whether specific SSP is compatible with the publisher.
     */
    override fun isCompatibleWithPublisher() = true

    /**
     * @return Whether specific SSP supports bidding.
     */
    override fun isBidSupported() = true

    /**
     * @return Whether specific SSP supports caching.
     */
    override fun isCachingSupported() = true

    override fun canPassKeyValueInReporting() = false

    /**
     * @return Whether specific SSP can set floor price.
     */
    override fun canSetFloorPrice() = false

    /**
     * Loads a Mintegral splash ad as an app open ad from the bid token in [dynamicFullScreenNativeParams].
     */
    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        loadedCallback: () -> Unit,
        failedToLoadCallback: (bidFloor: Double) -> Unit,
        bidFloor: Double,
        dynamicFullScreenNativeParams: Any,
        cacheTimeoutMs: Long,
        dynamicImageNativeParams: Bundle,
        tries: Int,
        maxBidKeywords: String
    ) {
        // No in-flight flag is set here. getBid has already set the app-open flag, and the failure
        // tail below or SplashLoadListener clears it.
        LoadHooks.beforeLoad(context)
        updateUserInfo()
        MainThreadRunner.runOnMainThread {
            try {
                val parts = adUnitId.split("~")
                val size = parts.size
                // The token must be a String. It is passed to preLoadByToken and also kept by
                // SplashLoadListener, which checks isReady with it and queues it next to the
                // handler.
                if (size == 2 && dynamicFullScreenNativeParams is String) {
                    // The placement id is parts[0] and the unit id is parts[1], the same order
                    // getBid uses for its BidManager.
                    MBSplashHandler(parts[0], parts[1]).apply {
                        // SplashLoadListener's parameters are filled in order: tries becomes its
                        // index, maxBidKeywords its placementId, failedToLoadCallback its onPrice
                        // and crackleAdListener its listener.
                        setSplashLoadListener(
                            SplashLoadListener(bidFloor, this, dynamicFullScreenNativeParams, context, this@ZZS5, tries, maxBidKeywords, failedToLoadCallback, crackleAdListener)
                        )
                        preLoadByToken(dynamicFullScreenNativeParams)
                    }
                    MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException("adUnitAppOpen=$adUnitId&d=$dynamicFullScreenNativeParams", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
            // The failure tail handles a malformed id, a non-String token or a thrown error. It
            // clears the app-open flag and reports internalErrorMsg.
            isAppOpenAdCalled.set(false)
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
        }
    }

    /**
     * Loads a banner ad; adaptive banners use the standard banner size, otherwise the first format is used.
     */
    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        loadedCallback: () -> Unit,
        failedToLoadCallback: (bidFloor: Double) -> Unit,
        bidFloor: Double,
        dynamicFullScreenNativeParams: Any,
        cacheTimeoutMs: Long,
        dynamicImageNativeParams: Bundle,
        tries: Int,
        isAdaptiveBanner: Boolean,
        maxBidKeywords: String,
        adFormatCacheKey: String
    ) {
        // Precondition: adFormat must hold at least one entry unless isAdaptiveBanner is set,
        // because adFormat[0] is read on the calling thread outside any try. cacheTimeoutMs and
        // dynamicImageNativeParams are not passed on.
        loadBannerAd(context, adUnitId, if (isAdaptiveBanner) AdFormat.B() else adFormat[0], crackleAdViewAdListener, loadedCallback, failedToLoadCallback, bidFloor, dynamicFullScreenNativeParams, tries, maxBidKeywords, adFormatCacheKey)
    }

    private fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        loadedCallback: () -> Unit,
        failedToLoadCallback: (bidFloor: Double) -> Unit,
        bidFloor: Double,
        dynamicFullScreenNativeParams: Any,
        tries: Int,
        maxBidKeywords: String,
        adFormatCacheKey: String
    ) {
        LoadHooks.beforeLoad(context)
        updateUserInfo()
        MainThreadRunner.runOnMainThread {
            // The cache key is copied into a mutable Ref handed to BannerLoadListener. The
            // listener can then replace it, as NativeAdLoadListener does with its own ref, without
            // touching the caller's string.
            var adFormatCacheKey = adFormatCacheKey
            try {
                val parts = adUnitId.split("~")
                if (parts.size == 2 && dynamicFullScreenNativeParams is String) {
                    MBBannerView(context).apply {
                        val bannerSize = getMintegralBannerSize(adFormat)
                        // The refresh time of 0 and the size and ids passed to init are set before
                        // the listener is attached and the bid token is loaded.
                        setRefreshTime(0)
                        init(bannerSize, parts[0], parts[1])
                        setBannerAdListener(
                            BannerLoadListener(
                                this,
                                crackleAdViewAdListener,
                                Ref.ObjectRef<String>().apply {
                                    element = adFormatCacheKey
                                },
                                context,
                                bidFloor,
                                bannerSize,
                                this@ZZS5,
                                adFormat,
                                tries,
                                maxBidKeywords,
                                failedToLoadCallback,
                                loadedCallback
                            )
                        )
                        loadFromBid(dynamicFullScreenNativeParams)
                    }
                    MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException("adUnitBanner=$adUnitId&d=$dynamicFullScreenNativeParams", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
            // Banners have no in-flight flag, so this failure tail only reports internalErrorMsg.
            crackleAdViewAdListener.onAdFailedToLoad(internalErrorMsg)
            MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
        }
    }

    /**
     * Loads a Mintegral interstitial ad from the bid token in [dynamicFullScreenNativeParams].
     */
    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        loadedCallback: () -> Unit,
        failedToLoadCallback: (bidFloor: Double) -> Unit,
        bidFloor: Double,
        dynamicFullScreenNativeParams: Any,
        cacheTimeoutMs: Long,
        dynamicImageNativeParams: Bundle,
        tries: Int,
        maxBidKeywords: String,
        adFormatCacheKey: String
    ) {
        LoadHooks.beforeLoad(context)
        updateUserInfo()
        MainThreadRunner.runOnMainThread {
            try {
                val parts = adUnitId.split("~")
                if (parts.size == 2 && dynamicFullScreenNativeParams is String) {
                    MBBidNewInterstitialHandler(context, parts[0], parts[1]).apply {
                        // InterstitialListener2's parameters are filled in order. tries becomes
                        // its index, which is the queue time (230 when not positive).
                        // adFormatCacheKey becomes its placementId, and failedToLoadCallback
                        // becomes its onPrice.
                        setInterstitialVideoListener(
                            InterstitialListener2(bidFloor, this, context, this@ZZS5, tries, adFormatCacheKey, failedToLoadCallback, crackleAdListener)
                        )
                        // Mute is applied before loading when the shared flag is set. setAppVolume
                        // can only turn the flag on. updateMuteState, run just above through
                        // updateUserInfo, copies CrackleSettings.videoMuted either way when it is
                        // not null.
                        if (SdkState.videoMuted.get()) {
                            playVideoMute(1)
                        }
                        loadFromBid(dynamicFullScreenNativeParams)
                    }
                    MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException("adUnitInterstitial=$adUnitId&d=$dynamicFullScreenNativeParams", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
            // The failure tail clears the interstitial flag that getBid set.
            isInterstitialAdCalled.set(false)
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
        }
    }

    /**
     * Loads a Mintegral native ad from the bid token in [dynamicFullScreenNativeParams].
     */
    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        loadedCallback: () -> Unit,
        failedToLoadCallback: (bidFloor: Double) -> Unit,
        bidFloor: Double,
        dynamicFullScreenNativeParams: Any,
        cacheTimeoutMs: Long,
        dynamicImageNativeParams: Bundle,
        tries: Int,
        maxBidKeywords: String,
        adFormatCacheKey: String
    ) {
        // Public native loads always queue the ad with AdFormat.N. cacheTimeoutMs and
        // dynamicImageNativeParams are not used.
        loadNativeAd(context, adUnitId, AdFormat.N, crackleAdViewAdListener, loadedCallback, failedToLoadCallback, bidFloor, dynamicFullScreenNativeParams, tries, maxBidKeywords, adFormatCacheKey)
    }

    private fun loadNativeAd(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        loadedCallback: () -> Unit,
        failedToLoadCallback: (bidFloor: Double) -> Unit,
        bidFloor: Double,
        dynamicFullScreenNativeParams: Any,
        tries: Int,
        maxBidKeywords: String,
        adFormatCacheKey: String
    ) {
        LoadHooks.beforeLoad(context)
        updateUserInfo()
        MainThreadRunner.runOnMainThread {
            var adFormatCacheKey = adFormatCacheKey
            try {
                val parts = adUnitId.split("~")
                if (parts.size == 2 && dynamicFullScreenNativeParams is String) {
                    // getNativeProperties builds the property map for the placement and unit ids,
                    // which the handler constructor takes.
                    MBBidNativeHandler.getNativeProperties(parts[0], parts[1]).let {
                        MBBidNativeHandler(it, context).apply {
                            // NativeAdLoadListener's parameters are filled in order. tries becomes
                            // its index (the queue time, 55 when not positive) and maxBidKeywords
                            // its placementId. failedToLoadCallback becomes its onPrice, and
                            // loadedCallback its onShown, which fires on impression rather than on
                            // load.
                            setAdListener(
                                NativeAdLoadListener(
                                    crackleAdViewAdListener,
                                    this,
                                    Ref.ObjectRef<String>().apply {
                                        element = adFormatCacheKey
                                    },
                                    bidFloor,
                                    context,
                                    this@ZZS5,
                                    adFormat,
                                    tries,
                                    maxBidKeywords,
                                    failedToLoadCallback,
                                    loadedCallback
                                )
                            )
                            // bidLoad starts the load from the bid token. The result arrives in
                            // NativeAdLoadListener, which hands the handler and the first campaign
                            // to convertToCrackleNativeAd.
                            bidLoad(dynamicFullScreenNativeParams)
                        }
                    }
                    MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException("adUnitNative=$adUnitId&d=$dynamicFullScreenNativeParams", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
            // Native ads have no in-flight flag, so this failure tail only reports
            // internalErrorMsg.
            crackleAdViewAdListener.onAdFailedToLoad(internalErrorMsg)
            MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
        }
    }

    /**
     * Loads a Mintegral rewarded video ad from the bid token in [dynamicFullScreenNativeParams].
     */
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        loadedCallback: () -> Unit,
        failedToLoadCallback: (bidFloor: Double) -> Unit,
        bidFloor: Double,
        dynamicFullScreenNativeParams: Any,
        dynamicImageNativeParams: String,
        cacheTimeoutMs: Long,
        maxDynamicImageNativeParams: Bundle,
        tries: Int,
        maxBidKeywords: String,
        adFormatCacheKey: String
    ) {
        LoadHooks.beforeLoad(context)
        updateUserInfo()
        MainThreadRunner.runOnMainThread {
            try {
                val parts = adUnitId.split("~")
                if (parts.size == 2 && dynamicFullScreenNativeParams is String) {
                    MBBidRewardVideoHandler(context, parts[0], parts[1]).apply {
                        // At load time the reward callback is UserRewardedNoOpListener.
                        // showRewardedAd binds new listeners, including one for the caller's
                        // reward listener, before showing. RewardVideoAdListener gets tries as its
                        // index, adFormatCacheKey as its placementId and failedToLoadCallback as
                        // its onPrice.
                        RewardListenerBinder.bind(this,
                            RewardVideoAdListener(this, crackleAdListener, bidFloor, context, this@ZZS5, tries, adFormatCacheKey, failedToLoadCallback), UserRewardedNoOpListener
                        )
                        if (SdkState.videoMuted.get()) {
                            playVideoMute(1)
                        }
                        loadFromBid(dynamicFullScreenNativeParams)
                    }
                    MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException("adUnitRewarded=$adUnitId&d=$dynamicFullScreenNativeParams", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
            // Clears the rewarded flag that getBid set.
            isRewardedAdCalled.set(false)
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
        }
    }

    /**
     * Loads a Mintegral rewarded video ad used as a rewarded interstitial from the bid token in
     * [dynamicFullScreenNativeParams].
     */
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        loadedCallback: () -> Unit,
        failedToLoadCallback: (bidFloor: Double) -> Unit,
        bidFloor: Double,
        dynamicFullScreenNativeParams: Any,
        dynamicImageNativeParams: String,
        cacheTimeoutMs: Long,
        maxDynamicImageNativeParams: Bundle,
        tries: Int,
        maxBidKeywords: String,
        adFormatCacheKey: String
    ) {
        LoadHooks.beforeLoad(context)
        updateUserInfo()
        MainThreadRunner.runOnMainThread {
            try {
                val parts = adUnitId.split("~")
                if (parts.size == 2 && dynamicFullScreenNativeParams is String) {
                    // This uses the same handler class as rewarded loads; only the listener
                    // differs, and it queues the handler as AdFormat.RI.
                    MBBidRewardVideoHandler(context, parts[0], parts[1]).apply {
                        RewardListenerBinder.bind(this,
                            RewardInterstitialAdListener(this, crackleAdListener, bidFloor, context, this@ZZS5, tries, adFormatCacheKey, failedToLoadCallback),
                            UserRewardedNoOpListenerAlt
                        )
                        if (SdkState.videoMuted.get()) {
                            playVideoMute(1)
                        }
                        loadFromBid(dynamicFullScreenNativeParams)
                    }
                    MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException("adUnitRewardedInterstitial=$adUnitId&d=$dynamicFullScreenNativeParams", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
            // Rewarded interstitials share isRewardedAdCalled with rewarded ads, so a failure here
            // also frees rewarded requests.
            isRewardedAdCalled.set(false)
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            MainThreadRunner.runBackgroundTaskWithDelay({ LoadHooks.afterLoad(context) }, 500)
        }
    }

    /**
     * Loads a unified ad: a native ad when [nativeAdKey] is set, otherwise a banner ad.
     */
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        loadedCallback: () -> Unit,
        failedToLoadCallback: (bidFloor: Double) -> Unit,
        bidFloor: Double,
        dynamicFullScreenNativeParams: Any,
        cacheTimeoutMs: Long,
        dynamicImageNativeParams: Bundle,
        tries: Int,
        isAdaptiveBanner: Boolean,
        maxBidKeywords: String,
        nativeAdKey: String,
        adFormatCacheKey: String
    ) {
        // A non-empty nativeAdKey replaces adUnitId as the id split into placement and unit. The
        // native path always uses adFormat[0], even with isAdaptiveBanner set. The banner path
        // uses AdFormat.U() for adaptive banners where loadBannerAd uses AdFormat.B(); both map to
        // 320x50 in getMintegralBannerSize.
        if (nativeAdKey.isNotEmpty()) {
            loadNativeAd(context, nativeAdKey, adFormat[0], crackleAdViewAdListener, loadedCallback, failedToLoadCallback, bidFloor, dynamicFullScreenNativeParams, tries, maxBidKeywords, adFormatCacheKey)
        } else {
            loadBannerAd(context, adUnitId, if (isAdaptiveBanner) AdFormat.U() else adFormat[0], crackleAdViewAdListener, loadedCallback, failedToLoadCallback, bidFloor, dynamicFullScreenNativeParams, tries, maxBidKeywords, adFormatCacheKey)
        }
    }

    /**
     * No WebView registration is done for this SSP.
     */
    override fun registerWebView(webView: WebView) {}

    internal fun retryInit(context: Context, appKey: String) {

        // This flag is local to one retryInit call. SdkInitStatusListener sets it on success, and
        // the repeating task below reads it as its stop check.
        val isSspInitialized = AtomicBoolean(false)

        /**
         * Attempts to initialize the Mintegral SDK on the main thread.
         *
         * @param currentTries The current attempt number.
         */
        fun attemptInit(currentTries: Int) {
            try {
                MainThreadRunner.runOnMainThread {
                    // Consent and do-not-track are pushed before each init attempt, so settings
                    // changed between attempts are picked up by the next one.
                    val mbSdk = MBridgeSDKFactory.getMBridgeSDK()
                    updateGdprConsent(context, mbSdk)
                    updateDoNotTrackStatus(context, mbSdk)
                    // Each attempt passes its number to its own status listener, whose failure log
                    // only fires from attempt 5 upward.
                    mbSdk.init(
                        mbSdk.getMBConfigurationMap(appKey, "YOUR_MINTEGRAL_APP_KEY"),
                        context,
                        SdkInitStatusListener(
                            isSspInitialized,
                            currentTries,
                            appKey,
                            this@ZZS5
                        )
                    )
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
        }

        // The loop starts with no delay and repeats every 10 seconds. The fourth argument has the
        // same role as adInitializeTimeoutMs in init, here 6 runs. isSspInitialized::get ends the
        // loop once onInitSuccess fires, and there is no final action.
        MainThreadRunner.runRepeatingTaskUntil(
            0,
            10,
            TimeUnit.SECONDS,
            6,
            isSspInitialized::get,
            ::attemptInit,
            null
        )
    }

    /**
     * Mutes video ads when the app volume is zero.
     *
     * @param context The application context.
     * @param volume The app volume.
     */
    override fun setAppVolume(context: Context, volume: Double) {
        // Only a zero volume has any effect: it sets the shared mute flag used by fullscreen
        // loads, and no non-zero volume clears it. The Float conversion counts very small doubles
        // as zero; for example, 1e-50 becomes 0.0f and mutes, while 0.01 does not.
        if (volume.toFloat() == 0.0f) {
            try {
                SdkState.videoMuted.set(true)
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Shows a loaded splash ad, given as a list of its [MBSplashHandler] and bid token, as an app open ad.
     */
    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        successCallback: () -> Unit,
        dynamicFullScreenNativeIntentsCallback: (Double) -> Unit
    ) {
        MainThreadRunner.runOnMainThread {
            try {
                // The ad must be the two-element list that SplashLoadListener queues: the handler
                // first, then the bid token it was preloaded with.
                if (ad is List<*>
                    && ad.size == 2
                    && ad[0] is MBSplashHandler
                    && ad[1] is String
                ) {
                    val mbSplashHandler = ad[0] as MBSplashHandler
                    val adData = ad[1] as String

                    // isReady is asked with the same token the handler was preloaded with. A
                    // handler that is not ready is only logged and falls to the failure tail.
                    if (mbSplashHandler.isReady(adData)) {
                        // A fresh container is added to the activity's content view for the splash
                        // to draw into. SplashShowListener removes it again on dismiss or on a
                        // failed show. A missing content view trips the !! and ends in the failure
                        // tail.
                        RelativeLayout(activity.applicationContext).apply {
                            activity
                                .window
                                .decorView
                                .findViewById<ViewGroup>(android.R.id.content)!!
                                .addView(this)
                            // The show listener is set right before show, so this display's
                            // callbacks reach a SplashShowListener holding this container.
                            mbSplashHandler.setSplashShowListener(
                                SplashShowListener(successCallback, crackleAdListener, this, this@ZZS5)
                            )
                            mbSplashHandler.show(this, adData)
                        }
                        return@runOnMainThread
                    } else {
                        AdMediationManager.logSspException("adAppOpen=$ad", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                    }
                } else {
                    AdMediationManager.logSspException("adAppOpen=$ad", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
            // This failure tail handles a malformed ad, a handler that is not ready or a thrown
            // error. It clears the app-open flag and reports a failed show.
            isAppOpenAdCalled.set(false)
            crackleAdListener.onAdFailedToShow(internalErrorMsg)
        }
    }

    /**
     * Shows a loaded Mintegral interstitial ad.
     */
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        successCallback: () -> Unit,
        dynamicFullScreenNativeIntentsCallback: (Double) -> Unit,
        playTillEndDuration: Int
    ) {
        MainThreadRunner.runOnMainThread {
            try {
                // Only a ready MBBidNewInterstitialHandler is shown. The load-time listener,
                // InterstitialListener2, ignores show events, so a wrapper holding this call's
                // success callback and listener replaces it before showFromBid.
                if (ad is MBBidNewInterstitialHandler && ad.isBidReady) {
                    ad.setInterstitialVideoListener(
                        InterstitialAdCallbackWrapper(
                            successCallback,
                            crackleAdListener,
                            ad,
                            this
                        )
                    )
                    ad.showFromBid()
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException("adInterstitial=$ad", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
            // A failed show clears the interstitial flag.
            isInterstitialAdCalled.set(false)
            crackleAdListener.onAdFailedToShow(internalErrorMsg)
        }
    }

    /**
     * Registers the given container and clickable views for a native ad rendered by the caller.
     *
     * @param context The application context.
     * @param ad The Crackle native ad object.
     * @param mediaView The media view of the native ad.
     * @param container The container holding the native ad.
     * @param adView The native ad view.
     * @param clickableViews The list of clickable views within the native ad.
     * @return An empty `FrameLayout`.
     */
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        mediaView: View?,
        container: ViewGroup,
        adView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        try {
            val nativeAd = ad.ad
            val adLoader = ad.handler
            // Registration uses the caller's container and clickable views. The returned
            // FrameLayout is new and empty whether registration worked or not, so the caller's own
            // layout stays what is shown.
            if (nativeAd is Campaign && adLoader is MBBidNativeHandler) {
                adLoader.registerView(
                    container,
                    clickableViews,
                    nativeAd
                )
            } else {
                AdMediationManager.logSspException("adMaxNative=$ad", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
        } catch (throwable: Throwable) {
            AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
        }
        return FrameLayout(context)
    }

    /**
     * Renders a native ad into the layout of the given view binder, with the Mintegral ad choice
     * in the top end corner.
     *
     * @param context The application context.
     * @param ad The Crackle native ad object.
     * @param crackleNativeAdViewBinder The binder holding the layout and view ids.
     * @return The ViewGroup containing the rendered native ad, or an empty `FrameLayout` on failure.
     */
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        try {
            // The cast throws for any other handler type, and the outer catch then returns an
            // empty FrameLayout. If ad.ad is not a Campaign, the when matches nothing and the same
            // empty layout is returned without a log entry.
            val nestedAdLoader = ad.handler as MBBidNativeHandler
            when (val nativeAd = ad.ad) {
                is Campaign -> {
                    // Despite its name, this is a FrameLayout that fills its parent. It becomes
                    // the returned root, holding the inflated layout and the ad choice view.
                    val adRelativeLayout = FrameLayout(context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }

                    // Inflating with a null parent drops the layout_* attributes of the XML root.
                    // addView below then gives the root FrameLayout's default params.
                    val adContainerView = LayoutInflater.from(context)
                        .inflate(
                            crackleNativeAdViewBinder.layoutResourceId,
                            null
                        )

                    // The ad choice view is pinned to the top end corner. It is added last and
                    // brought to front so it draws above the inflated ad.
                    val mbAdChoice = MBAdChoice(context).apply {
                        setCampaign(nativeAd)
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            gravity = Gravity.END or Gravity.TOP
                        }
                    }

                    // A binder id of -1 skips its section. Each section has its own try, so an id
                    // missing from the layout trips the !! and only that section is skipped and
                    // logged.
                    if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                        try {
                            val mediaViewContainer =
                                adContainerView.findViewById<FrameLayout>(crackleNativeAdViewBinder.mediaContentViewGroupId)!!
                            // This is the same media choice as convertToCrackleNativeAd. When none
                            // of the three cases applies, the container keeps its layout content
                            // but is still registered below.
                            if (nativeAd.videoLength != 0) {
                                MBMediaView(context).apply {
                                    setNativeAd(nativeAd)
                                    mediaViewContainer?.removeAllViews()
                                    mediaViewContainer?.addView(this)
                                }
                            } else if (nativeAd.imageUrl.isNotEmpty()) {
                                ImageView(context).apply {
                                    getImageBitmap(this, nativeAd.imageUrl)
                                    mediaViewContainer.removeAllViews()
                                    mediaViewContainer.addView(this)
                                }
                            } else if (nativeAd.bigDrawable != null) {
                                ImageView(context).apply {
                                    setImageDrawable(nativeAd.bigDrawable)
                                    mediaViewContainer.removeAllViews()
                                    mediaViewContainer.addView(this)
                                }
                            }
                            nestedAdLoader.registerView(
                                mediaViewContainer,
                                nativeAd
                            )
                        } catch (throwable: Throwable) {
                            AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                        }
                    }

                    if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                        try {
                            val iconImageView =
                                adContainerView.findViewById<ImageView>(crackleNativeAdViewBinder.iconImageViewId)!!
                            when {
                                // With an icon URL or drawable, the whole root container is
                                // registered, not just the icon. Without either, the icon is
                                // hidden and nothing is registered here.
                                nativeAd.iconUrl.isNotEmpty() -> {
                                    getImageBitmap(iconImageView, nativeAd.iconUrl)
                                    nestedAdLoader.registerView(
                                        adRelativeLayout,
                                        nativeAd
                                    )
                                }
                                nativeAd.iconDrawable != null -> {
                                    iconImageView.setImageDrawable(nativeAd.iconDrawable)
                                    nestedAdLoader.registerView(
                                        adRelativeLayout,
                                        nativeAd
                                    )
                                }
                                else -> iconImageView.visibility = View.GONE
                            }
                        } catch (throwable: Throwable) {
                            AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                        }
                    }

                    if (crackleNativeAdViewBinder.starRatingContentViewGroupId != -1) {
                        try {
                            val starRatingViewContainer =
                                adContainerView.findViewById<ViewGroup>(
                                    crackleNativeAdViewBinder.starRatingContentViewGroupId
                                )!!
                            val rating = nativeAd.rating.toFloat()
                            // Ratings from 3 to 5 inclusive are drawn as a small five-star bar;
                            // for example, 4.5 shows four and a half stars. Ratings such as 2.9, 0
                            // or 5.2 hide the container instead.
                            if (rating in 3.0f..5.0f) {
                                RatingBar(
                                    context,
                                    null,
                                    android.R.attr.ratingBarStyleSmall
                                ).apply {
                                    numStars = 5
                                    setRating(nativeAd.rating.toFloat())
                                    starRatingViewContainer.removeAllViews()
                                    starRatingViewContainer.addView(this)
                                }
                                nestedAdLoader.registerView(
                                    starRatingViewContainer,
                                    nativeAd
                                )
                            } else {
                                starRatingViewContainer.visibility = View.GONE
                            }
                        } catch (throwable: Throwable) {
                            AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                        }
                    }

                    if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                        try {
                            val headlineTextView =
                                adContainerView.findViewById<TextView>(
                                    crackleNativeAdViewBinder.headlineTextViewId
                                )!!
                            // An empty app name hides the headline with GONE, so it takes no
                            // space. A non-empty name is set and the headline is registered.
                            if (nativeAd.appName.isNotEmpty()) {
                                headlineTextView.text = nativeAd.appName
                                nestedAdLoader.registerView(
                                    headlineTextView,
                                    nativeAd
                                )
                            } else {
                                headlineTextView.visibility = View.GONE
                            }
                        } catch (throwable: Throwable) {
                            AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                        }
                    }

                    if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                        try {
                            val bodyTextView =
                                adContainerView.findViewById<TextView>(
                                    crackleNativeAdViewBinder.bodyTextViewId
                                )!!
                            // The same rule holds for the body: an empty description hides it,
                            // otherwise the text is set and the view registered.
                            if (nativeAd.appDesc.isNotEmpty()) {
                                bodyTextView.text = nativeAd.appDesc
                                nestedAdLoader.registerView(
                                    bodyTextView,
                                    nativeAd
                                )
                            } else {
                                bodyTextView.visibility = View.GONE
                            }
                        } catch (throwable: Throwable) {
                            AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                        }
                    }

                    if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                        try {
                            val callToActionButtonCore =
                                adContainerView.findViewById<View>(
                                    crackleNativeAdViewBinder.callToActionButtonId
                                )!!
                            // A call-to-action view that is not a TextView is only registered and
                            // keeps its own content. A TextView also receives the call text. With
                            // no call text, the view is made INVISIBLE, which keeps its space,
                            // unlike the GONE used for the other fields.
                            if (callToActionButtonCore !is TextView &&
                                !nativeAd.adCall.isNullOrEmpty()
                            ) {
                                nestedAdLoader.registerView(
                                    callToActionButtonCore,
                                    nativeAd
                                )
                            } else if (callToActionButtonCore is TextView &&
                                !nativeAd.adCall.isNullOrEmpty()
                            ) {
                                callToActionButtonCore.text = nativeAd.adCall
                                nestedAdLoader.registerView(
                                    callToActionButtonCore,
                                    nativeAd
                                )
                            } else {
                                callToActionButtonCore.visibility = View.INVISIBLE
                            }
                        } catch (throwable: Throwable) {
                            AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                        }
                    }

                    // No advertiser text is taken from the campaign, so the advertiser view is
                    // always hidden when its id is set.
                    if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                        try {
                            adContainerView.findViewById<TextView>(crackleNativeAdViewBinder.advertiserTextViewId)!!
                                .visibility = View.GONE
                        } catch (throwable: Throwable) {
                            AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                        }
                    }

                    // The root is cleared and then filled in this order so the ad choice view sits
                    // above the ad content.
                    adRelativeLayout.removeAllViews()
                    adRelativeLayout.addView(adContainerView)
                    adRelativeLayout.addView(mbAdChoice)
                    mbAdChoice.bringToFront()

                    return adRelativeLayout
                }
            }
        } catch (throwable: Throwable) {
            AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
        }
        return FrameLayout(context)
    }

    /**
     * Shows a loaded Mintegral rewarded video ad.
     */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        successCallback: () -> Unit,
        dynamicFullScreenNativeIntentsCallback: (Double) -> Unit,
        adPlayTillEndDuration: Int
    ) {
        MainThreadRunner.runOnMainThread {
            try {
                // Only a ready MBBidRewardVideoHandler is shown. RewardListenerBinder replaces the
                // load-time listener and the no-op reward listener with wrappers bound to this
                // show's callbacks and the caller's reward listener.
                if (ad is MBBidRewardVideoHandler && ad.isBidReady) {
                    RewardListenerBinder.bind(ad,
                        RewardedAdCallbackWrapper(
                            crackleAdListener,
                            ad,
                            successCallback,
                            this
                        ),
                        UserRewardListenerWrapper(crackleUserRewardListener)
                    )
                    ad.showFromBid()
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException("adRewarded=$ad", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
            // A failed show frees the rewarded flag.
            isRewardedAdCalled.set(false)
            crackleAdListener.onAdFailedToShow(internalErrorMsg)
        }
    }

    /**
     * Shows a loaded Mintegral rewarded video ad as a rewarded interstitial.
     */
    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        successCallback: () -> Unit,
        dynamicFullScreenNativeIntentsCallback: (Double) -> Unit,
        adPlayTillEndDuration: Int
    ) {
        MainThreadRunner.runOnMainThread {
            try {
                // This follows the same flow as showRewardedAd but with the wrapper pair for
                // rewarded interstitials. The shared rewarded flag is cleared on failure.
                if (ad is MBBidRewardVideoHandler && ad.isBidReady) {
                    RewardListenerBinder.bind(ad,
                        RewardedInterstitialCallbackWrapper(
                            crackleAdListener,
                            ad,
                            successCallback,
                            this
                        ),
                        UserRewardListenerWrapperAlt(crackleUserRewardListener)
                    )
                    ad.showFromBid()
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException("adRewardedInterstitial=$ad", "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
                }
            } catch (throwable: Throwable) {
                AdMediationManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.2.0&sv=${sdkVersion}&av=${adapterVersion}")
            }
            isRewardedAdCalled.set(false)
            crackleAdListener.onAdFailedToShow(internalErrorMsg)
        }
    }

    /**
     * Only the three formats that have a flag are updated; for every other format the call has no
     * effect.
     */
    fun updateAdFormatCalled(adFormat: AdFormat, updatedValue: Boolean) {
        when (adFormat) {
            is AdFormat.I -> isInterstitialAdCalled.set(updatedValue)
            is AdFormat.R -> isRewardedAdCalled.set(updatedValue)
            is AdFormat.AO -> isAppOpenAdCalled.set(updatedValue)
            else -> {}
        }
    }

    /**
     * Only a true setting is sent to the SDK. False or null leaves whatever the SDK already holds,
     * and any error is swallowed.
     */
    private fun updateDoNotTrackStatus(context: Context, mbSdk: MBridgeSDK) {
        try {
            if (CrackleSettings.doNotTrackStatus == true) {
                mbSdk.setDoNotTrackStatus(context, true)
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * A known consent maps true to 1 and false to 0. When consent is unknown, the overload that
     * takes no status is called instead.
     */
    private fun updateGdprConsent(context: Context, mbSdk: MBridgeSDK) {
        try {
            CrackleSettings.gdprConsent?.let {
                mbSdk.setConsentStatus(context, if (it) 1 else 0)
            } ?: run {
                mbSdk.setConsentStatus(context)
            }
        } catch (ignored: Throwable) {
        }
    }

    // Hands the mediation info to the Mintegral SDK through its non-public static method `Aa.b(String)`.
    private fun updateMediationInfo() {
        try {
            // Each step stops quietly on null: no placement info for this adapter's name, or no
            // placementId, sends nothing. The Class object is passed as invoke's receiver, which
            // reflection ignores for a static method.
            AdMediationManager.getPlacementInfo(name)?.run {
                placementId?.run {
                    Aa::class.java.getDeclaredMethod(
                        "b",
                        String::class.java
                    ).apply {
                        isAccessible = true
                    }.invoke(
                        Aa::class.java,
                        this
                    )
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    private fun updateMuteState() {
        try {
            // The setting is copied only when it is not null. An unset value keeps the previous
            // flag, which setAppVolume may have turned on.
            CrackleSettings.videoMuted?.run {
                SdkState.videoMuted.set(this)
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * This runs at the first init and before every load, so mediation info and mute state are
     * current for each request.
     */
    internal fun updateUserInfo() {
        updateMediationInfo()
        updateMuteState()
    }

    // Reward listener for the rewarded path; rewards are ignored
    private object UserRewardedNoOpListener : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) {}
    }

    // Reward listener for the rewarded interstitial path; rewards are ignored
    private object UserRewardedNoOpListenerAlt : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) {}
    }

    /**
     * Exposes an AtomicBoolean's current value as a no-argument Boolean function, the shape taken
     * by the repeating-task and render checks.
     */
    class AtomicBooleanGetter(private val flag: AtomicBoolean) : () -> Boolean {
        override fun invoke(): Boolean = flag.get()
    }

    /**
     * This is the load action handed to renderWhenReady for rewarded ads. Once the handler is
     * ready, it reports the price through ProgressUtils and queues the handler as AdFormat.R with
     * the time value renderWhenReady passes in.
     */
    class RewardVideoShowCallback(
        private val onPrice: (price: Double) -> Unit,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS5,
        private val handler: MBBidRewardVideoHandler,
        private val placementId: String,
        private val ad: CrackleAd
    ) : (Int) -> Unit {
        override fun invoke(timer: Int) {
            ProgressUtils.report(price, 1000.0, onPrice)
            AdMediationManager.addAdToQueue(
                context.applicationContext,
                adapter.name,
                AdFormat.R,
                handler,
                timer,
                placementId,
                ad,
                ""
            )
        }
    }

    /**
     * Called by renderWhenReady when the handler never became ready. It clears the rewarded flag
     * and reports internalErrorMsg.
     */
    class RewardVideoFailedCallback(
        private val listener: CrackleAdListener,
        private val adapter: ZZS5
    ) : () -> Unit {
        override fun invoke() {
            isRewardedAdCalled.set(false)
            listener.onAdFailedToLoad(adapter.internalErrorMsg)
        }
    }

    /**
     * Reports the construction-time price as loaded, not any price from the SDK.
     */
    class RewardVideoLoadedCallback(
        private val listener: CrackleAdListener,
        private val price: Double
    ) : () -> Unit {
        override fun invoke() {
            listener.onAdLoaded(price)
        }
    }

    /**
     * Drops the handler's cached video when renderWhenReady takes its non-participating path.
     */
    class RewardVideoClearCacheCallback(
        private val handler: MBBidRewardVideoHandler
    ) : () -> Unit {
        override fun invoke() {
            handler.clearVideoCache()
        }
    }

    /**
     * Readiness check that renderWhenReady polls.
     */
    class IsBidReadyCheck(private val handler: MBBidRewardVideoHandler) : () -> Boolean {
        override fun invoke(): Boolean = handler.isBidReady
    }

    class RewardVideoAdListener(
        private val handler: MBBidRewardVideoHandler,
        private val listener: CrackleAdListener,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS5,
        private val index: Int,
        private val placementId: String,
        private val onPrice: (price: Double) -> Unit
    ) : CrackleAdListener {

        // The bid price given at construction is used, not the reported one
        override fun onAdLoaded(loadedPrice: Double) {
            val ad = CrackleAd(price, 0, 0)
            // With mediation on and the bid not yet ready, renderWhenReady takes over with the
            // five callbacks above. Otherwise the handler is queued at once and the load is
            // reported. index comes from the load call's tries: 0 or less queues with 230, while
            // tries 90 queues with 90.
            if (AdMediationManager.isMediationEnabled() && !handler.isBidReady) {
                AdMediationManager.renderWhenReady(
                    "ssp=s5&core=1.2.0&sv=" + adapter.sdkVersion + "&av=1.2.0.0",
                    index,
                    IsBidReadyCheck(handler),
                    RewardVideoShowCallback(onPrice, price, context, adapter, handler, placementId, ad),
                    RewardVideoFailedCallback(listener, adapter),
                    RewardVideoLoadedCallback(listener, price),
                    RewardVideoClearCacheCallback(handler)
                )
            } else {
                AdMediationManager.addAdToQueue(
                    context.applicationContext,
                    adapter.name,
                    AdFormat.R,
                    handler,
                    if (index <= 0) 230 else index,
                    placementId,
                    ad,
                    ""
                )
                ProgressUtils.report(price, 1000.0, onPrice)
                listener.onAdLoaded(price)
            }
        }

        /**
         * A failed load frees the rewarded flag, drops any cached video and forwards the error
         * unchanged.
         */
        override fun onAdFailedToLoad(adsError: AdsError) {
            isRewardedAdCalled.set(false)
            handler.clearVideoCache()
            listener.onAdFailedToLoad(adsError)
        }

        /**
         * Show-time events are ignored here, because showRewardedAd binds its own listener before
         * showing.
         */
        override fun onAdDisplayed() {}
        override fun onAdDismissed() {}
        override fun onAdClicked() {}
        override fun onAdFailedToShow(adsError: AdsError) {}
    }

    /**
     * Same as RewardVideoShowCallback, except the handler is queued as AdFormat.RI.
     */
    class RewardInterstitialShowCallback(
        private val onPrice: (price: Double) -> Unit,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS5,
        private val handler: MBBidRewardVideoHandler,
        private val placementId: String,
        private val ad: CrackleAd
    ) : (Int) -> Unit {
        override fun invoke(timer: Int) {
            ProgressUtils.report(price, 1000.0, onPrice)
            AdMediationManager.addAdToQueue(
                context.applicationContext,
                adapter.name,
                AdFormat.RI,
                handler,
                timer,
                placementId,
                ad,
                ""
            )
        }
    }

    /**
     * A rewarded interstitial that never becomes ready clears the shared rewarded flag.
     */
    class RewardInterstitialFailedCallback(
        private val listener: CrackleAdListener,
        private val adapter: ZZS5
    ) : () -> Unit {
        override fun invoke() {
            isRewardedAdCalled.set(false)
            listener.onAdFailedToLoad(adapter.internalErrorMsg)
        }
    }

    class RewardInterstitialLoadedCallback(
        private val listener: CrackleAdListener,
        private val price: Double
    ) : () -> Unit {
        override fun invoke() {
            listener.onAdLoaded(price)
        }
    }

    class RewardInterstitialClearCacheCallback(
        private val handler: MBBidRewardVideoHandler
    ) : () -> Unit {
        override fun invoke() {
            handler.clearVideoCache()
        }
    }

    /**
     * Despite its name, this polls the rewarded video handler that rewarded interstitials load
     * with.
     */
    class InterstitialIsBidReadyCheck(private val handler: MBBidRewardVideoHandler) : () -> Boolean {
        override fun invoke(): Boolean = handler.isBidReady
    }

    class RewardInterstitialAdListener(
        private val handler: MBBidRewardVideoHandler,
        private val listener: CrackleAdListener,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS5,
        private val index: Int,
        private val placementId: String,
        private val onPrice: (price: Double) -> Unit
    ) : CrackleAdListener {

        // The bid price given at construction is used, not the reported one
        override fun onAdLoaded(loadedPrice: Double) {
            val ad = CrackleAd(price, 0, 0)
            // This is the same decision as in RewardVideoAdListener.onAdLoaded, but the handler is
            // queued as AdFormat.RI; for example, index 0 queues with 230.
            if (AdMediationManager.isMediationEnabled() && !handler.isBidReady) {
                AdMediationManager.renderWhenReady(
                    "ssp=s5&core=1.2.0&sv=" + adapter.sdkVersion + "&av=1.2.0.0",
                    index,
                    InterstitialIsBidReadyCheck(handler),
                    RewardInterstitialShowCallback(onPrice, price, context, adapter, handler, placementId, ad),
                    RewardInterstitialFailedCallback(listener, adapter),
                    RewardInterstitialLoadedCallback(listener, price),
                    RewardInterstitialClearCacheCallback(handler)
                )
            } else {
                AdMediationManager.addAdToQueue(
                    context.applicationContext,
                    adapter.name,
                    AdFormat.RI,
                    handler,
                    if (index <= 0) 230 else index,
                    placementId,
                    ad,
                    ""
                )
                ProgressUtils.report(price, 1000.0, onPrice)
                listener.onAdLoaded(price)
            }
        }

        /**
         * A failed load frees the shared rewarded flag and drops any cached video.
         */
        override fun onAdFailedToLoad(adsError: AdsError) {
            isRewardedAdCalled.set(false)
            handler.clearVideoCache()
            listener.onAdFailedToLoad(adsError)
        }

        override fun onAdDisplayed() {}
        override fun onAdDismissed() {}
        override fun onAdClicked() {}
        override fun onAdFailedToShow(adsError: AdsError) {}
    }

    /**
     * A new status listener is made for each init attempt, sharing that retryInit call's
     * AtomicBoolean with its loop.
     */
    class SdkInitStatusListener(
        private val initialized: AtomicBoolean,
        private val retryAttempt: Int,
        private val appKey: String,
        private val adapter: ZZS5
    ) : SDKInitStatusListener {

        override fun onInitSuccess() {
            // Setting the flag lets the retry loop stop, and then every callback registered
            // through init runs. The callback list is not emptied here.
            initialized.set(true)
            SdkState.initCallbacks.map { it.invoke() }
        }

        override fun onInitFail(errorMsg: String) {
            // Only the final retry attempt is reported
            if (retryAttempt >= 5) {
                // The logged message carries the error text, the app key, SdkState.pubKey and the
                // attempt number.
                val message = "init:errorMessage=$errorMsg&appKey=$appKey&pubKey=${SdkState.pubKey}&retryAttempt=$retryAttempt"
                EventLogger.logEvent(
                    adapter,
                    StringBuilder("ssp=s5&core=1.2.0&sv="),
                    "&av=1.2.0.0",
                    AdMediationManager,
                    message
                )
            }
        }
    }

    class SplashShowListener(
        private val onShown: () -> Unit,
        private val listener: CrackleAdListener,
        private val layout: RelativeLayout,
        private val adapter: ZZS5
    ) : MBSplashShowListener {

        /**
         * The success callback runs before the listener hears of the display.
         */
        override fun onShowSuccessed(ids: MBridgeIds?) {
            onShown()
            listener.onAdDisplayed()
        }

        override fun onShowFailed(ids: MBridgeIds?, msg: String?) {
            // The same clean-up runs on dismiss, so after either outcome the layout is empty and
            // detached and the app-open flag is false.
            layout.removeAllViews()
            (layout.parent as? ViewGroup)?.removeView(layout)
            isAppOpenAdCalled.set(false)
            // The failed show is reported with code 0 and the SDK message, or an empty string when
            // that is null, and then logged with the raw message.
            listener.onAdFailedToShow(AdsError(0, msg.orEmpty()))
            EventLogger.logEvent(
                adapter,
                StringBuilder("ssp=s5&core=1.2.0&sv="),
                "&av=1.2.0.0",
                AdMediationManager,
                "onShowFailedAppOpen=$msg"
            )
        }

        override fun onAdClicked(ids: MBridgeIds?) {
            listener.onAdClicked()
        }

        /**
         * Dismiss tears down the container that showAppOpenAd added and frees the app-open flag
         * before telling the listener.
         */
        override fun onDismiss(ids: MBridgeIds?, type: Int) {
            layout.removeAllViews()
            (layout.parent as? ViewGroup)?.removeView(layout)
            isAppOpenAdCalled.set(false)
            listener.onAdDismissed()
        }

        override fun onZoomOutPlayFinish(ids: MBridgeIds?) {
        }

        override fun onZoomOutPlayStart(ids: MBridgeIds?) {
        }

        override fun onAdTick(ids: MBridgeIds?, millisUntilFinished: Long) {
        }
    }

    class NativeAdLoadListener(
        private val adListener: CrackleAdViewAdListener,
        private val handler: MBBidNativeHandler,
        private val adIdRef: kotlin.jvm.internal.Ref.ObjectRef<String>,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS5,
        private val format: AdFormat,
        private val index: Int,
        private val placementId: String,
        private val onPrice: (price: Double) -> Unit,
        private val onShown: () -> Unit
    ) : NativeListener.NativeAdListener {

        /**
         * An impression removes the queued entry under the per-load id built in onAdLoaded, then
         * runs onShown, which loadNativeAd fills with the caller's loadedCallback.
         */
        override fun onLoggingImpression(type: Int) {
            AdMediationManager.removeImpressedAd(adIdRef.element)
            onShown()
        }

        override fun onAdClick(campaign: Campaign?) {
            adListener.onAdClicked()
        }

        /**
         * A failed load releases the handler; native ads have no in-flight flag to clear.
         */
        override fun onAdLoadError(msg: String?) {
            handler.bidRelease()
            adListener.onAdFailedToLoad(AdsError(0, msg.orEmpty()))
        }

        override fun onAdFramesLoaded(frames: MutableList<Frame>?) {
        }

        override fun onAdLoaded(campaigns: MutableList<Campaign>?, type: Int) {
            // A null or empty list is reported to adListener as a failed load.
            if (campaigns.isNullOrEmpty()) {
                adListener.onAdFailedToLoad(adapter.internalErrorMsg)
                return
            }
            // Make the queued ad id unique per load
            adIdRef.element = adIdRef.element + "_" + System.currentTimeMillis()
            val ad = CrackleAd(price, 0, 0)
            // Only the first campaign is converted and queued. Its queue time is index, or 55 when
            // index is 0 or less; for example, tries 30 gives 30.
            AdMediationManager.addAdToQueue(
                context.applicationContext,
                adapter.name,
                format,
                adapter.convertToCrackleNativeAd(campaigns[0], handler, context),
                if (index <= 0) 55 else index,
                placementId,
                ad,
                adIdRef.element
            )
            // The price is reported and the caller told of the load only after the ad is queued.
            ProgressUtils.report(price, 1000.0, onPrice)
            adListener.onAdLoaded(price)
        }
    }

    /**
     * Answers a bid request. A bid at or above the floor gets the win notice and goes to the
     * listener as an in-app bid: its token as extras, the Crackle unit, and the SSP's unit as the
     * label, expiring in 50 minutes. A lower bid (the floor carries any higher bid in hand) gets
     * the loss notice; it and a failed request free the format for the next getBid.
     */
    class BidResultListener(
        private val adapter: ZZS5,
        private val adFormat: AdFormat,
        private val listener: AdLoadCallback,
        private val bidFloor: Double,
        private val context: Context,
        private val crackleAdUnitId: String,
        private val adUnitId: String
    ) : BidListennning {
        override fun onSuccessed(response: BidResponsed?) {
            // The price must parse as a number and reach the floor. With a floor of 0.5, "0.8"
            // wins and "0.3" loses, while "abc" or a null response counts as no bid.
            val price = response?.price?.toDoubleOrNull()?.takeIf { it >= bidFloor }
            if (response != null && price != null) {
                response.sendWinNotice(context)
                // The expiry time is now plus 1800000 * 10 / 6 = 3000000 ms.
                listener.onAdReady(
                    AdConfig2(price, System.currentTimeMillis() + (1800000 * 10) / 6, adapter.name, response.bidToken, crackleAdUnitId, true, adUnitId)
                )
                return
            }
            // A missing or losing response frees the format. The loss notice is only sent when a
            // response exists.
            adapter.updateAdFormatCalled(adFormat, false)
            response?.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            listener.onAdError(AdsError(-1, "Has no bid"))
        }

        override fun onFailed(msg: String?) {
            // A failed request frees the format and passes on the SDK message, or an empty string,
            // with code -1.
            adapter.updateAdFormatCalled(adFormat, false)
            listener.onAdError(AdsError(-1, msg.orEmpty()))
        }
    }

    /** Whether the app's own Mintegral key has been found (see [LoadHooks]). */
    object InitDoneCheck : () -> Boolean {
        /**
         * While SdkState.pubKey stays empty, the repeating task started in init keeps checking.
         */
        override fun invoke(): Boolean = SdkState.pubKey.isNotEmpty()
    }

    /** Looks again for the app's own Mintegral key, once per check that did not find it. */
    class ContextInitAction(private val context: Context) : (Int) -> Unit {
        /**
         * The check count is ignored; each call repeats LoadHooks.onInit with the same context.
         */
        override fun invoke(check: Int) = LoadHooks.onInit(context)
    }

    /** Starts the SDK's init attempts once the checks are over. */
    inner class RetryInitAction(private val context: Context, private val appKey: String) : (Int) -> Unit {
        /**
         * Declared inner so it can call retryInit on the adapter instance that built it; the check
         * count is ignored.
         */
        override fun invoke(checks: Int) = retryInit(context, appKey)
    }

    /**
     * Load listener of a bid splash (app-open) ad. A loaded handler is queued as [AdFormat.AO]
     * together with its bid token (the form showAppOpenAd takes): at once when it is ready, or
     * once renderWhenReady finds it ready. A failed load frees the app-open flag.
     */
    class SplashLoadListener(
        private val price: Double,
        private val handler: MBSplashHandler,
        private val token: String,
        private val context: Context,
        private val adapter: ZZS5,
        private val index: Int,
        private val placementId: String,
        private val onPrice: (price: Double) -> Unit,
        private val listener: CrackleAdListener
    ) : MBSplashLoadListener {
        /**
         * A failed load frees the app-open flag and forwards the SDK's code and message.
         */
        override fun onLoadFailed(ids: MBridgeIds?, errorMsg: String?, code: Int) {
            isAppOpenAdCalled.set(false)
            listener.onAdFailedToLoad(AdsError(code, errorMsg.orEmpty()))
        }

        override fun onLoadSuccessed(ids: MBridgeIds?, type: Int) {
            val ad = CrackleAd(price, 0, 0)
            // Readiness is checked with the same token the handler was preloaded with. If
            // mediation is off or the splash is already ready, it is queued at once.
            if (AdMediationManager.isMediationEnabled() && !handler.isReady(token)) {
                AdMediationManager.renderWhenReady(
                    "ssp=s5&core=1.2.0&sv=" + adapter.sdkVersion + "&av=1.2.0.0",
                    index,
                    { handler.isReady(token) },
                    { ttl ->
                        ProgressUtils.report(price, 1000.0, onPrice)
                        AdMediationManager.addAdToQueue(context.applicationContext, adapter.name, AdFormat.AO, listOf(handler, token), ttl, placementId, ad, "")
                    },
                    { listener.onAdFailedToLoad(adapter.internalErrorMsg) },
                    { listener.onAdLoaded(price) },
                    {}
                )
            } else {
                // The queue time is index, or 230 when index is 0 or less, matching the other
                // fullscreen listeners.
                AdMediationManager.addAdToQueue(context.applicationContext, adapter.name, AdFormat.AO, listOf(handler, token), if (index <= 0) 230 else index, placementId, ad, "")
                ProgressUtils.report(price, 1000.0, onPrice)
                listener.onAdLoaded(price)
            }
        }

        override fun isSupportZoomOut(ids: MBridgeIds?, supported: Boolean) {}
    }

    /**
     * Load listener of a bid interstitial: the handler is queued as [AdFormat.I] once its
     * resources are in, at once when the bid is ready, or once renderWhenReady finds it ready. A
     * failed load frees the interstitial flag and drops the cached video. Show events go to the
     * wrapper set at show time.
     */
    class InterstitialListener2(
        private val price: Double,
        private val handler: MBBidNewInterstitialHandler,
        private val context: Context,
        private val adapter: ZZS5,
        private val index: Int,
        private val placementId: String,
        private val onPrice: (price: Double) -> Unit,
        private val listener: CrackleAdListener
    ) : NewInterstitialListener {
        /**
         * A campaign success alone does not queue the ad; the handler is queued only after its
         * resources load.
         */
        override fun onLoadCampaignSuccess(ids: MBridgeIds?) {}

        /**
         * A resource failure frees the interstitial flag, drops cached video and forwards the
         * message with code 0.
         */
        override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?) {
            isInterstitialAdCalled.set(false)
            handler.clearVideoCache()
            listener.onAdFailedToLoad(AdsError(0, errorMsg.orEmpty()))
        }

        override fun onResourceLoadSuccess(ids: MBridgeIds?) {
            val ad = CrackleAd(price, 0, 0)
            if (AdMediationManager.isMediationEnabled() && !handler.isBidReady) {
                AdMediationManager.renderWhenReady(
                    "ssp=s5&core=1.2.0&sv=" + adapter.sdkVersion + "&av=1.2.0.0",
                    index,
                    { handler.isBidReady },
                    { ttl ->
                        ProgressUtils.report(price, 1000.0, onPrice)
                        AdMediationManager.addAdToQueue(context.applicationContext, adapter.name, AdFormat.I, handler, ttl, placementId, ad, "")
                    },
                    { listener.onAdFailedToLoad(adapter.internalErrorMsg) },
                    { listener.onAdLoaded(price) },
                    { handler.clearVideoCache() }
                )
            } else {
                AdMediationManager.addAdToQueue(context.applicationContext, adapter.name, AdFormat.I, handler, if (index <= 0) 230 else index, placementId, ad, "")
                ProgressUtils.report(price, 1000.0, onPrice)
                listener.onAdLoaded(price)
            }
        }

        override fun onAdShow(ids: MBridgeIds?) {}
        override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {}
        override fun onAdClicked(ids: MBridgeIds?) {}
        override fun onVideoComplete(ids: MBridgeIds?) {}
        override fun onEndcardShow(ids: MBridgeIds?) {}
        override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}
        override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}
    }

    companion object {

        /**
         * Each flag is set by getBid and cleared by the failure paths in this class; the app-open
         * flag is also cleared when a splash is dismissed or fails to show.
         * isInterstitialSupported, isRewardedSupported and isAppOpenSupported report the inverse
         * of these flags.
         */
        @JvmField
        internal val isInterstitialAdCalled = AtomicBoolean(false)
        @JvmField
        internal val isRewardedAdCalled = AtomicBoolean(false)
        @JvmField
        internal val isAppOpenAdCalled = AtomicBoolean(false)

        /**
         * The shared ZZS5 instance.
         */
        @get:Keep
        @JvmStatic
        val instance = ZZS5()
    }
}
