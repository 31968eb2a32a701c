/*
 * Adapts the Google Mobile Ads SDK to the mediation SSP interface by reporting which formats it
 * handles, loading app-open, banner, unified, native, interstitial, rewarded and
 * rewarded-interstitial ads through Ad Manager requests, and later showing or destroying what it
 * loaded. Each load builds its request in getAdManagerAdRequest, starts the SDK load on the main
 * thread or a background task, and on success hands the ad to AdMediationManager.addAdToQueue with
 * its ecpm, refresh count and placement tag before calling onAdLoaded. Fullscreen loads can start
 * extra interstitial or native loaders in parallel, and these share an AtomicInteger of pending
 * loaders and an AtomicBoolean that decides which success reports onAdLoaded. Show methods get the
 * queued object back, pick a path by its runtime type and report onAdFailedToShow when no type
 * matches. Most methods catch Throwable and log it through AdMediationManager.logSspException
 * instead of letting it escape.
 */
package tech.jalvalor.s3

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
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener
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
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdLoadCallback
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.ads.*

@Keep
class ZZS3 : SSP {
    // @Keep on the companion and @get:Keep on its getter keep code shrinking from removing or
    // renaming the single shared instance, so code that looks it up by name still finds it.
    @Keep
    companion object {
        /**
         * One adapter object serves every request; all per-request state lives in locals and
         * callback objects, never in fields of this class.
         */
        @get:Keep
        val instance = ZZS3()
    }

    // The name "3" is stored with every queued ad and passed to showFullScreenAd, so changing it
    // changes how queued entries are matched to this adapter.
    override fun getName() = "3"
    override fun getAdapterVersion() = "1.2.0.0"
    // Reads the live SDK version at call time, so it reports whichever Mobile Ads library is
    // linked into the app.
    override fun getSdkVersion() = MobileAds.getVersion().toString()
    // Bidding is reported as unsupported, which matches getBid doing nothing.
    override fun isBidSupported() = false
    override fun isAppOpenSupported() = true
    override fun isCachingSupported() = true
    override fun isAdAttributionEnabled() = false
    // No init is required, yet init still starts MobileAds.initialize when the mediation layer
    // calls it.
    override fun isInitRequired() = false
    override fun canPassKeyValueInReporting() = true
    override fun canSetFloorPrice() = true
    override fun isBannerAdSupported(adFormat: AdFormat) = true
    override fun isInterstitialSupported() = true
    override fun isRewardedSupported() = true
    override fun isRewardedInterstitialSupported() = true
    override fun isNativeAdSupported() = true
    override fun isFSNSupported() = true

