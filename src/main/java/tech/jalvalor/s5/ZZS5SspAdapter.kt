/*
 * An adapter built on SspAdapter that loads Mintegral banners, non-video interstitials and
 * app-open splashes from a PlacementRequest. Each ad is then queued in AdMediationManager. The
 * unit id comes from the bid response JSON at po.adUnitId.mintegral, and the bid markup from
 * placement.adm. Companion flags let only one interstitial load and one app-open load run at a
 * time across instances. getBidToken asks MbBidManager for a bid and returns a winning one to an
 * AdLoadCallback as an AdConfig2.
 */
package tech.jalvalor.s5

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

import common.InitCallbacks
import common.RevenueReporter
import common.SspAdapter

import java.util.concurrent.atomic.AtomicBoolean

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdLoadCallback
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * placementExtras, when not empty, is sent to each interstitial handler as extra info through
 * addCustomString.
 */
internal class ZZS5(
    private val placementExtras: String
): SspAdapter() {

    override var name = "Mintegral Mediation Rtb"

    private var activity: Activity? = null

    /**
     * Drops the first three characters of the SDK version string. A version shorter than three
     * characters would throw when the adapter is constructed.
     */
    var sdkVersion: String = MBridgeSDK.SDK_VERSION.substring(3)

    override fun getVersion(): String {
        // The adapter version is the trimmed SDK version followed by ".1.2.0".
        return "${sdkVersion}.1.2.0"
    }

    override fun init(context: Context, placement: String, onInitialized: () -> Unit) {
        try {
            // The Activity is kept only when init receives one. The interstitial handler later
            // takes its application context from it when it is set.
            if (context is Activity) activity = context
            // Init counts as required while SspAdapter.configValue is not empty. On completion,
            // InitCallbacks is notified with the same context.
            initSdkIfRequired(context, { SspAdapter.configValue.isNotEmpty() }) { InitCallbacks.notifyInitialized(context) }
        } catch (e: Exception) {
            // A thrown exception hands a retry to resetLeftInitRetry, which can run init again
            // through retryInit.
            resetLeftInitRetry { retryInit(context, placement) }
        }
    }

    internal fun retryInit(context: Context, placement: String) {
        // Retries pass an empty callback, since completion is announced through InitCallbacks.
        init(context, placement) {}
    }

    override fun loadBanner(
        placement: PlacementRequest,
        config: AdConfig2,
        context: Context,
        listener: CrackleAdViewAdListener
    ) {
        // A custom size wins over adSize: customSize 300x100 gives a developer-set 300x100 banner
        // even for a LeaderBoard request. Otherwise LeaderBoard gives 728x90, Square 300x250 and
        // anything else 320x50.
        val size = when {
            placement.customSize != null -> {
                val v = placement.customSize!!
                BannerSize(BannerSize.DEV_SET_TYPE, v.width, v.height)
            }
            placement.adSize == AdSize.LeaderBoard -> BannerSize(BannerSize.LEADER_TYPE_728x90, 728, 90)
            placement.adSize == AdSize.Square -> BannerSize(BannerSize.MEDIUM_TYPE_300x250, 300, 250)
            else -> BannerSize(BannerSize.STANDARD_TYPE_320x50, 320, 50)
        }
        // The context must be an Activity; any other context throws here, before any listener
        // callback.
        val bannerView = MBBannerView(context as Activity)
        val floor = placement.floor
        val timeout = placement.mediationTimeout
        val placementId = placement.placementId
        val adFormat: AdFormat = AdFormat.Banner
        val onImpression = placement.onBannerAdImpression
        val onPaidEvent: () -> Unit = placement.onPaidEvent
        // The id starts as the network key and gains a timestamp suffix on each successful load,
        // so "key" becomes "key_<millis>". Impressions remove the queued ad by this value.
        var formattedId: String = placement.networkKey
        val bannerListener = object : BannerAdListener {
            override fun onLoadFailed(p0: MBridgeIds?, p1: String?) = run {
                // A failed load releases the banner view before reporting code 0 with the SDK
                // message or an empty string.
                bannerView.release()
                listener.onAdFailedToLoad(AdsError(code = 0, message = p1?: ""))
            }

            override fun onLoadSuccessed(p0: MBridgeIds?) {
                formattedId = "${formattedId}_${System.currentTimeMillis()}"
                // The banner is wrapped in a fresh FrameLayout. Both are sized to the banner's
                // width and height converted with dpToPx, with the wrapper centered. The wrapper
                // is what gets queued, inside a one-element list.
                val mutableView = FrameLayout(context)
                mutableView.layoutParams = FrameLayout.LayoutParams(
                    dpToPx(context, size.width),
                    dpToPx(context, size.height),
                    Gravity.CENTER)
                mutableView.removeAllViews()
                bannerView.layoutParams = ViewGroup.LayoutParams(
                    dpToPx(context, size.width),
                    dpToPx(context, size.height)
                )
                mutableView.addView(bannerView)
                val ad = CrackleAd(
                    price = floor,
                    width = size.width,
                    height = size.height
                )
                // a non-positive timeout falls back to 55
                AdMediationManager.addAdToQueue(
                    context.applicationContext,
                    name,
                    adFormat,
                    listOf(mutableView),
                    if (timeout <= 0) 55 else timeout,
                    placementId,
                    ad,
                    formattedId
                )
                // The floor is reported and the load announced only after the ad is queued.
                RevenueReporter.report(floor, 1000.0, onImpression)
                listener.onAdLoaded(floor)
            }

            override fun onLogImpression(p0: MBridgeIds?) = run {
                // An impression removes the queued entry under the suffixed id, then runs the
                // placement's paid-event callback.
                AdMediationManager.removeImpressedAd(formattedId)
                onPaidEvent()
            }

            override fun onClick(p0: MBridgeIds?) = run {
                listener.onAdClicked()
            }

            override fun onLeaveApp(p0: MBridgeIds?) = run {}

            override fun showFullScreen(p0: MBridgeIds?) = run {}

            override fun closeFullScreen(p0: MBridgeIds?) = run {}

            override fun onCloseBanner(p0: MBridgeIds?) = run {}
        }
        // The unit id is read from the bid response JSON. If any step of po.adUnitId.mintegral is
        // missing, the load ends with INTERNAL_ERROR before the request is marked as sent.
        val bannerAdUnitId = placement.bidResponse?.asJsonObject?.get("po")
            ?.asJsonObject?.get("adUnitId")
            ?.asJsonObject?.get("mintegral")
            ?.asString ?: return listener.onAdFailedToLoad(
            AdsError(code = ErrorCause.INTERNAL_ERROR, message = "adUnitId is empty")
        )
        // The request is reported as sent before the SDK view is set up and the load starts.
        listener.onAdRequestSent()
        bannerView.init(
            size,
            MintegralSspIds.APPLICATION_ID,
            bannerAdUnitId
        )
        // The refresh time of 0, the hidden close button and the listener are all set before
        // loadFromBid hands over the bid markup in placement.adm.
        bannerView.setRefreshTime(0)
        bannerView.setAllowShowCloseBtn(false)
        bannerView.setBannerAdListener(bannerListener)
        bannerView.loadFromBid(placement.adm)
    }

    override fun loadInterstitialNoVideo(
        placement: PlacementRequest,
        config: AdConfig2,
        context: Context,
        listener: CrackleAdListener
    ) {
        // This flag lives in the companion, so only one interstitial load can run across all
        // instances at a time. A finished load, successful or failed, clears it again.
        if (isInterstitialAdCalled.compareAndSet(false, true)) {
            // A call made while the flag is set returns without any callback. Here a missing unit
            // id frees the flag again before failing, so the next load can run.
            val unitId = placement.bidResponse?.asJsonObject?.get("po")
                ?.asJsonObject?.get("adUnitId")
                ?.asJsonObject?.get("mintegral")
                ?.asString ?: return run {
                isInterstitialAdCalled.set(false)
                listener.onAdFailedToLoad(
                    AdsError(code = ErrorCause.INTERNAL_ERROR, message = "adUnitId is empty")
                )
            }
            val floor = placement.floor
            val timeout = placement.mediationTimeout
            val placementId = placement.placementId
            val onImpression = placement.onInterstitialAdImpression
            // The handler is built with the stored Activity's application context when init saw an
            // Activity, otherwise with this call's context.
            val bidResponsed = MBBidNewInterstitialHandler(
                activity?.applicationContext ?: context.applicationContext,
                MintegralSspIds.APPLICATION_ID,
                unitId
            )
            val mintegralListener = object : NewInterstitialListener {
                override fun onResourceLoadSuccess(p0: MBridgeIds?) {
                    // The flag is freed as soon as resources load, before any render wait. Another
                    // interstitial load may therefore start while this one is still pending in
                    // renderWhenReady.
                    isInterstitialAdCalled.set(false)
                    val ad = CrackleAd(
                        price = floor,
                        width = 0,
                        height = 0
                    )
                    // This is the queue action handed to renderWhenReady. It reports the floor,
                    // then queues the handler as AdFormat.I with the time renderWhenReady
                    // supplies.
                    val adMediationVideoLoadAction = { timeoutSec: Int ->
                        RevenueReporter.report(floor, 1000.0, onImpression)
                        AdMediationManager.addAdToQueue(
                            context.applicationContext,
                            name,
                            AdFormat.I,
                            bidResponsed,
                            timeoutSec,
                            placementId,
                            ad,
                            ""
                        )
                    }
                    val adMediationVideoCheckAction = {
                        bidResponsed.isBidReady
                    }
                    // With mediation on and the bid not yet ready, renderWhenReady polls
                    // isBidReady. Its failure path reports internalErrorMsg, and its
                    // non-participating path drops cached video.
                    if (AdMediationManager.isMediationEnabled() && !bidResponsed.isBidReady) {
                        AdMediationManager.renderWhenReady(
                            uuid = "ssp=$NETWORK_KEY&core=1.2.0&sv=$sdkVersion&av=1.2.0.0",
                            timeout = timeout,
                            isAdReady = adMediationVideoCheckAction,
                            onLoadAction = adMediationVideoLoadAction,
                            onLoadFailedAction = { listener.onAdFailedToLoad(internalErrorMsg) },
                            onLoadedAction = { listener.onAdLoaded(floor) },
                            onNonParticipativeAction = { bidResponsed.clearVideoCache() }
                        )
                    } else {
                        // a non-positive timeout falls back to 230
                        AdMediationManager.addAdToQueue(
                            context.applicationContext,
                            name,
                            AdFormat.I,
                            bidResponsed,
                            if (timeout <= 0) 230 else timeout,
                            placementId,
                            ad,
                            ""
                        )
                        RevenueReporter.report(floor, 1000.0, onImpression)
                        listener.onAdLoaded(floor)
                    }
                }

                // A resource failure frees the flag, drops cached video and reports code 0 with
                // the message.
                override fun onResourceLoadFail(p0: MBridgeIds?, p1: String?) {
                    isInterstitialAdCalled.set(false)
                    bidResponsed.clearVideoCache()
                    listener.onAdFailedToLoad(AdsError(code = 0, message = p1?: ""))
                }

                // Show events are ignored by this load listener.
                override fun onAdShow(p0: MBridgeIds?) {}

                override fun onAdClose(p0: MBridgeIds?, p1: RewardInfo?) {}

                override fun onShowFail(p0: MBridgeIds?, p1: String?) {}

                override fun onAdClicked(p0: MBridgeIds?) {}

                override fun onVideoComplete(p0: MBridgeIds?) {}

                override fun onEndcardShow(p0: MBridgeIds?) {}

                override fun onLoadCampaignSuccess(p0: MBridgeIds?) {}

                override fun onAdCloseWithNIReward(p0: MBridgeIds?, p1: RewardInfo?) {}
            }
            listener.onAdRequestSent()
            bidResponsed.setInterstitialVideoListener(mintegralListener)
            // Extras are attached only when placementExtras is not empty, and before the bid
            // markup is loaded.
            if (placementExtras.isNotEmpty()) bidResponsed.setExtraInfo(addCustomString(placementExtras))
            bidResponsed.loadFromBid(placement.adm)
        }
    }

    override fun loadAppOpen(
        placement: PlacementRequest,
        config: AdConfig2,
        context: Context,
        listener: CrackleAdListener
    ) {
        // As with interstitials, one app-open load at a time across instances; a finished load,
        // successful or failed, or a missing unit id clears the flag.
        if (isAppOpenAdCalled.compareAndSet(false, true)) {
            val adUnitId = placement.bidResponse?.asJsonObject?.get("po")
                ?.asJsonObject?.get("adUnitId")
                ?.asJsonObject?.get("mintegral")
                ?.asString ?: return run {
                // A missing unit id frees the app-open flag before failing. A call made while the
                // flag is set returns with no callback at all.
                isAppOpenAdCalled.set(false)
                listener.onAdFailedToLoad(
                    AdsError(code = ErrorCause.INTERNAL_ERROR, message = "adUnitId is empty")
                )
            }
            val floor = placement.floor
            val timeout = placement.mediationTimeout
            val placementId = placement.placementId
            val onImpression = placement.onAppOpenAdImpression
            // The unit id is also the value isReady checks and the second element queued with the
            // handler.
            val handler = MBSplashHandler(adUnitId, MintegralSspIds.APPLICATION_ID)
            val mintegralListener = object : MBSplashLoadListener {
                override fun onLoadSuccessed(p0: MBridgeIds?, p1: Int) {
                    // As with interstitials, the flag is freed on load success, before any render
                    // wait.
                    isAppOpenAdCalled.set(false)
                    val ad = CrackleAd(
                        price = floor,
                        width = 0,
                        height = 0
                    )
                    val adMediationSplashLoadAction = { timeoutSec: Int ->
                        RevenueReporter.report(floor, 1000.0, onImpression)
                        AdMediationManager.addAdToQueue(
                            context.applicationContext,
                            name,
                            AdFormat.AO,
                            listOf(handler, adUnitId),
                            timeoutSec,
                            placementId,
                            ad,
                            ""
                        )
                    }
                    val adMediationSplashCheckAction = {
                        handler.isReady(adUnitId)
                    }
                    // This is the same split as the interstitial path. It waits to render when
                    // mediation is on and the splash is not ready; otherwise it queues at once
                    // with the timeout, or 230 when that is 0 or less.
                    if (AdMediationManager.isMediationEnabled() && !handler.isReady(adUnitId)) {
                        AdMediationManager.renderWhenReady(
                            uuid = "ssp=$NETWORK_KEY&core=1.2.0&sv=$sdkVersion&av=1.2.0.0",
                            timeout = timeout,
                            isAdReady = adMediationSplashCheckAction,
                            onLoadAction = adMediationSplashLoadAction,
                            onLoadFailedAction = { listener.onAdFailedToLoad(internalErrorMsg) },
                            onLoadedAction = { listener.onAdLoaded(floor) },
                            onNonParticipativeAction = {}
                        )
                    } else {
                        // a non-positive timeout falls back to 230
                        AdMediationManager.addAdToQueue(
                            context.applicationContext,
                            name,
                            AdFormat.AO,
                            listOf(handler, adUnitId),
                            if (timeout <= 0) 230 else timeout,
                            placementId,
                            ad,
                            ""
                        )
                        RevenueReporter.report(floor, 1000.0, onImpression)
                        listener.onAdLoaded(floor)
                    }
                }

                override fun onLoadFailed(p0: MBridgeIds?, p1: String?, p2: Int) {
                    isAppOpenAdCalled.set(false)
                    // A load failure frees the flag and forwards the SDK's code and message.
                    listener.onAdFailedToLoad(AdsError(code = p2, message = p1?: ""))
                }

                override fun isSupportZoomOut(p0: MBridgeIds?, p1: Boolean) { }
            }
            listener.onAdRequestSent()
            // The load timeout, skip permission and skip delay are set before the listener and the
            // preload, and the values are passed as given.
            handler.setLoadTimeOut(10)
            handler.setSplashLoadListener(mintegralListener)
            handler.setAllowSkip(true)
            handler.setAllowSkipLoadTime(3)
            handler.preLoadByToken(placement.adm)
        }
    }

    private fun getBidToken(
        context: Context,
        adFormat: AdFormat,
        extra: String,
        placement: PlacementRequest,
        listener: AdLoadCallback
    ) {
        // Before bidding, queued ads of this format beyond the adapter's maxAdCount are removed. A
        // limit of 1 is used when the placement has no entry for this adapter's name.
        AdMediationManager.removeAdsIfQueueIsFull(adFormat = adFormat, maxAdQueueSize = placement.placementReq.adapters[name]?.maxAdCount?: 1)
        val floor = placement.floor
        val adapterVersion = getVersion()
        MbBidManager.bid(placement, context, object: BidListennning {
            override fun onFailed(p0: String?) {
                updateAdFormatCalled(adFormat, false)
                listener.onAdError(AdsError(code = -1, message = p0?: ""))
            }

            override fun onSuccessed(p0: BidResponsed?) {
                // A bid wins only with a non-null response, a non-null price and a value at or
                // above the floor. With a floor of 1.0, "1.2" wins and "0.9" gets the loss notice.
                if (p0 != null) {
                    val bidPrice = p0.price
                    if (bidPrice != null) {
                        val price = bidPrice.toDouble().takeIf {
                            it >= floor
                        }
                        if (price != null) {
                            // The win notice goes out before the caller receives the AdConfig2,
                            // which carries extra and this adapter's version.
                            p0.sendWinNotice(context)
                            // the bid expires after 50 minutes
                            listener.onAdReady(
                                AdConfig2(
                                    price,
                                    System.currentTimeMillis() + (1800000 * 10) / 6,
                                    name,
                                    p0.bidToken,
                                    extra,
                                    true,
                                    adapterVersion
                                )
                            )
                            return
                        }
                    }
                }
                // Every case without a win frees the format and answers with code -1 and "Has no
                // bid". The loss notice is only sent when a response exists.
                updateAdFormatCalled(adFormat, false)
                p0?.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
                listener.onAdError(AdsError(code = -1, message = "Has no bid"))
            }
        })
    }

    /**
     * This adapter does no loading of its own on the mediation side.
     */
    override fun loadAdMediationAd(placement: PlacementRequest, config: AdConfig2, context: Context) {}

    /**
     * These flags are private to this class and separate from the flags of the other ZZS5 in the
     * package. NETWORK_KEY only feeds the context strings given to renderWhenReady.
     */
    companion object {
        private const val NETWORK_KEY = "s5"
        private val isInterstitialAdCalled = AtomicBoolean(false)
        private val isAppOpenAdCalled = AtomicBoolean(false)
    }

}
