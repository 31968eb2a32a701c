/*
 * Adapts the Google Mobile Ads SDK to the mediation SSP interface. Each load method builds a
 * request with getAdManagerAdRequest and starts one or more SDK loads. On success it hands the
 * result to AdMediationManager.addAdToQueue, together with a CrackleAd price record and a
 * time-to-live, then reports onAdLoaded. The show methods later receive a queued payload as Any
 * and branch on its runtime type, so each load path must queue a type that the matching show
 * method recognises. Native ads are wrapped by convertToCrackleNativeAd and rendered by
 * showNativeAd or showMaxNativeAd. Every caught exception is logged through logSspException with
 * one fixed tag string, and most load and show paths also report AdsError(-1, "Internal Error").
 */
package tech.jalvalor.s14

import android.app.Activity
import android.content.Context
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

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref
import kotlin.math.ceil

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.CrackleSettings
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdLoadCallback
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.adloader.*

@Keep
class ZZS14 private constructor() : SSP {

    // The value is returned as the adapter name and is also passed as the source name to every
    // addAdToQueue and showFullScreenAd call, so queued entries are tagged with "14".
    override fun getName() = "14"

    // The body is empty, so this method never calls crackleInAppListener; isBidSupported returning
    // false agrees with that.
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        bidFloorPrice: Double,
        publisherId: String,
        isTestEnabled: Boolean,
        privacyPolicy: String,
        crackleInAppListener: AdLoadCallback
    ) {
        // No header bidding
    }

    // Returns the linked SDK version as text; the same MobileAds.getVersion() value is embedded in
    // every log tag and checked by isCompatibleWithPublisher.
    override fun getSdkVersion(): String = MobileAds.getVersion().toString()

    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        adIdRandomNumber: Int,
        crackleId: String,
        onIgnite: () -> Unit
    ) {
        // The block is handed to runBackgroundTask and nothing waits for it. onIgnite runs first,
        // so if it throws, MobileAds.initialize is skipped and only the stack trace is logged.
        MainThreadRunner.runBackgroundTask {
            kotlin.runCatching {
                onIgnite()
                MobileAds.initialize(context)
            }.getOrElse {
                // The tag holds the ssp name, the core and adapter versions as fixed text, and the
                // live SDK version. The av value must match getAdapterVersion if either one
                // changes.
                AdMediationManager.logSspException(
                    it.stackTraceToString(),
                    "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
            }
        }
    }

    // Loads the primary interstitial and, when fsnAdUnitId is non-empty, also loads a native ad
    // from that unit in parallel as a full-screen native alternative. Both load paths receive the
    // same done flag and remaining counter. The native path reports onAdLoaded only if it wins the
    // compare-and-set on done.
    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onFetchListener: () -> Unit,
        onImpressionListener: (Double) -> Unit,
        bidFloorPrice: Double,
        litData: Any,
        timeoutInMillis: Long,
        refJSON: Bundle,
        adFormat: Int,
        fsnAdUnitId: String,
        ref: String
    ) {
        MainThreadRunner.runOnMainThread {
            kotlin.runCatching {
                // Both flags are created fresh for each call, so concurrent load calls never share
                // state; only the requests started by this call see them.
                val done = AtomicBoolean(false)
                // One pending load per requested ad unit
                val remaining =
                    AtomicInteger(if (fsnAdUnitId.isNotEmpty()) 2 else 1)
                // The interstitial callback gets the same counter and flag as the native listener
                // below. For example, with an fsn unit present the counter starts at 2.
                AdManagerInterstitialAd.load(
                    context,
                    adUnitId,
                    getAdManagerAdRequest(bidFloorPrice, refJSON),
                    InterstitialLoadCallback(
                        context,
                        remaining,
                        done,
                        crackleAdListener,
                        bidFloorPrice,
                        this,
                        adFormat,
                        ref,
                        onImpressionListener
                    )
                )
                // The fallback native request is built and started through runBackgroundTask
                // rather than inline in the main-thread block.
                if (fsnAdUnitId.isNotEmpty()) {
                    MainThreadRunner.runBackgroundTask {
                        AdLoader.Builder(
                            context,
                            fsnAdUnitId
                        ).forNativeAd { nativeAd ->
                            nativeAd.responseInfo?.let {
                                // responseInfo may be null, in which case initGam is not called
                                // for this ad at all.
                                AdMediationManager.initGam(context, it.toString())
                            }
                            val crackleAd = CrackleAd(bidFloorPrice, 0, 0)
                            // adFormat serves as the time-to-live. A positive value is used
                            // unchanged and zero or a negative value falls back to 55; for
                            // example, adFormat 30 queues with 30 and adFormat 0 with 55.
                            val ttl = if (adFormat > 0) {
                                adFormat
                            } else {
                                55
                            }
                            // The ad is queued under AdFormat.I with a 0x0 CrackleAd.
                            // showInterstitialAd has a CrackleNativeAd branch that renders such
                            // payloads full screen.
                            AdMediationManager.addAdToQueue(
                                context.applicationContext,
                                name,
                                AdFormat.I,
                                convertToCrackleNativeAd(nativeAd, context),
                                ttl,
                                ref,
                                crackleAd,
                                ""
                            )
                            // Paid values arrive in micros, and dividing by 1,000,000 gives whole
                            // units; for example, 2,500 micros reports 0.0025.
                            nativeAd.setOnPaidEventListener {
                                onImpressionListener((it.valueMicros.toDouble() / 1000000))
                            }
                            // Queueing happens before this check, so a native ad that loses the
                            // race is still queued; only the duplicate onAdLoaded call is
                            // suppressed.
                            if (done.compareAndSet(false, true)) {
                                crackleAdListener.onAdLoaded(bidFloorPrice)
                            }
                        }.withAdListener(
                            CountingAdListener(
                                remaining,
                                done,
                                crackleAdListener,
                                context,
                                onFetchListener
                            )
                        ).withNativeAdOptions(NativeAdOptions.Builder().build()).build()
                            .loadAd(getAdManagerAdRequest(bidFloorPrice, refJSON))
                    }
                }
            }.getOrElse {
                // Only exceptions thrown while starting the loads reach this block. Results that
                // arrive later come through the callbacks instead.
                AdMediationManager.logSspException(
                    it.stackTraceToString(),
                    "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
                crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            }
        }
    }

    // Runs the same race as loadInterstitialAd with up to three requests: the rewarded unit, an
    // optional interstitial unit and an optional fsn native unit. All three share one done flag
    // and one counter.
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onFetchListener: () -> Unit,
        onImpressionListener: (Double) -> Unit,
        bidFloorPrice: Double,
        litData: Any,
        interAdUnitId: String,
        timeoutInMillis: Long,
        refJSON: Bundle,
        adFormat: Int,
        fsnAdUnitId: String,
        ref: String
    ) {
        MainThreadRunner.runOnMainThread {
            kotlin.runCatching {
                val done = AtomicBoolean(false)
                // The counter equals the number of requests this call starts. Both fallbacks set
                // gives 3, exactly one gives 2, and neither gives 1.
                val remaining = AtomicInteger(
                    if (fsnAdUnitId.isNotEmpty() && interAdUnitId.isNotEmpty()) {
                        3
                    } else if (fsnAdUnitId.isNotEmpty() || interAdUnitId.isNotEmpty()) {
                        2
                    } else {
                        1
                    }
                )
                RewardedAd.load(
                    context,
                    adUnitId,
                    getAdManagerAdRequest(bidFloorPrice, refJSON),
                    RewardedLoadCallback(
                        context,
                        remaining,
                        done,
                        crackleAdListener,
                        bidFloorPrice,
                        this,
                        adFormat,
                        ref,
                        onImpressionListener
                    )
                )
                // The interstitial fallback uses its own callback class but the same counter and
                // flag. showRewardedAd has an AdManagerInterstitialAd branch that still passes the
                // reward listener along.
                if (interAdUnitId.isNotEmpty()) {
                    AdManagerInterstitialAd.load(
                        context,
                        interAdUnitId,
                        getAdManagerAdRequest(bidFloorPrice, refJSON),
                        CountingInterstitialLoadCallback(
                            remaining,
                            done,
                            crackleAdListener,
                            context,
                            bidFloorPrice,
                            this,
                            adFormat,
                            ref,
                            onImpressionListener
                        )
                    )
                }
                if (fsnAdUnitId.isNotEmpty()) {
                    MainThreadRunner.runBackgroundTask {
                        AdLoader.Builder(
                            context,
                            fsnAdUnitId
                        ).forNativeAd { nativeAd ->
                            nativeAd.responseInfo?.let {
                                AdMediationManager.initGam(context, it.toString())
                            }
                            val crackleAd = CrackleAd(bidFloorPrice, 0, 0)
                            val ttl = if (adFormat > 0) {
                                adFormat
                            } else {
                                55
                            }
                            // The ad is queued as AdFormat.R, so this entry goes to the rewarded
                            // queue rather than the interstitial one that loadInterstitialAd
                            // fills.
                            AdMediationManager.addAdToQueue(
                                context.applicationContext,
                                name,
                                AdFormat.R,
                                convertToCrackleNativeAd(nativeAd, context),
                                ttl,
                                ref,
                                crackleAd,
                                ""
                            )
                            nativeAd.setOnPaidEventListener {
                                onImpressionListener((it.valueMicros.toDouble() / 1000000))
                            }
                            // This is the same first-success guard as in the interstitial
                            // fallback; the queue entry above exists either way.
                            if (done.compareAndSet(false, true)) {
                                crackleAdListener.onAdLoaded(bidFloorPrice)
                            }
                        }.withAdListener(
                            CountingAdForwarder(
                                remaining,
                                done,
                                crackleAdListener,
                                context,
                                onFetchListener
                            )
                        ).withNativeAdOptions(NativeAdOptions.Builder().build()).build()
                            .loadAd(getAdManagerAdRequest(bidFloorPrice, refJSON))
                    }
                }
            }.getOrElse {
                AdMediationManager.logSspException(
                    it.stackTraceToString(),
                    "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
                crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            }
        }
    }

    // Mirrors loadRewardedAd for rewarded-interstitial units. It differs in the primary loader,
    // the interstitial fallback callback class and the AdFormat.RI queue tag.
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onFetchListener: () -> Unit,
        onImpressionListener: (Double) -> Unit,
        bidFloorPrice: Double,
        litData: Any,
        interAdUnitId: String,
        timeoutInMillis: Long,
        refJSON: Bundle,
        adFormat: Int,
        fsnAdUnitId: String,
        ref: String
    ) {
        MainThreadRunner.runOnMainThread {
            kotlin.runCatching {
                val done = AtomicBoolean(false)
                val remaining = AtomicInteger(
                    if (fsnAdUnitId.isNotEmpty() && interAdUnitId.isNotEmpty()) {
                        3
                    } else if (fsnAdUnitId.isNotEmpty() || interAdUnitId.isNotEmpty()) {
                        2
                    } else {
                        1
                    }
                )
                RewardedInterstitialAd.load(context, adUnitId,
                    getAdManagerAdRequest(bidFloorPrice, refJSON),
                    RewardedInterstitialLoadCallback(
                        context,
                        remaining,
                        done,
                        crackleAdListener,
                        bidFloorPrice,
                        this,
                        adFormat,
                        ref,
                        onImpressionListener
                    )
                )
                // The interstitial fallback here uses AdManagerInterstitialLoadCallback, whereas
                // the rewarded path uses CountingInterstitialLoadCallback.
                if (interAdUnitId.isNotEmpty()) {
                    AdManagerInterstitialAd.load(
                        context,
                        interAdUnitId,
                        getAdManagerAdRequest(bidFloorPrice, refJSON),
                        AdManagerInterstitialLoadCallback(
                            remaining,
                            done,
                            crackleAdListener,
                            context,
                            bidFloorPrice,
                            this,
                            adFormat,
                            ref,
                            onImpressionListener
                        )
                    )
                }
                if (fsnAdUnitId.isNotEmpty()) {
                    MainThreadRunner.runBackgroundTask {
                        AdLoader.Builder(
                            context,
                            fsnAdUnitId
                        ).forNativeAd { nativeAd ->
                            nativeAd.responseInfo?.let {
                                AdMediationManager.initGam(context, it.toString())
                            }
                            val crackleAd = CrackleAd(bidFloorPrice, 0, 0)
                            val ttl = if (adFormat > 0) {
                                adFormat
                            } else {
                                55
                            }
                            // The AdFormat.RI tag pairs this fallback with the CrackleNativeAd
                            // branch of showRewardedInterstitialAd.
                            AdMediationManager.addAdToQueue(
                                context.applicationContext,
                                name,
                                AdFormat.RI,
                                convertToCrackleNativeAd(nativeAd, context),
                                ttl,
                                ref,
                                crackleAd,
                                ""
                            )
                            nativeAd.setOnPaidEventListener {
                                onImpressionListener((it.valueMicros.toDouble() / 1000000))
                            }
                            if (done.compareAndSet(false, true)) {
                                crackleAdListener.onAdLoaded(bidFloorPrice)
                            }
                        }.withAdListener(
                            CountingAdForwarder(
                                remaining,
                                done,
                                crackleAdListener,
                                context,
                                onFetchListener
                            )
                        ).withNativeAdOptions(NativeAdOptions.Builder().build()).build()
                            .loadAd(getAdManagerAdRequest(bidFloorPrice, refJSON))
                    }
                }
            }.getOrElse {
                AdMediationManager.logSspException(
                    it.stackTraceToString(),
                    "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
                crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            }
        }
    }

    // A single AdLoader request may return either a native ad or an AdManagerAdView. A native ad
    // is rendered into a fixed-size template view; an AdManagerAdView may come in any size derived
    // from adFormat. Both branches queue a one-element view list and report onAdLoaded. Only
    // adFormat[0] chooses the request extras, the template and the queue tag, while every element
    // of adFormat adds accepted sizes.
    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onFetchListener: () -> Unit,
        onImpressionListener: (Double) -> Unit,
        bidFloorPrice: Double,
        litData: Any,
        timeoutInMillis: Long,
        refJSON: Bundle,
        adFormatType: Int,
        showAds: Boolean,
        ref: String,
        refId: String
    ) {
        MainThreadRunner.runBackgroundTask {
            kotlin.runCatching {
                // An empty adFormat list throws here, and the exception is caught below and
                // reported as an internal load failure. B and LB pass their placement and AB its
                // position as the collapsible value in getAdManagerAdRequest.
                val request = when (val fmt = adFormat[0]) {
                    is AdFormat.B -> {
                        getAdManagerAdRequest(bidFloorPrice, refJSON, fmt.placement)
                    }
                    is AdFormat.LB -> {
                        getAdManagerAdRequest(bidFloorPrice, refJSON, fmt.placement)
                    }
                    is AdFormat.AB -> {
                        getAdManagerAdRequest(bidFloorPrice, refJSON, fmt.position)
                    }
                    else -> {
                        getAdManagerAdRequest(bidFloorPrice, refJSON)
                    }
                }
                // A mutable holder lets both success lambdas and AdViewEventListener share one
                // tracking id. Each success appends an underscore and the current millis, so refId
                // r1 becomes r1_<millis>, and a later success appends again.
                val trackingId = Ref.ObjectRef<String>()
                trackingId.element = refId
                // The native branch starts from a 320x50 dp container and the small banner binder,
                // then switches both to a larger size for LB or RB.
                AdLoader.Builder(context, adUnitId).forNativeAd { nativeAd ->
                    trackingId.element = "${trackingId.element}_${System.currentTimeMillis()}"
                    val bannerLayoutParent = RelativeLayout(context)
                    // Sizes are converted with dpToPx; at density 3.0 this container is 960x150
                    // px.
                    val layoutParams = FrameLayout.LayoutParams(
                        dpToPx(context, 320f),
                        dpToPx(context, 50f)
                    )
                    layoutParams.gravity = Gravity.CENTER
                    bannerLayoutParent.layoutParams = layoutParams
                    // The CrackleAd width and height are kept in dp to match the container and are
                    // updated together with it below.
                    val crackleAd = CrackleAd(
                        bidFloorPrice, 320, 50
                    )
                    var nativeBinder = CrackleNativeAdViewBinder
                        .Builder(R.layout.native_banner_layout_template)
                        .setHeadlineTextViewId(R.id.headline_txt)
                        .setAdvertiserTextViewId(R.id.secondary_txt)
                        .setIconImageViewId(R.id.ad_icon)
                        .setOptionsContentViewGroupId(R.id.options_view)
                        .setCallToActionButtonId(R.id.cta).build()
                    // LB switches to 320x100 dp and adds body and rating slots. RB switches to
                    // 300x250 dp and also adds media. Any other format keeps the 320x50 banner
                    // template.
                    when (adFormat[0]) {
                        is AdFormat.LB -> {
                            val largeLayoutParams = FrameLayout.LayoutParams(
                                dpToPx(context, 320f),
                                dpToPx(context, 100f)
                            )
                            largeLayoutParams.gravity = Gravity.CENTER
                            bannerLayoutParent.layoutParams = largeLayoutParams
                            crackleAd.height = 100
                            nativeBinder = CrackleNativeAdViewBinder
                                .Builder(R.layout.native_large_layout_template)
                                .setHeadlineTextViewId(R.id.headline_txt)
                                .setBodyTextViewId(R.id.body_txt)
                                .setAdvertiserTextViewId(R.id.secondary_txt)
                                .setIconImageViewId(R.id.ad_icon)
                                .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                                .setOptionsContentViewGroupId(R.id.options_view)
                                .setCallToActionButtonId(R.id.cta)
                                .build()
                        }
                        AdFormat.RB -> {
                            val largeLayoutParams = FrameLayout.LayoutParams(
                                dpToPx(context, 300f),
                                dpToPx(context, 250f)
                            )
                            largeLayoutParams.gravity = Gravity.CENTER
                            bannerLayoutParent.layoutParams = largeLayoutParams
                            crackleAd.width = 300
                            crackleAd.height = 250
                            nativeBinder = CrackleNativeAdViewBinder
                                .Builder(R.layout.native_rectangle_layout_template)
                                .setHeadlineTextViewId(R.id.headline_txt)
                                .setBodyTextViewId(R.id.body_txt)
                                .setAdvertiserTextViewId(R.id.secondary_txt)
                                .setIconImageViewId(R.id.ad_icon)
                                .setMediaContentViewGroupId(R.id.ad_media)
                                .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                                .setOptionsContentViewGroupId(R.id.options_view)
                                .setCallToActionButtonId(R.id.cta)
                                .build()
                        }
                        else -> {
                        }
                    }
                    // The container is new, so it ends up holding only the rendered ad view. That
                    // view is an empty FrameLayout when showNativeAd fails.
                    bannerLayoutParent.removeAllViews()
                    bannerLayoutParent.addView(
                        showNativeAd(context, convertToCrackleNativeAd(nativeAd, context), nativeBinder)
                    )
                    // The response info is interpolated even when null, so initGam may receive the
                    // text "null".
                    AdMediationManager.initGam(
                        context, "${nativeAd.responseInfo}"
                    )
                    val ttl = if (adFormatType > 0) {
                        adFormatType
                    } else {
                        55
                    }
                    // The queued payload is the RelativeLayout, whose first child is the
                    // NativeAdView. destroyBannerAd relies on this shape to find that child and
                    // destroy it.
                    AdMediationManager.addAdToQueue(
                        context.applicationContext,
                        name,
                        adFormat[0],
                        listOf(bannerLayoutParent),
                        ttl,
                        ref,
                        crackleAd,
                        trackingId.element
                    )
                    nativeAd.setOnPaidEventListener {
                        onImpressionListener((it.valueMicros.toDouble() / 1000000))
                    }
                    crackleAdViewAdListener.onAdLoaded(bidFloorPrice)
                }.forAdManagerAdView(
                    { adManagerAdView ->
                        trackingId.element = "${trackingId.element}_${System.currentTimeMillis()}"
                        // Clears any previous parent entirely, which detaches the ad view so it
                        // reaches the queue without a parent.
                        adManagerAdView.parent?.apply {
                            if (this is ViewGroup) {
                                this.removeAllViews()
                            }
                        }
                        // The size falls back to 320x250 only when the SDK reports no adSize.
                        val crackleAd = CrackleAd(
                            bidFloorPrice,
                            adManagerAdView.adSize?.width ?: 320,
                            adManagerAdView.adSize?.height ?: 250
                        )
                        AdMediationManager.initGam(
                            context, "${adManagerAdView.responseInfo}"
                        )
                        val ttl = if (adFormatType > 0) {
                            adFormatType
                        } else {
                            55
                        }
                        AdMediationManager.addAdToQueue(
                            context.applicationContext,
                            name,
                            adFormat[0],
                            listOf(adManagerAdView),
                            ttl,
                            ref,
                            crackleAd,
                            trackingId.element
                        )
                        adManagerAdView.setOnPaidEventListener {
                            onImpressionListener((it.valueMicros.toDouble() / 1000000))
                        }
                        crackleAdViewAdListener.onAdLoaded(bidFloorPrice)
                    },
                    *adFormat.map { it.toAdManagerAdSize(context) }
                        .flatten()
                        .toTypedArray()
                ).withAdListener(
                    AdViewEventListener(
                        context, crackleAdViewAdListener, trackingId, onFetchListener
                    )
                )
                    .withNativeAdOptions(NativeAdOptions.Builder().build()).build()
                    .loadAd(request)
            }.getOrElse {
                AdMediationManager.logSspException(
                    it.stackTraceToString(),
                    "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
                crackleAdViewAdListener.onAdFailedToLoad(getInternalErrorMsg())
            }
        }
    }

    // A native-only loader with no AdManagerAdView branch. The ad is queued unrendered as a
    // CrackleNativeAd under AdFormat.N and is later rendered by showNativeAd or showMaxNativeAd.
    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onFetchListener: () -> Unit,
        onImpressionListener: (Double) -> Unit,
        bidFloorPrice: Double,
        litData: Any,
        timeoutInMillis: Long,
        refJSON: Bundle,
        adFormatType: Int,
        ref: String,
        refId: String
    ) {
        MainThreadRunner.runBackgroundTask {
            kotlin.runCatching {
                val trackingId = Ref.ObjectRef<String>()
                trackingId.element = refId
                // The tracking id grows as in loadBannerAd and is shared with AdViewEventForwarder
                // through the same holder.
                AdLoader.Builder(context, adUnitId).forNativeAd { ad ->
                    trackingId.element = "${trackingId.element}_${System.currentTimeMillis()}"
                    AdMediationManager.initGam(
                        context, "${ad.responseInfo}"
                    )
                    // Native entries carry 0x0 dimensions because no view size is fixed at load
                    // time.
                    val crackleAd = CrackleAd(bidFloorPrice, 0, 0)
                    val ttl = if (adFormatType > 0) {
                        adFormatType
                    } else {
                        55
                    }
                    AdMediationManager.addAdToQueue(
                        context.applicationContext,
                        name,
                        AdFormat.N,
                        convertToCrackleNativeAd(ad, context),
                        ttl,
                        ref,
                        crackleAd,
                        trackingId.element
                    )
                    ad.setOnPaidEventListener {
                        onImpressionListener((it.valueMicros.toDouble() / 1000000))
                    }
                    crackleAdViewAdListener.onAdLoaded(bidFloorPrice)
                }.withAdListener(
                    AdViewEventForwarder(
                        context, crackleAdViewAdListener, trackingId, onFetchListener
                    )
                ).withNativeAdOptions(NativeAdOptions.Builder().build())
                    .build()
                    .loadAd(getAdManagerAdRequest(bidFloorPrice, refJSON))
            }.getOrElse {
                AdMediationManager.logSspException(
                    it.stackTraceToString(),
                    "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
                crackleAdViewAdListener.onAdFailedToLoad(getInternalErrorMsg())
            }
        }
    }

    // Works like loadBannerAd, except that the native branch queues the unrendered CrackleNativeAd
    // under adFormat[0] instead of a template view. All three unified kinds, U, LU and AU, pass
    // their placement as the collapsible value.
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onFetchListener: () -> Unit,
        onImpressionListener: (Double) -> Unit,
        bidFloorPrice: Double,
        litData: Any,
        timeoutInMillis: Long,
        refJSON: Bundle,
        adFormatType: Int,
        showAds: Boolean,
        ref: String,
        fsnAdUnitId: String,
        refId: String
    ) {
        MainThreadRunner.runBackgroundTask {
            kotlin.runCatching {
                val request = when (val fmt = adFormat[0]) {
                    is AdFormat.U -> {
                        getAdManagerAdRequest(bidFloorPrice, refJSON, fmt.placement)
                    }
                    is AdFormat.LU -> {
                        getAdManagerAdRequest(bidFloorPrice, refJSON, fmt.placement)
                    }
                    is AdFormat.AU -> {
                        getAdManagerAdRequest(bidFloorPrice, refJSON, fmt.placement)
                    }
                    else -> {
                        getAdManagerAdRequest(bidFloorPrice, refJSON)
                    }
                }
                val trackingId = Ref.ObjectRef<String>()
                trackingId.element = refId
                AdLoader.Builder(context, adUnitId).forNativeAd { nativeAd ->
                    trackingId.element = "${trackingId.element}_${System.currentTimeMillis()}"
                    AdMediationManager.initGam(
                        context, "${nativeAd.responseInfo}"
                    )
                    val crackleAd = CrackleAd(bidFloorPrice, 0, 0)
                    val ttl = if (adFormatType > 0) {
                        adFormatType
                    } else {
                        55
                    }
                    AdMediationManager.addAdToQueue(
                        context.applicationContext,
                        name,
                        adFormat[0],
                        convertToCrackleNativeAd(nativeAd, context),
                        ttl,
                        ref,
                        crackleAd,
                        trackingId.element
                    )
                    nativeAd.setOnPaidEventListener {
                        onImpressionListener((it.valueMicros.toDouble() / 1000000))
                    }
                    crackleAdViewAdListener.onAdLoaded(bidFloorPrice)
                }.forAdManagerAdView(
                    { adManagerAdView ->
                        trackingId.element = "${trackingId.element}_${System.currentTimeMillis()}"
                        AdMediationManager.initGam(
                            context, "${adManagerAdView.responseInfo}"
                        )
                        // Applies the same parent clearing as in loadBannerAd before the view is
                        // queued.
                        adManagerAdView.parent?.apply {
                            if (this is ViewGroup) {
                                this.removeAllViews()
                            }
                        }
                        // Applies the same 320x250 fallback as the banner path when the SDK
                        // reports no size.
                        val crackleAd = CrackleAd(
                            bidFloorPrice,
                            adManagerAdView.adSize?.width ?: 320,
                            adManagerAdView.adSize?.height ?: 250
                        )
                        val ttl = if (adFormatType > 0) {
                            adFormatType
                        } else {
                            55
                        }
                        AdMediationManager.addAdToQueue(
                            context.applicationContext,
                            name,
                            adFormat[0],
                            listOf(adManagerAdView),
                            ttl,
                            ref,
                            crackleAd,
                            trackingId.element
                        )
                        adManagerAdView.setOnPaidEventListener {
                            onImpressionListener((it.valueMicros.toDouble() / 1000000))
                        }
                        crackleAdViewAdListener.onAdLoaded(bidFloorPrice)
                    },
                    *adFormat.map { it.toAdManagerAdSize(context) }
                        .flatten()
                        .toTypedArray()
                ).withAdListener(
                    AdViewListener(
                        context, crackleAdViewAdListener, trackingId, onFetchListener
                    )
                ).withNativeAdOptions(NativeAdOptions.Builder().build())
                    .build()
                    .loadAd(request)
            }.getOrElse {
                AdMediationManager.logSspException(
                    it.stackTraceToString(),
                    "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
                crackleAdViewAdListener.onAdFailedToLoad(getInternalErrorMsg())
            }
        }
    }

    // A single request with no fallback units; AppOpenLoadCallback receives every listener and the
    // ttl value. Exceptions thrown while starting the load are only logged here.
    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onFetchListener: () -> Unit,
        onImpressionListener: (Double) -> Unit,
        bidFloorPrice: Double,
        litData: Any,
        timeoutInMillis: Long,
        refJSON: Bundle,
        adFormat: Int,
        ref: String
    ) {
        MainThreadRunner.runOnMainThread {
            kotlin.runCatching {
                AppOpenAd.load(
                    context,
                    adUnitId,
                    getAdManagerAdRequest(bidFloorPrice, refJSON),
                    AppOpenLoadCallback(
                        context,
                        bidFloorPrice,
                        this,
                        adFormat,
                        ref,
                        crackleAdListener,
                        onImpressionListener
                    )
                )
            }.getOrElse {
                AdMediationManager.logSspException(
                    it.stackTraceToString(),
                    "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
            }
        }
    }

    // Branches on the queued payload. An AdManagerInterstitialAd is shown by the SDK. A
    // CrackleNativeAd from the fsn fallback is rendered with the full-screen template and passed
    // to showFullScreenAd with a null reward listener. Any other value is logged by its string
    // form and reported as a show failure.
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onTapListener: () -> Unit,
        onImpressionListener: (Double) -> Unit,
        adFormat: Int
    ) {
        // If the caller is not on the UI thread, runOnUiThread posts the block, and an exception
        // thrown inside it later escapes this runCatching.
        kotlin.runCatching {
            when (ad) {
                is AdManagerInterstitialAd -> {
                    activity.runOnUiThread {
                        // The content callback is set before show, so every full-screen event from
                        // this show goes to crackleAdListener and onTapListener.
                        ad.fullScreenContentCallback = InterstitialContentCallback(
                            crackleAdListener, onTapListener
                        )
                        ad.show(activity)
                    }
                }
                is CrackleNativeAd -> {
                    // This full-screen binder has no options slot, unlike the banner templates
                    // built in loadBannerAd.
                    val fsnBinder =
                        CrackleNativeAdViewBinder.Builder(R.layout.fsn_layout_template)
                            .setHeadlineTextViewId(R.id.headline_txt)
                            .setBodyTextViewId(R.id.body_txt)
                            .setAdvertiserTextViewId(R.id.secondary_txt)
                            .setIconImageViewId(R.id.ad_icon)
                            .setMediaContentViewGroupId(R.id.ad_media)
                            .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                            .setCallToActionButtonId(R.id.cta).build()
                    // The ad is rendered with the application context. A failed bind returns an
                    // empty FrameLayout rather than throwing, so showFullScreenAd always receives
                    // a view.
                    val fsnNativeView =
                        showNativeAd(activity.applicationContext, ad, fsnBinder)
                    AdMediationManager.showFullScreenAd(
                        activity,
                        fsnNativeView,
                        crackleAdListener,
                        adFormat,
                        ad,
                        name,
                        null
                    )
                }
                else -> {
                    AdMediationManager.logSspException(
                        "adInterstitial=$ad",
                        "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                    crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
                }
            }
        }.getOrElse {
            AdMediationManager.logSspException(
                it.stackTraceToString(),
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
            crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
        }
    }

    // Accepts three payload kinds. A RewardedAd delivers its reward through the show callback. The
    // interstitial and native fallbacks have crackleUserRewardListener passed on, to the content
    // callback or to showFullScreenAd.
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onTapListener: () -> Unit,
        onImpressionListener: (Double) -> Unit,
        adFormat: Int
    ) {
        kotlin.runCatching {
            when (ad) {
                is RewardedAd -> {
                    activity.runOnUiThread {
                        ad.fullScreenContentCallback =
                            RewardedContentCallback(crackleAdListener, onTapListener)
                        // Each earned reward is converted to a CrackleReward with the SDK's amount
                        // and type unchanged.
                        ad.show(activity) { rewardItem ->
                            crackleUserRewardListener.onUserRewarded(
                                CrackleReward(rewardItem.amount, rewardItem.type)
                            )
                        }
                    }
                }
                is AdManagerInterstitialAd -> {
                    // The interstitial SDK object has no reward callback of its own, so the reward
                    // listener is handed to InterstitialInRewardedContentCallback instead.
                    activity.runOnUiThread {
                        ad.fullScreenContentCallback =
                            InterstitialInRewardedContentCallback(
                                crackleAdListener, crackleUserRewardListener, onTapListener
                            )
                        ad.show(activity)
                    }
                }
                is CrackleNativeAd -> {
                    val fsnBinder =
                        CrackleNativeAdViewBinder.Builder(R.layout.fsn_layout_template)
                            .setHeadlineTextViewId(R.id.headline_txt)
                            .setBodyTextViewId(R.id.body_txt)
                            .setAdvertiserTextViewId(R.id.secondary_txt)
                            .setIconImageViewId(R.id.ad_icon)
                            .setMediaContentViewGroupId(R.id.ad_media)
                            .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                            .setCallToActionButtonId(R.id.cta).build()
                    val fsnNativeView =
                        showNativeAd(activity.applicationContext, ad, fsnBinder)
                    // The reward listener is passed to showFullScreenAd here, whereas
                    // showInterstitialAd passes null.
                    AdMediationManager.showFullScreenAd(
                        activity,
                        fsnNativeView,
                        crackleAdListener,
                        adFormat,
                        ad,
                        name,
                        crackleUserRewardListener
                    )
                }
                else -> {
                    AdMediationManager.logSspException(
                        "adRewarded=$ad",
                        "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                    crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
                }
            }
        }.getOrElse {
            AdMediationManager.logSspException(
                it.stackTraceToString(),
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
            crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
        }
    }

    // Same branching as showRewardedAd, with RewardedInterstitialAd as the primary type and its
    // own content callback classes.
    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onTapListener: () -> Unit,
        onImpressionListener: (Double) -> Unit,
        adFormat: Int
    ) {
        kotlin.runCatching {
            when (ad) {
                is RewardedInterstitialAd -> {
                    activity.runOnUiThread {
                        ad.fullScreenContentCallback =
                            RewardedInterstitialContentCallback(crackleAdListener, onTapListener)
                        ad.show(activity) { rewardItem ->
                            crackleUserRewardListener.onUserRewarded(
                                CrackleReward(rewardItem.amount, rewardItem.type)
                            )
                        }
                    }
                }
                is AdManagerInterstitialAd -> {
                    // The interstitial fallback in the rewarded-interstitial flow uses
                    // RewardedInterstitialInRewardedContentCallback, which receives the reward
                    // listener.
                    activity.runOnUiThread {
                        ad.fullScreenContentCallback =
                            RewardedInterstitialInRewardedContentCallback(
                                crackleAdListener, crackleUserRewardListener, onTapListener
                            )
                        ad.show(activity)
                    }
                }
                is CrackleNativeAd -> {
                    val fsnBinder =
                        CrackleNativeAdViewBinder.Builder(R.layout.fsn_layout_template)
                            .setHeadlineTextViewId(R.id.headline_txt)
                            .setBodyTextViewId(R.id.body_txt)
                            .setAdvertiserTextViewId(R.id.secondary_txt)
                            .setIconImageViewId(R.id.ad_icon)
                            .setMediaContentViewGroupId(R.id.ad_media)
                            .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                            .setCallToActionButtonId(R.id.cta).build()
                    val fsnNativeView =
                        showNativeAd(activity.applicationContext, ad, fsnBinder)
                    AdMediationManager.showFullScreenAd(
                        activity,
                        fsnNativeView,
                        crackleAdListener,
                        adFormat,
                        ad,
                        name,
                        crackleUserRewardListener
                    )
                }
                else -> {
                    AdMediationManager.logSspException(
                        "adRewardedInterstitial=$ad",
                        "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                    crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
                }
            }
        }.getOrElse {
            AdMediationManager.logSspException(
                it.stackTraceToString(),
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
            crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
        }
    }

    // Only AppOpenAd payloads are shown, because loadAppOpenAd queues no fallback kinds; anything
    // else is logged and reported as a show failure.
    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onTapListener: () -> Unit,
        onImpressionListener: (Double) -> Unit
    ) {
        kotlin.runCatching {
            when (ad) {
                is AppOpenAd -> {
                    activity.runOnUiThread {
                        ad.fullScreenContentCallback = AppOpenContentCallback(
                            crackleAdListener,
                            onTapListener
                        )
                        ad.show(activity)
                    }
                }
                else -> {
                    AdMediationManager.logSspException(
                        "adAppOpen=$ad",
                        "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                    crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
                }
            }
        }.getOrElse {
            AdMediationManager.logSspException(
                it.stackTraceToString(),
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
            crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
        }
    }

    // Handles only ViewGroups. It destroys the first child when that child is an Ad Manager or
    // native ad view, which is the shape loadBannerAd queues for native banners. It then destroys
    // the group itself when the group is such a view. Any other argument is ignored without
    // logging.
    override fun destroyBannerAd(any: Any) {
        MainThreadRunner.runOnMainThread {
            kotlin.runCatching {
                // A queued AdManagerAdView is itself a ViewGroup, so it passes this check and is
                // destroyed by the inner type test below.
                if (any is ViewGroup) {
                    any.getChildAt(0)?.apply {
                        if (this is AdManagerAdView) {
                            this.destroy()
                        }
                        if (this is NativeAdView) {
                            this.destroy()
                        }
                    }
                    if (any is AdManagerAdView) {
                        any.destroy()
                    }
                    if (any is NativeAdView) {
                        any.destroy()
                    }
                }
            }.getOrElse {
                AdMediationManager.logSspException(
                    it.stackTraceToString(),
                    "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
            }
        }
    }

    // Inflates the binder's layout and binds each asset slot in its own runCatching, so a missing
    // or mistyped view only logs and the other slots are still bound. A slot id of -1 means the
    // binder has no such slot. Only an ad.ad of type NativeAd is rendered; otherwise an empty
    // FrameLayout is returned.
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        kotlin.runCatching {
            val foundAd = ad.ad
            if (foundAd is NativeAd) {
                // A fresh MediaView is created on every render; the media view stored in the
                // CrackleNativeAd is not reused here.
                val nativeAdView = NativeAdView(context)
                val mediaView = MediaView(context)
                // The layout is inflated without a parent, so its root layout params are not
                // applied until it is added to nativeAdView.
                val adView = LayoutInflater.from(context)
                    .inflate(crackleNativeAdViewBinder.layoutResourceId, null)
                kotlin.runCatching {
                    if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                        val headlineTextView =
                            adView.findViewById<TextView>(crackleNativeAdViewBinder.headlineTextViewId)
                        if (foundAd.headline != null) {
                            // If the binder names an id that is not in the layout, the !! throws,
                            // and this block's onFailure logs the exception.
                            headlineTextView!!.text = foundAd.headline
                            nativeAdView.headlineView = headlineTextView
                        } else {
                            // Missing assets set the view to INVISIBLE rather than GONE, so the
                            // template keeps its spacing.
                            headlineTextView!!.visibility = View.INVISIBLE
                        }
                    }
                }.onFailure {
                    AdMediationManager.logSspException(
                        it.stackTraceToString(),
                        "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }
                kotlin.runCatching {
                    if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                        val callToActionButton =
                            adView.findViewById<View>(crackleNativeAdViewBinder.callToActionButtonId)
                        // A non-TextView call-to-action view is registered for clicks without
                        // text. A TextView also receives the CTA string, and a null CTA hides the
                        // view.
                        if (callToActionButton !is TextView &&
                            foundAd.callToAction != null
                        ) {
                            nativeAdView.callToActionView =
                                callToActionButton
                        } else if (callToActionButton is TextView &&
                            foundAd.callToAction != null
                        ) {
                            callToActionButton.text = foundAd.callToAction
                            nativeAdView.callToActionView =
                                callToActionButton
                        } else {
                            callToActionButton!!.visibility = View.INVISIBLE
                        }
                    }
                }.onFailure {
                    AdMediationManager.logSspException(
                        it.stackTraceToString(),
                        "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }
                kotlin.runCatching {
                    if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                        val mediaContentViewGroup =
                            adView.findViewById<ViewGroup>(
                                crackleNativeAdViewBinder.mediaContentViewGroupId
                            )
                        if (foundAd.mediaContent != null) {
                            mediaView.apply {
                                mediaContent = foundAd.mediaContent
                            }
                            // If the media container id is not found, the safe call skips adding
                            // the media, but mediaView is still registered on nativeAdView.
                            mediaContentViewGroup?.addView(mediaView)
                            nativeAdView.mediaView = mediaView
                        } else {
                            mediaContentViewGroup!!.visibility = View.INVISIBLE
                        }
                    }
                }.onFailure {
                    AdMediationManager.logSspException(
                        it.stackTraceToString(),
                        "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }
                kotlin.runCatching {
                    if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                        val bodyTextView =
                            adView.findViewById<TextView>(crackleNativeAdViewBinder.bodyTextViewId)
                        if (foundAd.body != null) {
                            bodyTextView!!.text = foundAd.body
                            nativeAdView.bodyView = bodyTextView
                        } else {
                            bodyTextView!!.visibility = View.INVISIBLE
                        }
                    }
                }.onFailure {
                    AdMediationManager.logSspException(
                        it.stackTraceToString(),
                        "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }
                kotlin.runCatching {
                    if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                        val iconImageView =
                            adView.findViewById<ImageView>(crackleNativeAdViewBinder.iconImageViewId)
                        if (foundAd.icon != null) {
                            // Uses the drawable the SDK already holds; an icon that has only a URI
                            // leaves the image empty while the view is still registered.
                            iconImageView!!.setImageDrawable(foundAd.icon?.drawable)
                            nativeAdView.iconView = iconImageView
                        } else {
                            iconImageView!!.visibility = View.INVISIBLE
                        }
                    }
                }.onFailure {
                    AdMediationManager.logSspException(
                        it.stackTraceToString(),
                        "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }
                kotlin.runCatching {
                    // For example, a rating of 4.5 adds a five-star RatingBar set to 4.5 and
                    // registers the container, while a rating of 4.0 or lower hides the container.
                    if (crackleNativeAdViewBinder.starRatingContentViewGroupId != -1 &&
                        foundAd.starRating != null
                    ) {
                        // Failures while binding the rating are ignored
                        kotlin.runCatching {
                            val starRatingContentViewGroup =
                                adView.findViewById<ViewGroup>(
                                    crackleNativeAdViewBinder.starRatingContentViewGroupId
                                )
                            foundAd.starRating?.toFloat()?.also {
                                if (it <= 4.0f) {
                                    starRatingContentViewGroup!!.visibility = View.INVISIBLE
                                } else {
                                    starRatingContentViewGroup!!.visibility = View.VISIBLE
                                    starRatingContentViewGroup.addView(RatingBar(context).apply {
                                        numStars = 5
                                        rating = it
                                    })
                                    nativeAdView.starRatingView =
                                        starRatingContentViewGroup
                                }
                            } ?: run {
                                starRatingContentViewGroup!!.visibility = View.INVISIBLE
                            }
                        }
                    }
                }.onFailure {
                    AdMediationManager.logSspException(
                        it.stackTraceToString(),
                        "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }
                kotlin.runCatching {
                    if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                        val advertiserTextView =
                            adView.findViewById<TextView>(
                                crackleNativeAdViewBinder.advertiserTextViewId
                            )
                        // Store takes priority over advertiser. With both set, only the store text
                        // is shown and the view is registered as storeView; advertiserView is used
                        // only when store is null or empty.
                        if (!foundAd.store.isNullOrEmpty()) {
                            advertiserTextView!!.text = foundAd.store
                            nativeAdView.storeView = advertiserTextView
                        } else if (!foundAd.advertiser.isNullOrEmpty()) {
                            advertiserTextView!!.text = foundAd.advertiser
                            nativeAdView.advertiserView = advertiserTextView
                        } else {
                            advertiserTextView!!.visibility = View.INVISIBLE
                        }
                    }
                }.onFailure {
                    AdMediationManager.logSspException(
                        it.stackTraceToString(),
                        "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }
                // The views registered above are descendants of adView, so they end up inside
                // nativeAdView once adView is added as its only content.
                nativeAdView.setNativeAd(foundAd)
                nativeAdView.removeAllViews()
                nativeAdView.addView(adView)
                return nativeAdView
            }
            // Reached only when ad.ad is not a NativeAd; the payload is logged by its string form.
            AdMediationManager.logSspException(
                "adNative=$ad",
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }.getOrElse {
            AdMediationManager.logSspException(
                it.stackTraceToString(),
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        // The fallback for both the wrong-type case and a caught exception, so callers always get
        // a non-null view.
        return FrameLayout(context)
    }

    // Registers caller-supplied views on a NativeAdView instead of inflating a template. When
    // whole is set, it wraps that view and reads clickableViews by position. Otherwise each view's
    // Int tag picks its asset role, and the caller's media view is moved into the NativeAdView,
    // which then takes its place in the original parent. Any exception returns an empty
    // FrameLayout.
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        whole: View?,
        container: ViewGroup,
        mediaView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        kotlin.runCatching {
            val foundAd = ad.ad
            if (foundAd is NativeAd) {
                val nativeAdView = NativeAdView(container.context)
                if (whole != null) {
                    nativeAdView.apply {
                        addView(whole)
                        // The positional contract is icon at index 0, headline at 1, advertiser at
                        // 2, body at 3 and call to action at 4. Fewer than five views throws, and
                        // the method then returns an empty FrameLayout.
                        iconView = clickableViews[0]
                        headlineView = clickableViews[1]
                        advertiserView = clickableViews[2]
                        bodyView = clickableViews[3]
                        callToActionView = clickableViews[4]
                        // Media is registered as a MediaView or an image view according to its
                        // type; other view types are not registered as media.
                        if (mediaView is MediaView) {
                            this.mediaView = mediaView
                        } else if (mediaView is ImageView) {
                            imageView = mediaView
                        }
                        setNativeAd(foundAd)
                    }
                } else {
                    // Each clickable view carries its asset kind as an Int tag
                    clickableViews.forEach { view ->
                        val tag = view.tag ?: return@forEach
                        // Tags map 1 to headline, 3 to icon, 8 to advertiser, 4 to body and 5 to
                        // call to action. Other Int values are ignored, untagged views are
                        // skipped, and a non-Int tag throws ClassCastException.
                        when (tag as Int) {
                            1 -> {
                                nativeAdView.headlineView = view
                            }
                            3 -> {
                                nativeAdView.iconView = view
                            }
                            8 -> {
                                nativeAdView.advertiserView = view
                            }
                            4 -> {
                                nativeAdView.bodyView = view
                            }
                            5 -> {
                                nativeAdView.callToActionView = view
                            }
                        }
                    }
                    // The swap happens only when the media view already has a ViewGroup parent,
                    // and that parent then hosts the NativeAdView.
                    if (mediaView != null && mediaView.parent != null && mediaView.parent is ViewGroup) {
                        val parentGroup = mediaView.parent as ViewGroup
                        parentGroup.removeView(mediaView)
                        // RelativeLayout and FrameLayout parents can size a match-parent child
                        // themselves; other parents get a manual measure and layout below.
                        val relLayout = parentGroup is RelativeLayout || parentGroup is FrameLayout
                        var mediaContent: View = mediaView
                        if (!relLayout) {
                            // Only for other parents is a MediaView with video content replaced by
                            // an AutoLayoutMediaView bound to the ad's media content.
                            if (mediaView is MediaView &&
                                mediaView.mediaContent?.hasVideoContent() == true
                            ) {
                                val autoLayoutMediaView = AutoLayoutMediaView(container.context)
                                autoLayoutMediaView.mediaContent = foundAd.mediaContent
                                mediaContent = autoLayoutMediaView
                            }
                        }
                        // -1 is MATCH_PARENT for both width and height.
                        nativeAdView.addView(mediaContent, ViewGroup.LayoutParams(-1, -1))
                        if (mediaContent is MediaView) {
                            nativeAdView.mediaView = mediaContent
                        } else if (mediaContent is ImageView) {
                            nativeAdView.imageView = mediaContent
                        }
                        nativeAdView.setNativeAd(foundAd)
                        val params =
                            ViewGroup.LayoutParams(-1, -1)
                        if (relLayout) {
                            parentGroup.addView(nativeAdView, params)
                        } else {
                            // For example, with a 1080x608 px LinearLayout parent, nativeAdView is
                            // measured exactly at 1080x608 and laid out at 0,0 to 1080,608 before
                            // it is added.
                            nativeAdView.measure(
                                View.MeasureSpec.makeMeasureSpec(
                                    parentGroup.width,
                                    View.MeasureSpec.EXACTLY
                                ),
                                View.MeasureSpec.makeMeasureSpec(
                                    parentGroup.height,
                                    View.MeasureSpec.EXACTLY
                                )
                            )
                            nativeAdView.layout(
                                0,
                                0,
                                parentGroup.width,
                                parentGroup.height
                            )
                            parentGroup.addView(nativeAdView)
                        }
                    }
                }
                return nativeAdView
            }
        }.getOrElse {
            AdMediationManager.logSspException(
                it.stackTraceToString(),
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        return FrameLayout(context)
    }

    // The capability flags are constants; isBannerAdSupported ignores its argument and accepts
    // every format.
    override fun isInterstitialSupported() = true

    override fun isRewardedSupported() = true

    override fun isBannerAdSupported(adFormat: AdFormat) = true

    override fun isNativeAdSupported() = true

    override fun isFSNSupported() = true

    override fun isRewardedInterstitialSupported() = true

    override fun isAppOpenSupported() = true

    // True for SDK versions up to and including 23.3.0. For example, 22.6.0 and 23.2.1 pass, while
    // 23.3.1 and 24.0.0 do not.
    override fun isCompatibleWithPublisher(): Boolean
        = with(MobileAds.getVersion()) {
            majorVersion < 23 ||
                    majorVersion == 23 && minorVersion < 3 ||
                    majorVersion == 23 && minorVersion == 3 && microVersion <= 0
        }

    // The safe cast skips payloads that are not a NativeAd, without logging.
    override fun destroyNativeAd(ad: CrackleNativeAd) {
        kotlin.runCatching {
            (ad.ad as? NativeAd)?.destroy()
        }.getOrElse {
            AdMediationManager.logSspException(
                it.stackTraceToString(),
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
    }

    override fun isAdAttributionEnabled() = false

    // There is no runCatching here, so any exception from the SDK call reaches the caller.
    override fun registerWebView(webView: WebView) {
        MobileAds.registerWebView(webView)
    }

    override fun isBidSupported() = false

    // Matches the av value written into every log tag string.
    override fun getAdapterVersion() = "1.2.0.0"

    override fun isCachingSupported() = true

    // The volume is narrowed to Float, and any failure is swallowed without logging.
    override fun setAppVolume(context: Context, value: Double) {
        kotlin.runCatching { MobileAds.setAppVolume(value.toFloat()) }
    }

    override fun isInitRequired() = false

    override fun canPassKeyValueInReporting() = true

    override fun canSetFloorPrice() = true

    // Copies the ad's assets into a CrackleNativeAd and keeps the SDK NativeAd in ad, so
    // showNativeAd, showMaxNativeAd and destroyNativeAd can reach it. Only the first image is
    // copied, so with no images both image fields are null. isVideoContent is null when there is
    // no media content.
    private fun convertToCrackleNativeAd(ad: NativeAd, context: Context): CrackleNativeAd {
        // A new MediaView bound to the ad's media content is built on every conversion, using the
        // caller's context.
        val mediaView = MediaView(context)
        mediaView.apply {
            this.mediaContent = ad.mediaContent
        }
        return CrackleNativeAd(
            ad = ad,
            name = name,
            headline = ad.headline,
            body = ad.body,
            callToAction = ad.callToAction,
            starRating = ad.starRating,
            store = ad.store,
            advertiser = ad.advertiser,
            iconUri = ad.icon?.uri,
            iconDrawable = ad.icon?.drawable,
            mainImageUri = ad.images.getOrNull(0)?.uri,
            mainImageDrawable = ad.images.getOrNull(0)?.drawable,
            isVideoContent = ad.mediaContent?.hasVideoContent(),
            media = mediaView
        )
    }

    // Rounds to the nearest pixel by adding 0.5 before truncating. For example, 50 dp at density
    // 2.625 gives 131.75, so 131 px, and 320 dp at 1.5 gives 480.5, so 480 px.
    private fun dpToPx(context: Context, dp: Float): Int {
        val density: Float = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    // Builds every ad request from five groups of settings: the rounded floor as ct targeting, the
    // other refJSON strings as targeting, the content URL, the request agent and the
    // publisher-provided id. It also adds AdMob network extras for consent and collapsible
    // banners. Each group sits in its own runCatching, so a failure in one is logged and the rest
    // still run before build.
    private fun getAdManagerAdRequest(
        bidFloorPrice: Double,
        refJSON: Bundle,
        collapsibleValue: String = ""
    ): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder()
        // The floor is multiplied by 100 before rounding, so the value sent under ct is in
        // hundredths of the floor's unit.
        val floorInCents = bidFloorPrice * 100
        kotlin.runCatching {
            // Subtracting 1e-9 before ceil absorbs floating-point error. 0.07 times 100 is
            // 7.000000000000001, which would ceil to 8 but yields 7 here. 0.015 gives 1.5 and
            // rounds up to 2, and a floor of 0 gives 0, which adds no ct key.
            val roundedFloor = ceil(floorInCents - 1e-09).toInt()
            if (roundedFloor != 0) {
                builder.addCustomTargeting("ct", roundedFloor.toString())
            }
            // Every other key, x included, becomes custom targeting. Bundle.getString returns null
            // for absent or non-string values, so those keys are skipped.
            for (key in refJSON.keySet()) {
                if (key != "request_agent" && key != "content_url") {
                    refJSON.getString(key)?.apply {
                        builder.addCustomTargeting(key, this)
                    }
                }
            }
        }.getOrElse {
            AdMediationManager.logSspException(
                it.stackTraceToString(),
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        kotlin.runCatching {
            // Only a non-empty string is applied; a missing key yields null and changes nothing.
            val contentUrl = refJSON.getString("content_url")
            if (!contentUrl.isNullOrEmpty()) {
                builder.setContentUrl(contentUrl)
            }
        }.getOrElse {
            AdMediationManager.logSspException(
                it.stackTraceToString(),
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        kotlin.runCatching {
            val requestAgent = refJSON.getString("request_agent")
            if (!requestAgent.isNullOrEmpty()) {
                builder.setRequestAgent(requestAgent)
            }
        }.getOrElse {
            AdMediationManager.logSspException(
                it.stackTraceToString(),
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        kotlin.runCatching {
            // x is also sent as custom targeting by the loop above, because that loop excludes
            // only request_agent and content_url.
            val providedId = refJSON.getString("x")
            if (!providedId.isNullOrEmpty()) {
                builder.setPublisherProvidedId(providedId)
            }
        }.getOrElse {
            AdMediationManager.logSspException(
                it.stackTraceToString(),
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        kotlin.runCatching {
            val networkExtras = Bundle()
            val crackleSettings = CrackleSettings
            // gdprConsent false adds npa=1, while null or true adds nothing, so unknown consent
            // does not add the flag.
            crackleSettings.gdprConsent?.let {
                if (it.not()) {
                    networkExtras.putString("npa", "1")
                }
            }
            // Only an explicit true sets rdp; a null status leaves it out.
            if (crackleSettings.doNotTrackStatus == true) {
                networkExtras.putInt("rdp", 1)
            }
            // The empty default means interstitial, rewarded, native and app open requests never
            // carry a collapsible value.
            if (collapsibleValue.isNotEmpty()) {
                networkExtras.putString("collapsible", collapsibleValue)
            }
            // The extras bundle is attached even when none of the keys above were set.
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, networkExtras)
        }.getOrElse {
            AdMediationManager.logSspException(
                it.stackTraceToString(),
                "ssp=s14&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        return builder.build()
    }

    // Returns a new AdsError with code -1 on every call.
    private fun getInternalErrorMsg() = AdsError(-1, "Internal Error")

    // Maps one format to its accepted sizes. loadBannerAd and loadUnifiedAd flatten these lists
    // across all requested formats, so B plus RB yields seven entries, BANNER and 300x50 appearing
    // twice.
    private fun AdFormat.toAdManagerAdSize(context: Context): List<AdSize> = when (this) {
        is AdFormat.B, is AdFormat.U -> {
            listOf(
                AdSize.BANNER,
                AdSize(300, 50)
            )
        }
        is AdFormat.LB, is AdFormat.LU -> {
            listOf(
                AdSize.LARGE_BANNER,
                AdSize.BANNER,
                AdSize(300, 50),
                AdSize(300, 100)
            )
        }
        // Medium-rectangle formats also accept smaller banner sizes, so a smaller creative can
        // still fill the request.
        AdFormat.RB, AdFormat.RU -> {
            listOf(
                AdSize.MEDIUM_RECTANGLE,
                AdSize.BANNER,
                AdSize.LARGE_BANNER,
                AdSize(300, 50),
                AdSize(300, 100)
            )
        }
        AdFormat.LeB, AdFormat.LeU -> {
            listOf(AdSize.LEADERBOARD)
        }
        is AdFormat.CB -> {
            listOf(AdSize(width, height))
        }
        is AdFormat.CU -> {
            listOf(AdSize(width, height))
        }
        is AdFormat.AB -> {
            // AB passes its type as the mode, while AU below passes its unitId; adaptiveSizes
            // compares either one with "inline".
            adaptiveSizes(context, width, type)
        }
        is AdFormat.AU -> {
            adaptiveSizes(context, width, unitId)
        }
        else -> {
            // Any other format falls back to a single BANNER size.
            listOf(AdSize.BANNER)
        }
    }

    // Adds the adaptive size first, then fixed fallbacks only when width is at least 320. For
    // example, width 360 inline gives six sizes: inline adaptive, BANNER, LARGE_BANNER, 300x50,
    // 300x100 and MEDIUM_RECTANGLE. Width 300 anchored gives only the anchored adaptive size.
    private fun adaptiveSizes(context: Context, width: Int, mode: String): List<AdSize> {
        val adaptiveSizes = arrayListOf<AdSize>()
        if (mode == "inline") {
            adaptiveSizes.add(
                AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(
                    context,
                    width
                )
            )
        } else {
            adaptiveSizes.add(
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    context,
                    width
                )
            )
        }
        if (width >= 320) {
            adaptiveSizes.addAll(
                listOf(
                    AdSize.BANNER,
                    AdSize.LARGE_BANNER,
                    AdSize(300, 50),
                    AdSize(300, 100)
                )
            )
            if (mode == "inline") {
                adaptiveSizes.add(AdSize.MEDIUM_RECTANGLE)
            }
        }
        return adaptiveSizes
    }

    companion object {

        @get:Keep
        @JvmStatic
        val instance = ZZS14()
    }
}