    // Runs entirely on a background task. onInitSuccess is called before MobileAds.initialize, so
    // the caller is told of success without waiting for the SDK to start, and a failure in
    // initialize is only logged.
    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        refreshCount: Int,
        crackleId: String,
        onInitSuccess: () -> Unit
    ) {
        MainThreadRunner.runBackgroundTask {
            try {
                onInitSuccess()
                MobileAds.initialize(context)
            } catch (th: Throwable) {
                // The second argument is a query-style tag. Its av value repeats the literal from
                // getAdapterVersion, so the two are edited together; sv is read from the SDK each
                // time.
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
            }
        }
    }

    // The Double volume is narrowed to Float and passed through unscaled, so callers supply the
    // SDK's 0 to 1 range. Any Throwable from the SDK is swallowed without logging.
    override fun setAppVolume(context: Context, appVolume: Double) {
        val volume = appVolume.toFloat()
        try {
            MobileAds.setAppVolume(volume)
        } catch (ignore: Throwable) {
        }
    }

    // True only for SDK versions above 23.3.0. Traced: 23.3.0 hits the third clause and gives
    // false; 23.3.1 and 23.4.0 pass every clause and give true; 22.9.9 fails on the major version.
    override fun isCompatibleWithPublisher(): Boolean {
        val version = MobileAds.getVersion()
        return !(version.majorVersion < 23 ||
                (version.majorVersion == 23 && version.minorVersion < 3) ||
                (version.majorVersion == 23 && version.minorVersion == 3 && version.microVersion <= 0))
    }

    // Left empty because isBidSupported is false; crackleInAppListener is never called, so callers
    // must not wait on it for this adapter.
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        sspTimeout: Double,
        sspPartnerJson: String,
        coppa: Boolean,
        bidHelperClassName: String,
        crackleInAppListener: AdLoadCallback
    ) {
        // This Ad Network is not Supported for Bidding
    }

    // The SDK load is posted to the main thread. All load results go to AppOpenLoadCallback, which
    // receives this adapter, the ecpm, the refresh count and the placement so it can queue the ad.
    // onAdShow is not passed on here; showAppOpenAd supplies it later.
    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        placement: String
    ) {
        MainThreadRunner.runOnMainThread {
            try {
                // getAdManagerAdRequest is called without a collapsible value, so app-open
                // requests never carry the "collapsible" extra.
                AppOpenAd.load(
                    context,
                    adUnitId,
                    getAdManagerAdRequest(ecpm, extraInfo),
                    AppOpenLoadCallback(
                        context, ecpm, this, refreshCount, placement, crackleAdListener, onPaidEvent
                    )
                )
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
            }
        }
    }

    // Loads one slot that accepts either a native ad rendered into a banner-sized template or an
    // AdManagerAdView in any size derived from adFormat. Whichever arrives first is queued and
    // reported through onAdLoaded; failures go through BannerViewListener. An empty adFormat list
    // makes adFormat[0] throw, which the catch below turns into onAdFailedToLoad.
    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        bannerLWRefresh: Boolean,
        placement: String,
        requestTag: String
    ) {
        val self = this
        // The whole build-and-load sequence runs as a background task; the SDK's own callbacks
        // then run wherever the SDK delivers them.
        MainThreadRunner.runBackgroundTask {
            try {
                // Only the first format picks the request: its placement or position field becomes
                // the collapsible extra, and every other format gets a request without it.
                fun getRequest(): AdManagerAdRequest {
                    return when (val obj = adFormat[0]) {
                        is AdFormat.B -> getAdManagerAdRequest(
                            ecpm, extraInfo, obj.placement
                        )

                        is AdFormat.LB -> getAdManagerAdRequest(
                            ecpm, extraInfo, obj.placement
                        )

                        is AdFormat.AB -> getAdManagerAdRequest(
                            ecpm, extraInfo, obj.position
                        )

                        else -> getAdManagerAdRequest(ecpm, extraInfo)
                    }
                }

                val adRequest = getRequest()
                // A mutable holder so the native callback, the ad-view callback and
                // BannerViewListener all see the same tag after it is changed. It starts as
                // requestTag and gains "_<millis>" on a load; for example "home" becomes
                // "home_1712345678901".
                val unifiedPlacement = Ref.ObjectRef<String>()
                unifiedPlacement.element = requestTag
                // The builder starts from the unit id; the native handler is attached here and the
                // ad-view handler and listeners are attached further down before loadAd.
                val adLoaderBuilder = AdLoader.Builder(context, adUnitId)
                    .forNativeAd { nativeAd ->
                        unifiedPlacement.element =
                            unifiedPlacement.element + "_${System.currentTimeMillis()}"
                        // The default container is 320x50 dp converted to pixels and centred; the
                        // LB and RB branches below replace these params.
                        val bannerLayout = RelativeLayout(context)
                        val layoutParams = FrameLayout.LayoutParams(
                            self.dpToPx(context, 320f), self.dpToPx(context, 50f)
                        )
                        layoutParams.gravity = Gravity.CENTER
                        bannerLayout.layoutParams = layoutParams
                        // The CrackleAd records the size in dp, not pixels, starting at 320x50;
                        // the branches below overwrite width and height to match the chosen
                        // template.
                        val crackleAd = CrackleAd(ecpm, 320, 50)
                        // The default template binds headline, advertiser, icon, options and
                        // call-to-action only, with no body, media or rating.
                        var viewBinder = CrackleNativeAdViewBinder.Builder(
                            R.layout.native_banner_layout_template
                        ).setHeadlineTextViewId(R.id.headline_txt)
                            .setAdvertiserTextViewId(R.id.secondary_txt)
                            .setIconImageViewId(R.id.ad_icon)
                            .setOptionsContentViewGroupId(R.id.options_view)
                            .setCallToActionButtonId(R.id.cta).build()
                        val format = adFormat[0]
                        // LB is matched by type and RB by equality, so RB is compared as a single
                        // value while LB may carry fields; each branch swaps both the container
                        // size and the template.
                        if (format is AdFormat.LB) {
                            // 320x100 dp, with a template that adds body text and a star rating
                            // area but no media.
                            val largeParams = FrameLayout.LayoutParams(
                                self.dpToPx(context, 320f), self.dpToPx(context, 100f)
                            )
                            largeParams.gravity = Gravity.CENTER
                            bannerLayout.layoutParams = largeParams
                            crackleAd.height = 100
                            viewBinder = CrackleNativeAdViewBinder.Builder(
                                R.layout.native_large_layout_template
                            ).setHeadlineTextViewId(R.id.headline_txt).setBodyTextViewId(R.id.body_txt)
                                .setAdvertiserTextViewId(R.id.secondary_txt).setIconImageViewId(R.id.ad_icon)
                                .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                                .setOptionsContentViewGroupId(R.id.options_view)
                                .setCallToActionButtonId(R.id.cta).build()
                        } else if (format == AdFormat.RB) {
                            // 300x250 dp, and the only banner template that also binds a media
                            // area, so video or image content can play in this size.
                            val rectangleParams = FrameLayout.LayoutParams(
                                self.dpToPx(context, 300f), self.dpToPx(context, 250f)
                            )
                            rectangleParams.gravity = Gravity.CENTER
                            bannerLayout.layoutParams = rectangleParams
                            crackleAd.width = 300
                            crackleAd.height = 250
                            viewBinder = CrackleNativeAdViewBinder.Builder(
                                R.layout.native_rectangle_layout_template
                            ).setHeadlineTextViewId(R.id.headline_txt).setBodyTextViewId(R.id.body_txt)
                                .setAdvertiserTextViewId(R.id.secondary_txt).setIconImageViewId(R.id.ad_icon)
                                .setMediaContentViewGroupId(R.id.ad_media)
                                .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                                .setOptionsContentViewGroupId(R.id.options_view)
                                .setCallToActionButtonId(R.id.cta).build()
                        }
                        bannerLayout.removeAllViews()
                        // showNativeAd inflates the chosen template and binds the converted native
                        // ad to it; if rendering fails it returns an empty FrameLayout, which is
                        // still queued.
                        bannerLayout.addView(
                            self.showNativeAd(
                                context, self.convertToCrackleNativeAd(nativeAd, context), viewBinder
                            )
                        )
                        // Response info, when present, is logged before queueing so the log always
                        // precedes onAdLoaded.
                        nativeAd.responseInfo?.let {
                            AdMediationManager.logResponseInfo(context, it.toString())
                        }
                        // The queue entry holds the container, not the native ad. A refreshCount
                        // of zero or less falls back to 55; for example refreshCount 30 stays 30
                        // while 0 becomes 55.
                        AdMediationManager.addAdToQueue(
                            context.applicationContext, self.getName(), adFormat[0],
                            listOf(bannerLayout),
                            if (refreshCount > 0) refreshCount else 55,
                            placement, crackleAd, unifiedPlacement.element
                        )
                        // Paid events arrive in micros and are reported in whole currency units;
                        // 1,500,000 micros becomes 1.5.
                        nativeAd.setOnPaidEventListener { adValue ->
                            onPaidEvent(adValue.valueMicros.toDouble() / 1000000.toDouble())
                        }
                        // Reports the ecpm the request was made with, not the value from any paid
                        // event.
                        crackleAdViewAdListener.onAdLoaded(ecpm)
                    }

                // Builds the handler for the AdManagerAdView outcome of the same loader; it shares
                // unifiedPlacement and the queueing rules with the native handler above.
                fun onAdManagerAdViewLoadedListener(): OnAdManagerAdViewLoadedListener {
                    return OnAdManagerAdViewLoadedListener { adManagerAdView ->
                        unifiedPlacement.element =
                            unifiedPlacement.element + "_${System.currentTimeMillis()}"
                        (adManagerAdView.parent as? ViewGroup)?.removeAllViews()
                        // The view is detached from any old parent first so it can be placed in a
                        // new container later. Size falls back to 320x250 when adSize is null.
                        val crackleAd = CrackleAd(
                            ecpm, adManagerAdView.adSize?.width ?: 320,
                            adManagerAdView.adSize?.height ?: 250
                        )

                        adManagerAdView.responseInfo?.let {
                            AdMediationManager.logResponseInfo(context, it.toString())
                        }

                        // Unlike the native path, the AdManagerAdView itself is queued, so
                        // destroyBannerAd may receive it either directly or as the first child of
                        // a container.
                        AdMediationManager.addAdToQueue(
                            context.applicationContext, self.getName(), adFormat[0],
                            listOf(adManagerAdView),
                            if (refreshCount > 0) refreshCount else 55,
                            placement, crackleAd, unifiedPlacement.element
                        )
                        adManagerAdView.setOnPaidEventListener {
                            onPaidEvent(it.valueMicros.toDouble() / 1000000.toDouble())
                        }
                        crackleAdViewAdListener.onAdLoaded(ecpm)
                    }
                }

                // Collects the allowed sizes from every format in the list, not only the first, in
                // list order; duplicates are kept as they come.
                val sizes = arrayListOf<AdSize>()
                adFormat.forEach { sizes.addAll(toAdManagerAdSize(it, context)) }
                // The spread passes every collected size; the SDK may serve any one of them, and
                // the ad-view handler reads the served size back from adSize.
                adLoaderBuilder.forAdManagerAdView(
                    onAdManagerAdViewLoadedListener(), *sizes.toTypedArray()
                ).withAdListener(BannerViewListener(
                    crackleAdViewAdListener, context, unifiedPlacement, onAdShow
                ))
                    .withNativeAdOptions(NativeAdOptions.Builder().build())
                    .build().loadAd(adRequest)
            } catch (th: Throwable) {
                // Any failure while building the loader is logged and reported as the internal
                // error with code -1.
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
                crackleAdViewAdListener.onAdFailedToLoad(getInternalErrorMsg())
            }
        }
    }

    // Loads an AdManagerInterstitialAd and, when nativeAdUnitId is set, a native ad in parallel as
    // a fallback. Both sides share isLoaderCompleted and isAdLoaded. The native side queues under
    // AdFormat.I, and showInterstitialAd tells the two apart by runtime type.
    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        nativeAdUnitId: String,
        placement: String
    ) {
        // The interstitial load is started from the main thread; the native loader is then moved
        // to a background task.
        MainThreadRunner.runOnMainThread {
            try {
                // Set by whichever side claims the load first; the native handler below calls
                // onAdLoaded only when its compareAndSet from false to true succeeds.
                val isAdLoaded = AtomicBoolean(false)
                // One count per loader started: 2 with a native fallback, 1 without. The same
                // object goes to the interstitial callback and to FullscreenAdListener.
                val isLoaderCompleted = if (nativeAdUnitId.isNotEmpty()) {
                    AtomicInteger(2)
                } else {
                    AtomicInteger(1)
                }
                // The interstitial and native fallback requests are built separately but from the
                // same ecpm and extraInfo, so they carry the same targeting.
                AdManagerInterstitialAd.load(
                    context,
                    adUnitId,
                    getAdManagerAdRequest(ecpm, extraInfo),
                    AdManagerInterstitialCallback(
                        isLoaderCompleted, isAdLoaded, crackleAdListener, context, ecpm,
                        this, refreshCount, placement, onPaidEvent
                    )
                )

                if (nativeAdUnitId.isNotEmpty()) {
                    MainThreadRunner.runBackgroundTask {
                        AdLoader.Builder(context, nativeAdUnitId)
                            .forNativeAd { nativeAd ->
                                nativeAd.responseInfo?.let {
                                    AdMediationManager.logResponseInfo(context, it.toString())
                                }
                                // Fullscreen native ads are queued with a 0x0 size because they
                                // are not placed in a sized slot.
                                val crackleAd = CrackleAd(ecpm, 0, 0)
                                // The native fallback is queued with an empty tag, unlike banner,
                                // unified and native loads that pass the timestamped requestTag.
                                AdMediationManager.addAdToQueue(
                                    context.applicationContext, getName(),
                                    AdFormat.I, convertToCrackleNativeAd(nativeAd, context),
                                    if (refreshCount > 0) refreshCount else 55, placement, crackleAd,
                                    ""
                                )
                                nativeAd.setOnPaidEventListener { adValue ->
                                    onPaidEvent(adValue.valueMicros.toDouble() / 1000000.toDouble())
                                }
                                // compareAndSet guarantees at most one onAdLoaded from this
                                // handler: if the shared flag is already true, the ad is still
                                // queued but nothing is reported.
                                if (isAdLoaded.compareAndSet(false, true)) {
                                    crackleAdListener.onAdLoaded(ecpm)
                                }
                            }
                            .withAdListener(FullscreenAdListener(
                                isLoaderCompleted, isAdLoaded, crackleAdListener, context, onAdShow
                            ))
                            .withNativeAdOptions(NativeAdOptions.Builder().build())
                            .build()
                            .loadAd(getAdManagerAdRequest(ecpm, extraInfo))
                    }
                }

            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
                // Covers failures raised while starting either load on the main thread; errors
                // inside the background native task happen after this try has finished and are not
                // caught here.
                crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            }
        }
    }

    // Loads a single native ad, queues it under AdFormat.N as a converted CrackleNativeAd and
    // reports onAdLoaded; load failures go through BannerViewAdListener.
    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        placement: String,
        requestTag: String
    ) {
        val self = this
        MainThreadRunner.runBackgroundTask {
            try {
                // This tag is shared with BannerViewAdListener. A successful load appends
                // "_<millis>" before the ad is queued under it.
                val unifiedPlacement = Ref.ObjectRef<String>()
                unifiedPlacement.element = requestTag
                // No ad-view sizes are registered, so this loader can only return a native ad.
                AdLoader.Builder(context, adUnitId)
                    .forNativeAd {
                        unifiedPlacement.element =
                            unifiedPlacement.element + "_${System.currentTimeMillis()}"

                        it.responseInfo?.let { responseInfo ->
                            AdMediationManager.logResponseInfo(context, responseInfo.toString())
                        }

                        // Stored with a 0x0 size because the caller renders the native ad into its
                        // own layout.
                        val crackleAd = CrackleAd(ecpm, 0, 0)
                        // The tag passed here is the one just extended with the timestamp, so the
                        // listener and the queue entry hold the same value.
                        AdMediationManager.addAdToQueue(
                            context.applicationContext, self.getName(), AdFormat.N,
                            self.convertToCrackleNativeAd(it, context),
                            if (refreshCount > 0) refreshCount else 55,
                            placement, crackleAd, unifiedPlacement.element
                        )
                        it.setOnPaidEventListener { adValue ->
                            onPaidEvent(
                                adValue.valueMicros.toDouble() / 1000000.toDouble()
                            )
                        }
                        crackleAdViewAdListener.onAdLoaded(ecpm)
                    }
                    .withAdListener(BannerViewAdListener(crackleAdViewAdListener, context, unifiedPlacement, onAdShow))
                    .withNativeAdOptions(NativeAdOptions.Builder().build())
                    .build()
                    .loadAd(getAdManagerAdRequest(ecpm, extraInfo))
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
                crackleAdViewAdListener.onAdFailedToLoad(getInternalErrorMsg())
            }
        }
    }

    // Loads a RewardedAd with up to two fallbacks, an AdManagerInterstitialAd from
    // interstitialAdUnitId and a native ad from nativeAdUnitId, all started at once. Every loader
    // shares isLoaderCompleted and isAdLoaded. showRewardedAd accepts any of the three resulting
    // types.
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        interstitialAdUnitId: String,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        nativeAdUnitId: String,
        placement: String
    ) {
        MainThreadRunner.runOnMainThread {
            try {
                val isAdLoaded = AtomicBoolean(false)
                // One count per loader started: both fallback ids set gives 3, one of them gives
                // 2, neither gives 1. For example an empty nativeAdUnitId with a set
                // interstitialAdUnitId gives 2.
                val isLoaderCompleted = when {
                    nativeAdUnitId.isNotEmpty() && interstitialAdUnitId.isNotEmpty() -> {
                        AtomicInteger(3)
                    }

                    nativeAdUnitId.isNotEmpty() || interstitialAdUnitId.isNotEmpty() -> {
                        AtomicInteger(2)
                    }

                    else -> {
                        AtomicInteger(1)
                    }
                }
                // The rewarded load starts first; the fallbacks are only started after it has been
                // handed to the SDK, each with its own request.
                RewardedAd.load(
                    context,
                    adUnitId,
                    getAdManagerAdRequest(ecpm, extraInfo),
                    RewardedLoadCallback(
                        isLoaderCompleted, isAdLoaded, crackleAdListener, context, ecpm,
                        this, refreshCount, placement, onPaidEvent
                    )
                )

                // The interstitial fallback uses AdManagerInterstitialLoader, a different callback
                // class from AdManagerInterstitialCallback used by loadInterstitialAd.
                if (interstitialAdUnitId.isNotEmpty()) {
                    AdManagerInterstitialAd.load(
                        context,
                        interstitialAdUnitId,
                        getAdManagerAdRequest(ecpm, extraInfo),
                        AdManagerInterstitialLoader(
                            isLoaderCompleted, isAdLoaded, crackleAdListener, context, ecpm,
                            this, refreshCount, placement, onPaidEvent
                        )
                    )
                }

                // The native fallback runs on a background task and reports through
                // FullscreenAdListener with the same shared counter and flag.
                if (nativeAdUnitId.isNotEmpty()) {
                    MainThreadRunner.runBackgroundTask {
                        AdLoader.Builder(context, nativeAdUnitId)
                            .forNativeAd { nativeAd ->
                                nativeAd.responseInfo?.let {
                                    AdMediationManager.logResponseInfo(context, it.toString())
                                }
                                val crackleAd = CrackleAd(ecpm, 0, 0)
                                // Queued under AdFormat.R with an empty tag, so it sits in the
                                // rewarded queue and is shown through the CrackleNativeAd branch
                                // of showRewardedAd.
                                AdMediationManager.addAdToQueue(
                                    context.applicationContext, getName(),
                                    AdFormat.R, convertToCrackleNativeAd(nativeAd, context),
                                    if (refreshCount > 0) refreshCount else 55, placement, crackleAd,
                                    ""
                                )
                                nativeAd.setOnPaidEventListener { adValue ->
                                    onPaidEvent(adValue.valueMicros.toDouble() / 1000000.toDouble())
                                }
                                // Same single-report rule as the interstitial path: the ad is
                                // queued either way, but onAdLoaded fires only if no other loader
                                // set the flag first.
                                if (isAdLoaded.compareAndSet(false, true)) {
                                    crackleAdListener.onAdLoaded(ecpm)
                                }
                            }
                            .withAdListener(FullscreenAdListener(
                                isLoaderCompleted, isAdLoaded, crackleAdListener, context, onAdShow
                            ))
                            .withNativeAdOptions(NativeAdOptions.Builder().build())
                            .build()
                            .loadAd(getAdManagerAdRequest(ecpm, extraInfo))
                    }
                }

            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
                crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            }
        }
    }

    // Mirrors loadRewardedAd for RewardedInterstitialAd, with the interstitial fallback handled by
    // AdManagerInterstitialLoadCallback and the native fallback queued under AdFormat.RI.
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        interstitialAdUnitId: String,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        nativeAdUnitId: String,
        placement: String
    ) {
        MainThreadRunner.runOnMainThread {
            try {
                val isAdLoaded = AtomicBoolean(false)
                // Same counting as the rewarded path: 3 with both fallback ids, 2 with one, 1 with
                // none.
                val isLoaderCompleted = when {
                    nativeAdUnitId.isNotEmpty() && interstitialAdUnitId.isNotEmpty() -> {
                        AtomicInteger(3)
                    }

                    nativeAdUnitId.isNotEmpty() || interstitialAdUnitId.isNotEmpty() -> {
                        AtomicInteger(2)
                    }

                    else -> {
                        AtomicInteger(1)
                    }
                }
                RewardedInterstitialAd.load(
                    context,
                    adUnitId,
                    getAdManagerAdRequest(ecpm, extraInfo),
                    RewardedInterstitialLoadCallback(
                        isLoaderCompleted, isAdLoaded, crackleAdListener, context, ecpm,
                        this, refreshCount, placement, onPaidEvent
                    )
                )

                // This fallback is only started for a non-empty interstitialAdUnitId, so an empty
                // string means no extra request.
                if (interstitialAdUnitId.isNotEmpty()) {
                    AdManagerInterstitialAd.load(
                        context,
                        interstitialAdUnitId,
                        getAdManagerAdRequest(ecpm, extraInfo),
                        AdManagerInterstitialLoadCallback(
                            isLoaderCompleted, isAdLoaded, crackleAdListener, context, ecpm,
                            this, refreshCount, placement, onPaidEvent
                        )
                    )
                }

                if (nativeAdUnitId.isNotEmpty()) {
                    MainThreadRunner.runBackgroundTask {
                        AdLoader.Builder(context, nativeAdUnitId)
                            .forNativeAd { nativeAd ->
                                nativeAd.responseInfo?.let {
                                    AdMediationManager.logResponseInfo(context, it.toString())
                                }
                                val crackleAd = CrackleAd(ecpm, 0, 0)
                                // Queued under AdFormat.RI, so showRewardedInterstitialAd later
                                // receives it as a CrackleNativeAd.
                                AdMediationManager.addAdToQueue(
                                    context.applicationContext, getName(),
                                    AdFormat.RI, convertToCrackleNativeAd(nativeAd, context),
                                    if (refreshCount > 0) refreshCount else 55, placement, crackleAd,
                                    ""
                                )
                                nativeAd.setOnPaidEventListener { adValue ->
                                    onPaidEvent(adValue.valueMicros.toDouble() / 1000000.toDouble())
                                }
                                if (isAdLoaded.compareAndSet(false, true)) {
                                    crackleAdListener.onAdLoaded(ecpm)
                                }
                            }
                            .withAdListener(FullscreenAdListener(
                                isLoaderCompleted, isAdLoaded, crackleAdListener, context, onAdShow
                            ))
                            .withNativeAdOptions(NativeAdOptions.Builder().build())
                            .build()
                            .loadAd(getAdManagerAdRequest(ecpm, extraInfo))
                    }
                }

            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
                crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            }
        }
    }

    // Same flow as loadBannerAd, but a native result is queued as a CrackleNativeAd for the caller
    // to render instead of being drawn into a template here; failures go through AdViewListener.
    // crackleAdType and bannerLWRefresh are not read.
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        ecpm: Double,
        extras: Any,
        timeout: Long,
        extraInfo: Bundle,
        refreshCount: Int,
        bannerLWRefresh: Boolean,
        placement: String,
        crackleAdType: String,
        requestTag: String
    ) {
        val self = this
        MainThreadRunner.runBackgroundTask {
            try {
                // Only U, LU and AU formats carry a placement that becomes the collapsible extra;
                // any other first format gets a plain request.
                fun getRequest(): AdManagerAdRequest {
                    return when (val obj = adFormat[0]) {
                        is AdFormat.U -> getAdManagerAdRequest(
                            ecpm, extraInfo, obj.placement
                        )

                        is AdFormat.LU -> getAdManagerAdRequest(
                            ecpm, extraInfo, obj.placement
                        )

                        is AdFormat.AU -> getAdManagerAdRequest(
                            ecpm, extraInfo, obj.placement
                        )

                        else -> getAdManagerAdRequest(ecpm, extraInfo)
                    }
                }

                val adRequest = getRequest()
                val unifiedPlacement = Ref.ObjectRef<String>()
                unifiedPlacement.element = requestTag
                // The native handler queues the converted ad under adFormat[0] with a 0x0 size,
                // leaving layout to the caller.
                val adLoaderBuilder = AdLoader.Builder(context, adUnitId)
                    .forNativeAd { nativeAd ->
                        unifiedPlacement.element =
                            unifiedPlacement.element + "_${System.currentTimeMillis()}"
                        nativeAd.responseInfo?.let {
                            AdMediationManager.logResponseInfo(context, it.toString())
                        }
                        val crackleAd = CrackleAd(ecpm, 0, 0)
                        AdMediationManager.addAdToQueue(
                            context.applicationContext, self.getName(), adFormat[0],
                            self.convertToCrackleNativeAd(nativeAd, context),
                            if (refreshCount > 0) refreshCount else 55,
                            placement, crackleAd, unifiedPlacement.element
                        )
                        nativeAd.setOnPaidEventListener { adValue ->
                            onPaidEvent(adValue.valueMicros.toDouble() / 1000000.toDouble())
                        }
                        crackleAdViewAdListener.onAdLoaded(ecpm)
                    }

                // Logs response info before detaching the view from its parent, the reverse of the
                // banner path; both steps finish before the view is queued.
                fun onAdManagerAdViewLoadedListener(): OnAdManagerAdViewLoadedListener {
                    return OnAdManagerAdViewLoadedListener { adManagerAdView ->
                        unifiedPlacement.element =
                            unifiedPlacement.element + "_${System.currentTimeMillis()}"
                        adManagerAdView.responseInfo?.let {
                            AdMediationManager.logResponseInfo(context, it.toString())
                        }
                        (adManagerAdView.parent as? ViewGroup)?.removeAllViews()
                        // Without a served size the entry records 320x250.
                        val crackleAd = CrackleAd(
                            ecpm, adManagerAdView.adSize?.width ?: 320,
                            adManagerAdView.adSize?.height ?: 250
                        )
                        AdMediationManager.addAdToQueue(
                            context.applicationContext, self.getName(), adFormat[0],
                            listOf(adManagerAdView),
                            if (refreshCount > 0) refreshCount else 55,
                            placement, crackleAd, unifiedPlacement.element
                        )
                        adManagerAdView.setOnPaidEventListener {
                            onPaidEvent(it.valueMicros.toDouble() / 1000000.toDouble())
                        }
                        crackleAdViewAdListener.onAdLoaded(ecpm)
                    }
                }

                // Sizes are gathered from every format in the list so the SDK may serve any of
                // them.
                val sizes = arrayListOf<AdSize>()
                adFormat.forEach { sizes.addAll(toAdManagerAdSize(it, context)) }
                adLoaderBuilder.forAdManagerAdView(
                    onAdManagerAdViewLoadedListener(), *sizes.toTypedArray()
                ).withAdListener(AdViewListener(
                    crackleAdViewAdListener, context, unifiedPlacement, onAdShow
                ))
                    .withNativeAdOptions(NativeAdOptions.Builder().build())
                    .build().loadAd(adRequest)
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
                crackleAdViewAdListener.onAdFailedToLoad(getInternalErrorMsg())
            }
        }
    }

    // Binds a native ad to views the caller already laid out and returns the NativeAdView. With a
    // mediaView, clickableViews must hold at least five views in the fixed order icon, headline,
    // advertiser, body, call-to-action. Without one, each view's Int tag picks its role and the
    // placeholder decides where the ad view is inserted. Any throw, including a short list or a
    // non-Int tag, is logged and an empty FrameLayout is returned.
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        mediaView: View?,
        container: ViewGroup,
        adPlaceHolder: View?,
        clickableViews: List<View>
    ): ViewGroup {
        try {
            val templateNativeAd = ad.ad
            // Only Google native ads are handled; any other wrapped object falls through to the
            // empty FrameLayout at the end.
            if (templateNativeAd is NativeAd) {
                val nativeAdView = NativeAdView(container.context)
                // In this branch the caller's mediaView becomes a child of the new NativeAdView,
                // and the placeholder, if any, is registered as the media or image view.
                if (mediaView != null) {
                    nativeAdView.addView(mediaView)
                    // Fixed positions: index 0 icon, 1 headline, 2 advertiser, 3 body, 4
                    // call-to-action. A list of four views throws here and ends in the empty
                    // FrameLayout.
                    nativeAdView.iconView = clickableViews[0]
                    nativeAdView.headlineView = clickableViews[1]
                    nativeAdView.advertiserView = clickableViews[2]
                    nativeAdView.bodyView = clickableViews[3]
                    nativeAdView.callToActionView = clickableViews[4]
                    // A MediaView placeholder becomes the media view and an ImageView becomes the
                    // image view; any other placeholder type is not registered.
                    if (adPlaceHolder is MediaView) {
                        nativeAdView.mediaView = adPlaceHolder
                    } else if (adPlaceHolder is ImageView) {
                        nativeAdView.imageView = adPlaceHolder
                    }
                    nativeAdView.setNativeAd(templateNativeAd)
                } else {
                    // Each clickable view carries its asset type as an Int tag.
                    clickableViews.forEach { view ->
                        val tag = view.tag ?: return@forEach
                        // Tags map as 1 headline, 3 icon, 4 body, 5 call-to-action, 8 advertiser.
                        // Views without a tag are skipped, other Int values are ignored, and a
                        // non-Int tag throws a ClassCastException that aborts the whole method.
                        when (tag as Int) {
                            1 -> {
                                nativeAdView.headlineView = view
                            }

                            3 -> {
                                nativeAdView.iconView = view
                            }

                            4 -> {
                                nativeAdView.bodyView = view
                            }

                            5 -> {
                                nativeAdView.callToActionView = view
                            }

                            8 -> {
                                nativeAdView.advertiserView = view
                            }
                        }
                    }

                    // The placeholder is pulled out of its parent so the NativeAdView can take its
                    // place there.
                    if (adPlaceHolder != null && adPlaceHolder.parent != null && adPlaceHolder.parent is ViewGroup) {
                        val adPlaceHolderParent = adPlaceHolder.parent as ViewGroup
                        adPlaceHolderParent.removeView(adPlaceHolder)
                        // RelativeLayout and FrameLayout parents can take a match-parent child
                        // directly; any other parent needs the manual measure and layout further
                        // down.
                        var isValid = false
                        if (adPlaceHolderParent is RelativeLayout ||
                            adPlaceHolderParent is FrameLayout
                        ) {
                            isValid = true
                        }
                        // A video MediaView placed in an unsupported parent is swapped for a
                        // MediaLayoutView bound to the ad's media content; otherwise the
                        // placeholder itself is reused.
                        val viewToShow = if (isValid || adPlaceHolder !is MediaView) {
                            adPlaceHolder
                        } else {
                            if (
                                adPlaceHolder.mediaContent?.hasVideoContent() == true
                            ) {
                                // The new view is created from the container's context and takes
                                // the media content from the native ad, not from the removed
                                // placeholder.
                                val videoView = MediaLayoutView(container.context)
                                videoView.mediaContent = templateNativeAd.mediaContent
                                videoView
                            } else adPlaceHolder
                        }
                        // -1 is MATCH_PARENT for both width and height, so the shown view fills
                        // the NativeAdView.
                        nativeAdView.addView(viewToShow, ViewGroup.LayoutParams(-1, -1))

                        if (viewToShow is MediaView) {
                            nativeAdView.mediaView = viewToShow
                        } else if (viewToShow is ImageView) {
                            nativeAdView.imageView = viewToShow
                        }
                        nativeAdView.setNativeAd(templateNativeAd)

                        val params = ViewGroup.LayoutParams(-1, -1)
                        // For a RelativeLayout or FrameLayout parent the NativeAdView is added
                        // with match-parent params and laid out by the parent.
                        if (isValid) {
                            adPlaceHolderParent.addView(nativeAdView, params)
                        } else {
                            // Other parents get an exact measure and layout at the parent's
                            // current pixel size first; for example a 1080x600 parent yields a
                            // 1080x600 NativeAdView placed at 0,0.
                            nativeAdView.measure(
                                View.MeasureSpec.makeMeasureSpec(
                                    adPlaceHolderParent.width,
                                    View.MeasureSpec.EXACTLY
                                ),
                                View.MeasureSpec.makeMeasureSpec(
                                    adPlaceHolderParent.height,
                                    View.MeasureSpec.EXACTLY
                                )
                            )
                            nativeAdView.layout(
                                0, 0, adPlaceHolderParent.width,
                                adPlaceHolderParent.height
                            )
                            adPlaceHolderParent.addView(nativeAdView)
                        }
                    }
                }
                // Returned whether or not it was inserted into a parent, so callers can attach it
                // themselves.
                return nativeAdView
            }
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        // Fallback for a non-Google ad or any caught failure; callers always get a ViewGroup,
        // never null.
        return FrameLayout(context)
    }

    // Inflates the binder's layout, fills each asset the binder names and registers it with a
    // NativeAdView, then calls setNativeAd and places the layout inside it. Each asset sits in its
    // own try, so a missing or mistyped view only loses that asset and the rest still render. An
    // id of -1 means the binder did not ask for that asset. Assets missing from the ad are made
    // INVISIBLE, which keeps their space in the layout.
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        try {
            val nativeAd = ad.ad
            if (nativeAd is NativeAd) {
                // The NativeAdView is the outer view returned; the inflated template becomes its
                // only child at the end.
                val googleNativeAdView = NativeAdView(context)
                val mediaView = MediaView(context)
                // Inflated with a null root, so layout params on the template's root element are
                // not applied by this call.
                val nativeAdLayout = LayoutInflater.from(context)
                    .inflate(crackleNativeAdViewBinder.layoutResourceId, null)

                // Headline: a null headline hides the view; a view missing from the layout makes
                // the !! throw, which is logged and skips only this asset.
                try {
                    if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                        val tv = nativeAdLayout.findViewById<TextView>(
                            crackleNativeAdViewBinder.headlineTextViewId
                        )
                        if (nativeAd.headline != null) {
                            tv!!.text = nativeAd.headline
                            googleNativeAdView.headlineView = tv
                        } else {
                            tv!!.visibility = View.INVISIBLE
                        }
                    }
                } catch (th: Throwable) {
                    AdMediationManager.logSspException(
                        th.stackTraceToString(),
                        "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }

                try {
                    if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                        val ctaView = nativeAdLayout.findViewById<View>(
                            crackleNativeAdViewBinder.callToActionButtonId
                        )
                        // A call-to-action that is not a TextView, such as a custom button group,
                        // is registered without text; a TextView also gets the text; with no
                        // callToAction the view is hidden.
                        if (ctaView !is TextView && nativeAd.callToAction != null) {
                            googleNativeAdView.callToActionView = ctaView
                        } else if (ctaView is TextView && nativeAd.callToAction != null) {
                            ctaView.text = nativeAd.callToAction
                            googleNativeAdView.callToActionView = ctaView
                        } else {
                            ctaView!!.visibility = View.INVISIBLE
                        }
                    }
                } catch (th: Throwable) {
                    AdMediationManager.logSspException(
                        th.stackTraceToString(),
                        "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }

                try {
                    // Media: a MediaView bound to the ad's content is added to the named group and
                    // registered even if the group is missing, because the add uses a safe call.
                    if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                        val mediaViewGroup = nativeAdLayout.findViewById<ViewGroup>(
                            crackleNativeAdViewBinder.mediaContentViewGroupId
                        )
                        if (nativeAd.mediaContent != null) {
                            mediaView.mediaContent = nativeAd.mediaContent
                            mediaViewGroup?.addView(mediaView)
                            googleNativeAdView.mediaView = mediaView
                        } else {
                            mediaViewGroup!!.visibility = View.INVISIBLE
                        }
                    }
                } catch (th: Throwable) {
                    AdMediationManager.logSspException(
                        th.stackTraceToString(),
                        "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }

                try {
                    if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                        val bodyView = nativeAdLayout.findViewById<TextView>(
                            crackleNativeAdViewBinder.bodyTextViewId
                        )
                        if (nativeAd.body != null) {
                            bodyView!!.text = nativeAd.body
                            googleNativeAdView.bodyView = bodyView
                        } else {
                            bodyView!!.visibility = View.INVISIBLE
                        }
                    }
                } catch (th: Throwable) {
                    AdMediationManager.logSspException(
                        th.stackTraceToString(),
                        "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }

                try {
                    if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                        val imgView = nativeAdLayout.findViewById<ImageView>(
                            crackleNativeAdViewBinder.iconImageViewId
                        )
                        if (nativeAd.icon != null) {
                            imgView!!.setImageDrawable(nativeAd.icon?.drawable)
                            googleNativeAdView.iconView = imgView
                        } else {
                            imgView!!.visibility = View.INVISIBLE
                        }
                    }
                } catch (th: Throwable) {
                    AdMediationManager.logSspException(
                        th.stackTraceToString(),
                        "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }

                try {
                    // The rating area is handled only when the binder names it and the ad has a
                    // rating; a failure here is dropped silently by the inner catch.
                    if (crackleNativeAdViewBinder.starRatingContentViewGroupId != -1 &&
                        nativeAd.starRating != null
                    ) {
                        try {
                            val ratingView = nativeAdLayout.findViewById<ViewGroup>(
                                crackleNativeAdViewBinder.starRatingContentViewGroupId
                            )
                            val starRating = nativeAd.starRating
                            if (starRating != null) {
                                val rating = starRating.toFloat()
                                // Ratings of 4 or lower are hidden. For example 4.0 hides the area
                                // while 4.5 shows a five-star RatingBar set to 4.5. Each call adds
                                // a new RatingBar to the group.
                                if (rating <= 4f) {
                                    ratingView!!.visibility = View.INVISIBLE
                                } else {
                                    ratingView!!.visibility = View.VISIBLE
                                    val ratingBar = RatingBar(context)
                                    ratingBar.numStars = 5
                                    ratingBar.rating = rating
                                    ratingView.addView(ratingBar)
                                    googleNativeAdView.starRatingView = ratingView
                                }
                            } else {
                                ratingView!!.visibility = View.INVISIBLE
                            }
                        } catch (ignore: Throwable) {
                        }
                    }
                } catch (th: Throwable) {
                    AdMediationManager.logSspException(
                        th.stackTraceToString(),
                        "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }

                try {
                    // One view shows either the store or the advertiser: a non-empty store wins
                    // and registers the view as storeView; otherwise a non-empty advertiser
                    // registers it as advertiserView; with neither the view is hidden.
                    if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                        val secondaryView = nativeAdLayout.findViewById<TextView>(
                            crackleNativeAdViewBinder.advertiserTextViewId
                        )
                        if (!nativeAd.store.isNullOrEmpty()) {
                            secondaryView!!.text = nativeAd.store
                            googleNativeAdView.storeView = secondaryView
                        } else if (!nativeAd.advertiser.isNullOrEmpty()) {
                            secondaryView!!.text = nativeAd.advertiser
                            googleNativeAdView.advertiserView = secondaryView
                        } else {
                            secondaryView!!.visibility = View.INVISIBLE
                        }
                    }
                } catch (th: Throwable) {
                    AdMediationManager.logSspException(
                        th.stackTraceToString(),
                        "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                    )
                }

                // Set the native ad.
                googleNativeAdView.setNativeAd(nativeAd)
                // setNativeAd runs before the template is attached; removeAllViews clears anything
                // already inside the NativeAdView, so the inflated layout ends up as its only
                // child.
                googleNativeAdView.removeAllViews()
                googleNativeAdView.addView(nativeAdLayout)
                return googleNativeAdView
            } else {
                // Non-Google ads are logged with the ad's string form and end in the empty
                // FrameLayout like a caught failure.
                AdMediationManager.logSspException(
                    "adNative=$ad",
                    "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
            }
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        return FrameLayout(context)
    }

    // Shows a loaded AppOpenAd on the activity's UI thread. Anything else is logged and reported
    // through onAdFailedToShow, as is any throw caught here.
    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit
    ) {
        try {
            // The early return skips the failure report, so onAdFailedToShow is reached only for
            // wrong types and caught throws.
            if (ad is AppOpenAd) {
                activity.runOnUiThread {
                    // The content callback is set before show so it is in place for the show and
                    // dismiss events of this display.
                    ad.fullScreenContentCallback = AppOpenContentCallback(crackleAdListener, onAdShow)
                    ad.show(activity)
                }
                return
            }
            AdMediationManager.logSspException(
                "adAppOpen=$ad",
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
    }

    // Shows either a queued AdManagerInterstitialAd directly or a native fallback as a fullscreen
    // view built from the fsn template inside the view identified by fsnHolderId. Any other type
    // is logged and fails.
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        fsnHolderId: Int
    ) {
        try {
            if (ad is AdManagerInterstitialAd) {
                activity.runOnUiThread {
                    ad.fullScreenContentCallback = InterstitialContentCallback(crackleAdListener, onAdShow)
                    ad.show(activity)
                }
                return
            } else if (ad is CrackleNativeAd) {
                // Rendered with the application context and a template that binds media and rating
                // but no options view. The result is handed to showFullScreenAd with no reward
                // listener, since interstitials carry no reward.
                val fsn = showNativeAd(
                    activity.applicationContext, ad, CrackleNativeAdViewBinder.Builder(
                        R.layout.fsn_layout_template
                    ).setHeadlineTextViewId(R.id.headline_txt).setBodyTextViewId(R.id.body_txt)
                        .setAdvertiserTextViewId(R.id.secondary_txt).setIconImageViewId(R.id.ad_icon)
                        .setMediaContentViewGroupId(R.id.ad_media)
                        .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                        .setCallToActionButtonId(R.id.cta).build()
                )
                AdMediationManager.showFullScreenAd(
                    activity, fsn, crackleAdListener, fsnHolderId, ad, getName(), null
                )
                return
            }
            AdMediationManager.logSspException(
                "adInterstitial=$ad",
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
    }

    // Accepts the three object types the rewarded load can queue: the RewardedAd itself, the
    // interstitial fallback and the native fallback. Only the RewardedAd path turns the SDK reward
    // into a CrackleReward here; the other two pass the reward listener to their callback or to
    // showFullScreenAd.
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        fsnHolderId: Int
    ) {
        try {
            if (ad is RewardedAd) {
                activity.runOnUiThread {
                    ad.fullScreenContentCallback = RewardedContentCallback(crackleAdListener, onAdShow)
                    // The reward callback copies the SDK reward's amount and type unchanged into a
                    // CrackleReward.
                    ad.show(activity) {
                        crackleUserRewardListener.onUserRewarded(
                            CrackleReward(it.amount, it.type)
                        )
                    }
                }
                return
            } else if (ad is AdManagerInterstitialAd) {
                // An interstitial shown in a rewarded slot gets
                // InterstitialInRewardedContentCallback, which receives the reward listener
                // alongside the ad listener.
                activity.runOnUiThread {
                    ad.fullScreenContentCallback = InterstitialInRewardedContentCallback(
                        crackleAdListener, crackleUserRewardListener, onAdShow
                    )
                    ad.show(activity)
                }
                return
            } else if (ad is CrackleNativeAd) {
                // Same fsn template as the interstitial path, but the reward listener is passed to
                // showFullScreenAd.
                val fsn = showNativeAd(
                    activity.applicationContext, ad, CrackleNativeAdViewBinder.Builder(
                        R.layout.fsn_layout_template
                    ).setHeadlineTextViewId(R.id.headline_txt).setBodyTextViewId(R.id.body_txt)
                        .setAdvertiserTextViewId(R.id.secondary_txt).setIconImageViewId(R.id.ad_icon)
                        .setMediaContentViewGroupId(R.id.ad_media)
                        .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                        .setCallToActionButtonId(R.id.cta).build()
                )
                AdMediationManager.showFullScreenAd(
                    activity, fsn, crackleAdListener, fsnHolderId, ad, getName(), crackleUserRewardListener
                )
                return
            }
            AdMediationManager.logSspException(
                "adRewarded=$ad",
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
    }

    // Same dispatch as showRewardedAd for the rewarded-interstitial family, with its own content
    // callback classes for each type.
    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdShow: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        fsnHolderId: Int
    ) {
        try {
            if (ad is RewardedInterstitialAd) {
                activity.runOnUiThread {
                    ad.fullScreenContentCallback =
                        RewardedInterstitialContentCallback(crackleAdListener, onAdShow)
                    ad.show(activity) {
                        crackleUserRewardListener.onUserRewarded(
                            CrackleReward(it.amount, it.type)
                        )
                    }
                }
                return
            } else if (ad is AdManagerInterstitialAd) {
                activity.runOnUiThread {
                    // The interstitial fallback here gets
                    // InterstitialInRewardedInterstitialContentCallback with the reward listener.
                    ad.fullScreenContentCallback = InterstitialInRewardedInterstitialContentCallback(
                        crackleAdListener, crackleUserRewardListener, onAdShow
                    )
                    ad.show(activity)
                }
                return
            } else if (ad is CrackleNativeAd) {
                val fsn = showNativeAd(
                    activity.applicationContext, ad, CrackleNativeAdViewBinder.Builder(
                        R.layout.fsn_layout_template
                    ).setHeadlineTextViewId(R.id.headline_txt).setBodyTextViewId(R.id.body_txt)
                        .setAdvertiserTextViewId(R.id.secondary_txt).setIconImageViewId(R.id.ad_icon)
                        .setMediaContentViewGroupId(R.id.ad_media)
                        .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                        .setCallToActionButtonId(R.id.cta).build()
                )
                AdMediationManager.showFullScreenAd(
                    activity, fsn, crackleAdListener, fsnHolderId, ad, getName(), crackleUserRewardListener
                )
                return
            }
            AdMediationManager.logSspException(
                "adRewardedInterstitial=$ad",
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
    }

    // Accepts whatever was queued as a banner or unified slot: a container whose first child is an
    // AdManagerAdView or NativeAdView, or one of those views itself. Only the first child is
    // checked, and a non-ViewGroup argument is ignored. Runs on the main thread.
    override fun destroyBannerAd(any: Any) {
        MainThreadRunner.runOnMainThread {
            try {
                if (any is ViewGroup) {
                    // getChildAt(0) returns null for an empty container, and every type check
                    // below is then simply false.
                    val viewGroup = any.getChildAt(0)
                    if (viewGroup is AdManagerAdView) {
                        viewGroup.destroy()
                    }
                    if (viewGroup is NativeAdView) {
                        viewGroup.destroy()
                    }
                    // A queued AdManagerAdView is itself a ViewGroup, so it reaches this check
                    // directly.
                    if (any is AdManagerAdView) {
                        any.destroy()
                    }
                    if (any is NativeAdView) {
                        any.destroy()
                    }
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
                )
            }
        }
    }

    // Destroys the wrapped Google native ad; any other wrapped object is left untouched.
    override fun destroyNativeAd(ad: CrackleNativeAd) {
        try {
            val nativeAd = ad.ad
            if (nativeAd is NativeAd) {
                nativeAd.destroy()
            }
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
    }

    // Hands the WebView to the Mobile Ads SDK so it can serve ads inside that web view; unlike
    // most methods here, this call is not wrapped in a try.
    override fun registerWebView(webView: WebView) {
        MobileAds.registerWebView(webView)
    }

    // Copies the assets of a Google native ad into the SDK-neutral CrackleNativeAd, keeping the
    // original in ad so the show and destroy methods can recover it by type check.
    private fun convertToCrackleNativeAd(
        nativeAd: NativeAd, context: Context
    ): CrackleNativeAd {
        val mediaView = MediaView(context)
        // A fresh MediaView bound to the ad's content is created for every conversion and travels
        // in the media field.
        mediaView.mediaContent = nativeAd.mediaContent

        // Only the first image is used; an empty image list gives null for both main image fields.
        // isVideoContent is null when the ad has no media content.
        return CrackleNativeAd(
            ad = nativeAd,
            name = getName(),
            headline = nativeAd.headline,
            body = nativeAd.body,
            callToAction = nativeAd.callToAction,
            starRating = nativeAd.starRating,
            store = nativeAd.store,
            advertiser = nativeAd.advertiser,
            iconUri = nativeAd.icon?.uri,
            iconDrawable = nativeAd.icon?.drawable,
            mainImageUri = nativeAd.images.let { if (it.size > 0) it[0] else null }?.uri,
            mainImageDrawable = nativeAd.images.let { if (it.size > 0) it[0] else null }?.drawable,
            media = mediaView,
            isVideoContent = nativeAd.mediaContent?.hasVideoContent()
        )
    }

    // Every internal failure uses code -1 with the same message, so callers cannot tell load and
    // show failures apart by code.
    private fun getInternalErrorMsg(): AdsError {
        return AdsError(-1, "Internal Error")
    }

    // Rounds to the nearest pixel by adding 0.5 before truncating; at density 2.75, 50 dp gives
    // 137.5 + 0.5 = 138 px and 320 dp gives 880 px.
    private fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    // Builds every request this adapter sends. The ecpm becomes a "ct" targeting value, string
    // entries of extraInfo become targeting or request settings, and consent flags plus the
    // optional collapsible value go into the AdMobAdapter extras bundle. Each stage has its own
    // try, so a failure in one still leaves the others applied.
    private fun getAdManagerAdRequest(
        ecpm: Double,
        pubProvidedId: Bundle,
        collapsible: String = "",
    ): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder()
        // The ecpm is scaled by 100 before rounding up; for example 1.25 gives 125.
        val cpm = ecpm * 100
        try {
            // The tiny subtraction stops floating-point noise from rounding up one step too far:
            // 1.1 * 100 is 110.00000000000001, which would ceil to 111, but minus 1e-9 it ceils to
            // 110. A real fraction still rounds up, so 1.251 gives 126.
            val valueFromEcpm = ceil(cpm - 0.000000001).toInt()
            // An ecpm of 0 gives 0 and no "ct" key; a negative ecpm gives a negative value that is
            // still added.
            if (valueFromEcpm != 0) {
                builder.addCustomTargeting("ct", valueFromEcpm.toString())
            }
            // Every key except request_agent and content_url becomes a custom targeting pair,
            // including "x", which is also used as the publisher provided id below.
            pubProvidedId.keySet().forEach { key ->
                if (key != "request_agent" && key != "content_url") {
                    // Bundle.getString returns null for non-string values, so numeric or boolean
                    // entries are dropped without error.
                    pubProvidedId.getString(key)?.let { value ->
                        builder.addCustomTargeting(key, value)
                    }
                }
            }
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }

        try {
            // An empty string is ignored, so a blank content_url leaves the builder's content URL
            // unset.
            pubProvidedId.getString("content_url")?.let { contentUrl ->
                if (contentUrl.isNotEmpty()) {
                    builder.setContentUrl(contentUrl)
                }
            }
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }

        try {
            pubProvidedId.getString("request_agent")?.let { requestAgent ->
                if (requestAgent.isNotEmpty()) {
                    builder.setRequestAgent(requestAgent)
                }
            }
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }

        try {
            // The value under "x" is also sent as a targeting pair by the loop above.
            pubProvidedId.getString("x")?.let { x ->
                if (x.isNotEmpty()) {
                    builder.setPublisherProvidedId(x)
                }
            }
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }

        // A fresh extras bundle is attached on every request, even when it ends up empty.
        try {
            val bundle = Bundle()
            val settings = CrackleSettings
            // Only an explicit false adds "npa"; a null consent value leaves it out.
            if (settings.gdprConsent == false) {
                bundle.putString("npa", "1")
            }
            // Only an explicit true adds "rdp"; null or false leave it out.
            if (settings.doNotTrackStatus == true) {
                bundle.putInt("rdp", 1)
            }
            // The collapsible value comes from the format's placement or position field; the empty
            // default used by most callers adds nothing.
            if (collapsible.isNotEmpty()) {
                bundle.putString("collapsible", collapsible)
            }
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s3&core=1.2.0&sv=${MobileAds.getVersion()}&av=1.2.0.0"
            )
        }
        return builder.build()
    }

    // Maps one format to the list of sizes the loader may accept. Fixed-size formats list a main
    // size followed by smaller fallbacks, CB and CU use their own width and height, AB and AU use
    // adaptiveSizes, and any unlisted format falls back to BANNER alone.
    private fun toAdManagerAdSize(adFormat: AdFormat, context: Context): List<AdSize> {
        return when (adFormat) {
            is AdFormat.B, is AdFormat.U -> {
                listOf(AdSize.BANNER, AdSize(300, 50))
            }

            is AdFormat.LB, is AdFormat.LU -> {
                listOf(AdSize.LARGE_BANNER, AdSize.BANNER, AdSize(300, 50), AdSize(300, 100))
            }

            // RB and RU are matched as single values, not by type, and allow a medium rectangle
            // plus every smaller banner size listed above.
            AdFormat.RB, AdFormat.RU -> {
                listOf(
                    AdSize.MEDIUM_RECTANGLE,
                    AdSize.BANNER,
                    AdSize.LARGE_BANNER,
                    AdSize(300, 50),
                    AdSize(300, 100)
                )
            }

            // LeB and LeU allow only the leaderboard size, with no fallbacks.
            AdFormat.LeB, AdFormat.LeU -> {
                listOf(AdSize.LEADERBOARD)
            }

            is AdFormat.CB -> {
                // Width and height are taken unchanged from the format, so an invalid pair reaches
                // the SDK as is.
                listOf(AdSize(adFormat.width, adFormat.height))
            }

            is AdFormat.CU -> {
                listOf(AdSize(adFormat.width, adFormat.height))
            }

            is AdFormat.AB -> adaptiveSizes(context, adFormat.width, adFormat.type)
            is AdFormat.AU -> adaptiveSizes(context, adFormat.width, adFormat.unitId)
            else -> listOf(AdSize.BANNER)
        }
    }

    // Starts from one adaptive size for width w: inline when type is "inline", anchored for any
    // other value. From 320 up it adds the fixed banner sizes as fallbacks, plus MEDIUM_RECTANGLE
    // for inline. For example w = 360 inline gives six sizes, w = 360 anchored gives five, and w =
    // 300 gives only the adaptive size.
    private fun adaptiveSizes(context: Context, w: Int, type: String): List<AdSize> {
        val adSizes = arrayListOf<AdSize>()
        // The comparison is exact and case-sensitive; any other string, including an empty one,
        // selects the anchored size.
        if (type == "inline") {
            adSizes.add(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, w))
        } else {
            adSizes.add(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, w))
        }
        // Below 320 no fixed sizes are added, so the adaptive size is the only choice.
        if (w >= 320) {
            adSizes.addAll(
                listOf(AdSize.BANNER, AdSize.LARGE_BANNER, AdSize(300, 50), AdSize(300, 100))
            )
            if (type == "inline") {
                adSizes.add(AdSize.MEDIUM_RECTANGLE)
            }
        }
        return adSizes
    }
}
