/*
 * Wraps Mintegral ad callbacks so that their load and show events reach Crackle's
 * CrackleAdListener, for rewarded, rewarded-interstitial, interstitial and app-open formats. The
 * load listeners place a loaded handler in AdMediationManager's queue at a priority. When
 * mediation is on and the handler is not yet ready, they defer to
 * AdMediationManager.renderWhenReady. The show listeners relay display and click events. On
 * dismiss or show failure they clear the adapter's per-format "called" flag and release the
 * handler's cached video or views, so that another request of that format can follow.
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
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.mbridge.msdk.nativex.view.BaseMBMediaView
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBConfiguration
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.widget.MBAdChoice
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleReward

import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

import helpers.LoadHooks
import helpers.RewardListenerBinder
import helpers.SdkState

import kh.ProgressUtils

import logging.EventLogger

import kotlin.jvm.internal.Ref

import tech.jalvalor.core_sdk.AdsError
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
import tech.jalvalor.mintegral.BannerLoadListener
import tech.jalvalor.mintegral.InterstitialLoadListener
import tech.jalvalor.mintegral.NativeLoadListener
import tech.jalvalor.mintegral.RewardAdCallbacks
import tech.jalvalor.mintegral.SplashLoadListener
import tech.jalvalor.mintegral.UserRewardForwarder

@Keep
class ZZS12 : SSP {
    /**
     * Each flag lets only one full-screen load of its kind run at a time. Rewarded and rewarded
     * interstitial share one flag, so only one of the two can be in progress. Code in this file
     * clears a flag only when a load or a show fails.
     */
    companion object {
        @get:Keep
        @JvmStatic
        val instance = ZZS12()
        /**
         * While set, isInterstitialSupported returns false and a new interstitial load fails at
         * once.
         */
        internal val isInterstitialAdCalled = AtomicBoolean(false)
        internal val isRewardedAdCalled = AtomicBoolean(false)
        internal val isAppOpenAdCalled = AtomicBoolean(false)
    }

    override fun getName(): String = "12"
    override fun getAdapterVersion(): String = "1.2.0.0"

    override fun getSdkVersion(): String {
        return try {
            // The SDK version is read by reflection from a declared field. Any failure, such as a
            // missing field or a non-String value, falls back to the fixed string below.
            val field = MBConfiguration::class.java.getDeclaredField("SDK_VERSION")
            field.isAccessible = true
            field.get(null) as String
        } catch (_: Throwable) {
            "MAL_16.9.91"
        }
    }

    override fun isInitRequired(): Boolean = true

    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        attributionType: Int,
        crackleId: String,
        a: () -> Unit
    ) {
        // Initialisation is handed off to ZZS5.instance with the same arguments.
        ZZS5.instance.init(context, appKey, classPath, attributionType, crackleId, a)
    }

    override fun isCompatibleWithPublisher(): Boolean = true

    override fun isCachingSupported(): Boolean = true

    override fun canSetFloorPrice(): Boolean = true

    override fun canPassKeyValueInReporting(): Boolean = false

    override fun isBannerAdSupported(adFormat: AdFormat): Boolean = true

    /**
     * This reports false while an interstitial load or show holds the flag.
     */
    override fun isInterstitialSupported(): Boolean = !isInterstitialAdCalled.get()

    override fun isRewardedSupported(): Boolean = !isRewardedAdCalled.get()

    override fun isNativeAdSupported(): Boolean = true

    /**
     * This reads the same flag as isRewardedSupported, because both formats load through
     * MBRewardVideoHandler.
     */
    override fun isRewardedInterstitialSupported(): Boolean = !isRewardedAdCalled.get()

    override fun isAppOpenSupported(): Boolean = !isAppOpenAdCalled.get()

    override fun isBidSupported(): Boolean = false

    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        price: Double,
        e: String,
        hasUserConsent: Boolean,
        l: String,
        crackleInAppListener: AdLoadCallback
    ) {

    }

    override fun isAdAttributionEnabled(): Boolean = true

    override fun isFSNSupported(): Boolean = false

    override fun setAppVolume(context: Context, volume: Double) {
        // Only a volume of exactly 0 after Float conversion mutes. A non-zero volume never clears
        // the mute. Once set, every later interstitial and rewarded load asks for muted playback.
        if (volume.toFloat() == 0f) {
            try {
                SdkState.videoMuted.set(true)
            } catch (_: Throwable) {
            }
        }
    }

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        a: () -> Unit,
        b: (Double) -> Unit,
        c: Double,
        d: Any,
        timeoutMillis: Long,
        h: Bundle,
        requestId: Int,
        adaptive: Boolean,
        l: String,
        o: String
    ) {
        // With adaptive set, adFormat is ignored and AdFormat.B() is used. Otherwise adFormat[0]
        // is read without a size check, so an empty list throws here, before any callback.
        loadBannerAd(
            context,
            adUnitId,
            if (adaptive) AdFormat.B()
            else adFormat[0],
            crackleAdViewAdListener,
            a,
            b,
            c,
            requestId,
            l,
            o
        )
    }

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        a: () -> Unit,
        b: (Double) -> Unit,
        c: Double,
        d: Any,
        timeoutMillis: Long,
        h: Bundle,
        requestId: Int,
        l: String,
        o: String
    ) {
        loadNativeAd(
            context,
            adUnitId,
            AdFormat.N,
            crackleAdViewAdListener,
            a,
            b,
            c,
            requestId,
            l,
            o
        )
    }

    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        a: () -> Unit,
        b: (Double) -> Unit,
        c: Double,
        d: Any,
        timeoutMillis: Long,
        h: Bundle,
        requestId: Int,
        l: String
    ) {
        // getAndSet claims the flag atomically. If a second caller finds it already set, that
        // caller fails at once and does not clear the flag that the first caller holds.
        if (isAppOpenAdCalled.getAndSet(true)) {
            crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            return
        }
        // AdLifecycle.prepare runs before the SDK call. AdLifecycle.reset runs 500 ms after it on
        // both the success and the failure path.
        LoadHooks.beforeLoad(context)
        ZZS5.instance.updateUserInfo()
        MainThreadRunner.runOnMainThread {
            try {
                // The unit id must split on "~" into exactly two parts. For example, "111~222"
                // gives ["111", "222"]. Both "111" and "1~2~3" are logged and reported as a load
                // failure.
                val adUnit = adUnitId.split("~")
                if (adUnit.size != 2) {
                    AdMediationManager.logSspException(
                        "adUnitIdAppOpen=$adUnitId&d=$d",
                        "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                    )
                } else {
                    val handler = MBSplashHandler(adUnit[0], adUnit[1])
                    // The listener is attached before preLoad so that no load callback can arrive
                    // without a receiver.
                    handler.setSplashLoadListener(
                        SplashLoadListener(
                            c,
                            handler,
                            context,
                            this,
                            requestId,
                            l,
                            b,
                            crackleAdListener
                        )
                    )
                    handler.preLoad()
                    MainThreadRunner.runBackgroundTaskWithDelay({
                        LoadHooks.afterLoad(context)
                    }, 500L)
                    // This early return skips the failure block below. Without it, every
                    // successful start would also clear the flag and report onAdFailedToLoad.
                    return@runOnMainThread
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                )
            }
            // This is reached on a malformed unit id or a thrown exception. Clearing the flag lets
            // the next app-open load try again.
            isAppOpenAdCalled.set(false)
            crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            MainThreadRunner.runBackgroundTaskWithDelay({
                LoadHooks.afterLoad(context)
            }, 500L)
        }
    }

    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        a: () -> Unit,
        b: (Double) -> Unit,
        c: Double,
        d: Any,
        timeoutMillis: Long,
        h: Bundle,
        requestId: Int,
        j: String,
        l: String
    ) {
        // This uses the same single-flight guard as app open, on the interstitial flag.
        if (isInterstitialAdCalled.getAndSet(true)) {
            crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            return
        }
        LoadHooks.beforeLoad(context)
        ZZS5.instance.updateUserInfo()
        MainThreadRunner.runOnMainThread {
            try {
                // The same "first~second" rule applies. The two parts go to
                // MBNewInterstitialHandler in order.
                val adUnit = adUnitId.split("~")
                if (adUnit.size != 2) {
                    AdMediationManager.logSspException(
                        "adUnitIdInterstitial=$adUnitId&d=$d",
                        "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                    )
                } else {
                    val handler = MBNewInterstitialHandler(context, adUnit[0], adUnit[1])
                    handler.setInterstitialVideoListener(
                        InterstitialLoadListener(
                            c,
                            handler,
                            context,
                            this,
                            requestId,
                            l,
                            b,
                            crackleAdListener
                        )
                    )
                    // The mute choice must be applied before load().
                    if (SdkState.videoMuted.get()) handler.playVideoMute(1)
                    handler.load()
                    MainThreadRunner.runBackgroundTaskWithDelay({
                        LoadHooks.afterLoad(context)
                    }, 500L)
                    // This skips the failure block, which would otherwise release the flag and
                    // report a failure after a load that did start.
                    return@runOnMainThread
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                )
            }
            // Releasing the flag on failure keeps isInterstitialSupported from reporting false for
            // good.
            isInterstitialAdCalled.set(false)
            crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            MainThreadRunner.runBackgroundTaskWithDelay({
                LoadHooks.afterLoad(context)
            }, 500L)
        }
    }

    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        a: () -> Unit,
        b: (Double) -> Unit,
        c: Double,
        d: Any,
        timeoutMillis: Long,
        h: Bundle,
        requestId: Int,
        adaptive: Boolean,
        l: String,
        m: String,
        o: String
    ) {
        // A non-empty native ad unit id takes precedence over the banner one
        if (m.isNotEmpty())
            loadNativeAd(
                context,
                m,
                adFormat[0],
                crackleAdViewAdListener,
                a,
                b,
                c,
                requestId,
                l,
                o,
            )
        else
            loadBannerAd(
                context,
                adUnitId,
                if (adaptive) AdFormat.U()
                else adFormat[0],
                crackleAdViewAdListener,
                a,
                b,
                c,
                requestId,
                l,
                o
            )
    }

    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        a: () -> Unit,
        b: (Double) -> Unit,
        c: Double,
        d: Any,
        e: String,
        timeoutMillis: Long,
        h: Bundle,
        requestId: Int,
        j: String,
        l: String
    ) {
        // This flag is shared with loadRewardedInterstitialAd, so a rewarded interstitial in
        // progress also blocks this load.
        if (isRewardedAdCalled.getAndSet(true)) {
            crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            return
        }
        LoadHooks.beforeLoad(context)
        ZZS5.instance.updateUserInfo()
        MainThreadRunner.runOnMainThread {
            try {
                val adUnit = adUnitId.split("~")
                if (adUnit.size != 2) {
                    AdMediationManager.logSspException(
                        "adUnitIdRewarded=$adUnitId&d=$d",
                        "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                    )
                } else {
                    val handler = MBRewardVideoHandler(context, adUnit[0], adUnit[1])
                    // The load listener and the reward listener are bound together through
                    // RewardBinder. The show path binds a new pair onto the same handler.
                    RewardListenerBinder.bind(
                        handler,
                        RewardVideoLoadListener(
                            handler,
                            crackleAdListener,
                            c,
                            context,
                            this,
                            requestId,
                            l,
                            b
                        ),
                        RewardListener()
                    )
                    // Muting must be requested before load().
                    if (SdkState.videoMuted.get()) handler.playVideoMute(1)
                    handler.load()
                    MainThreadRunner.runBackgroundTaskWithDelay({
                        LoadHooks.afterLoad(context)
                    }, 500L)
                    return@runOnMainThread
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                )
            }
            // Clearing the shared rewarded flag here also unblocks rewarded interstitial loads.
            isRewardedAdCalled.set(false)
            crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            MainThreadRunner.runBackgroundTaskWithDelay({
                LoadHooks.afterLoad(context)
            }, 500L)
        }
    }

    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        a: () -> Unit,
        b: (Double) -> Unit,
        c: Double,
        d: Any,
        e: String,
        timeoutMillis: Long,
        h: Bundle,
        requestId: Int,
        j: String,
        l: String
    ) {
        // This uses the same shared flag as loadRewardedAd.
        if (isRewardedAdCalled.getAndSet(true)) {
            crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            return
        }
        LoadHooks.beforeLoad(context)
        ZZS5.instance.updateUserInfo()
        MainThreadRunner.runOnMainThread {
            try {
                val adUnit = adUnitId.split("~")
                if (adUnit.size != 2) {
                    AdMediationManager.logSspException(
                        "adUnitIdRewardedInterstitial=$adUnitId&d=$d",
                        "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                    )
                } else {
                    // This uses the same handler type as rewarded. It differs only in the listener
                    // pair bound below.
                    val handler = MBRewardVideoHandler(context, adUnit[0], adUnit[1])
                    RewardListenerBinder.bind(
                        handler,
                        RewardInterstitialLoadListener(
                            handler,
                            crackleAdListener,
                            c,
                            context,
                            this,
                            requestId,
                            l,
                            b
                        ),
                        RewardListenerAlt()
                    )
                    if (SdkState.videoMuted.get()) handler.playVideoMute(1)
                    handler.load()
                    MainThreadRunner.runBackgroundTaskWithDelay({
                        LoadHooks.afterLoad(context)
                    }, 500L)
                    return@runOnMainThread
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                )
            }
            // This releases the shared rewarded flag after a failed start.
            isRewardedAdCalled.set(false)
            crackleAdListener.onAdFailedToLoad(getInternalErrorMsg())
            MainThreadRunner.runBackgroundTaskWithDelay({
                LoadHooks.afterLoad(context)
            }, 500L)
        }
    }

    /**
     * Media choice is video first (any non-zero videoLength), then a non-empty imageUrl fetched in
     * the background, then bigDrawable, else no media view. showNativeAd follows the same order.
     */
    @SuppressLint("UseKtx")
    internal fun convertToCrackleNativeAd(
        campaign: Campaign,
        nativeHandler: MBNativeHandler,
        context: Context
    ): CrackleNativeAd {
        val mediaView: View?
        if (campaign.videoLength != 0) {
            val nativeAdView = MBMediaView(context)
            mediaView = nativeAdView
            nativeAdView.setNativeAd(campaign)
        } else if (campaign.imageUrl.isNotEmpty()) {
            val imageView = ImageView(context)
            mediaView = imageView
            getImageBitmap(imageView, campaign.imageUrl)
        } else if (campaign.bigDrawable != null) {
            val imageView = ImageView(context)
            mediaView = imageView
            imageView.setImageDrawable(campaign.bigDrawable)
        } else {
            mediaView = null
        }
        // iconUrl and imageUrl are parsed even when empty, so the Uri values can be empty. The
        // last argument is true only when the campaign has video.
        return CrackleNativeAd(
            campaign,
            getName(),
            nativeHandler,
            campaign.appName,
            campaign.appDesc,
            campaign.adCall,
            campaign.rating,
            null,
            null,
            Uri.parse(campaign.iconUrl),
            campaign.iconDrawable,
            Uri.parse(campaign.imageUrl),
            campaign.bigDrawable,
            mediaView,
            null,
            campaign.videoLength != 0
        )
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        a: () -> Unit,
        b: (Double) -> Unit
    ) {
        MainThreadRunner.runOnMainThread {
            try {
                // The ad must be an MBSplashHandler and report ready. Anything else is logged, the
                // flag is cleared, and onAdFailedToShow is sent.
                if (ad is MBSplashHandler && ad.isReady) {
                    // A fresh RelativeLayout is added on top of the activity's content view. The
                    // splash is shown inside it, and it is also handed to the show listener.
                    val parentRelativeLayout =
                        RelativeLayout(activity.applicationContext)
                    activity.window.decorView
                        .findViewById<ViewGroup>(android.R.id.content)!!
                        .addView(parentRelativeLayout)
                    // The show listener replaces the listener set at load time, and it must be in
                    // place before show().
                    ad.setSplashShowListener(
                        AppOpenAdShowListener(
                            a,
                            crackleAdListener,
                            parentRelativeLayout
                        )
                    )
                    ad.show(parentRelativeLayout)
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException(
                        "adAppOpen=$ad",
                        "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                    )
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                )
            }
            // This is reached only when the show did not start. It frees the app-open flag so
            // another load can run.
            isAppOpenAdCalled.set(false)
            crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
        }
    }

    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        a: () -> Unit,
        b: (Double) -> Unit,
        timeoutMillis: Int
    ) {
        MainThreadRunner.runOnMainThread {
            try {
                // The ad must be an MBNewInterstitialHandler and report ready. Otherwise the flag
                // is released and a show failure is reported.
                if (ad is MBNewInterstitialHandler && ad.isReady) {
                    // Swapping in the show listener before show() routes the display callbacks to
                    // InterstitialAdListener2.
                    ad.setInterstitialVideoListener(
                        InterstitialAdListener2(
                            a,
                            crackleAdListener,
                            ad
                        )
                    )
                    ad.show()
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException(
                        "adInterstitial=$ad",
                        "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                    )
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                )
            }
            isInterstitialAdCalled.set(false)
            crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
        }
    }

    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        a: () -> Unit,
        b: (Double) -> Unit,
        timeoutMillis: Int
    ) {
        MainThreadRunner.runOnMainThread {
            try {
                // The ad must be an MBRewardVideoHandler and report ready. The rebind replaces the
                // listeners bound at load time.
                if (ad is MBRewardVideoHandler && ad.isReady) {
                    RewardListenerBinder.bind(
                        ad,
                        RewardedAdListener2(
                            crackleAdListener,
                            ad,
                            a
                        ),
                        RewardUserListenerWrapper(crackleUserRewardListener)
                    )
                    ad.show()
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException(
                        "adRewarded=$ad",
                        "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                    )
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                )
            }
            isRewardedAdCalled.set(false)
            crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
        }
    }

    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        a: () -> Unit,
        b: (Double) -> Unit,
        timeoutMillis: Int
    ) {
        MainThreadRunner.runOnMainThread {
            try {
                // This has the same check and rebind as showRewardedAd, with its own pair of
                // listener classes.
                if (ad is MBRewardVideoHandler && ad.isReady) {
                    RewardListenerBinder.bind(
                        ad,
                        RewardAdCallbacks(
                            crackleAdListener,
                            ad,
                            a,
                            this
                        ),
                        UserRewardForwarder(crackleUserRewardListener)
                    )
                    ad.show()
                    return@runOnMainThread
                } else {
                    AdMediationManager.logSspException(
                        "adRewardedInterstitial=$ad",
                        "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                    )
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                )
            }
            // This frees the shared rewarded flag, so either rewarded format can load again.
            isRewardedAdCalled.set(false)
            crackleAdListener.onAdFailedToShow(getInternalErrorMsg())
        }
    }

    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        titleTextView: View?,
        container: ViewGroup,
        adOptionsView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        // Registration runs on the main thread against the caller's container. The method does not
        // wait for it.
        MainThreadRunner.runOnMainThread {
            try {
                val nativeAd = ad.ad
                val nativeHandler = ad.handler
                if (nativeAd is Campaign && nativeHandler is MBNativeHandler) {
                    nativeHandler.registerView(container, clickableViews, nativeAd)
                } else {
                    AdMediationManager.logSspException(
                        "adMaxNative=$ad",
                        "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                    )
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                )
            }
        }
        // The returned FrameLayout is always new and empty, not the container that was registered.
        return FrameLayout(context)
    }

    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        try {
            val nativeAd = ad.ad
            // A loader of another type throws here. The outer catch logs it and an empty
            // FrameLayout is returned. An ad that is not a Campaign also falls through to an empty
            // FrameLayout.
            val nativeHandler = ad.handler as MBNativeHandler
            if (nativeAd is Campaign) {
                val nativeAdView =
                    FrameLayout(context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                // Inflating with a null root drops the layout_* attributes of the XML root, so the
                // inflated view gets default layout params when it is added below.
                val view = LayoutInflater.from(context)
                    .inflate(crackleNativeAdViewBinder.layoutResourceId, null)
                val adChoicesView = MBAdChoice(context)
                adChoicesView.setCampaign(nativeAd)
                // The ad-choice view is placed at the top-end corner of the outer frame.
                val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.END or Gravity.TOP
                adChoicesView.layoutParams = layoutParams
                // A binder id of -1 skips that slot. Each slot has its own try, so a missing or
                // mistyped view only loses that one slot.
                if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                    try {
                        val mediaContentView =
                            view.findViewById<FrameLayout>(crackleNativeAdViewBinder.mediaContentViewGroupId)!!
                        if (nativeAd.videoLength != 0) {
                            val mBMediaView: BaseMBMediaView = MBMediaView(context)
                            mBMediaView.setNativeAd(nativeAd)
                            mediaContentView?.removeAllViews()
                            mediaContentView?.addView(mBMediaView)
                        } else if (nativeAd.imageUrl.isNotEmpty()) {
                            val imageView = ImageView(context)
                            getImageBitmap(
                                imageView,
                                nativeAd.imageUrl,
                            )
                            mediaContentView.removeAllViews()
                            mediaContentView.addView(imageView)
                        } else if (nativeAd.bigDrawable != null) {
                            val imageView = ImageView(context)
                            imageView.setImageDrawable(nativeAd.bigDrawable)
                            mediaContentView.removeAllViews()
                            mediaContentView.addView(imageView)
                        }
                        // The media container is registered for clicks whichever media branch ran,
                        // including when no media was found.
                        nativeHandler.registerView(
                            mediaContentView,
                            nativeAd
                        )
                    } catch (th: Throwable) {
                        AdMediationManager.logSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                        )
                    }
                }
                if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                    try {
                        val imageViewIcon =
                            view.findViewById<ImageView>(crackleNativeAdViewBinder.iconImageViewId)!!
                        if (nativeAd.iconUrl.isNotEmpty()) {
                            getImageBitmap(imageViewIcon, nativeAd.iconUrl)
                            // When an icon is present, the outer frame is registered, not the icon
                            // view.
                            nativeHandler.registerView(nativeAdView, nativeAd)
                        } else if (nativeAd.iconDrawable != null) {
                            imageViewIcon.setImageDrawable(nativeAd.iconDrawable)
                            nativeHandler.registerView(nativeAdView, nativeAd)
                        } else {
                            imageViewIcon.isVisible = false
                        }
                    } catch (th: Throwable) {
                        AdMediationManager.logSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                        )
                    }
                }
                if (crackleNativeAdViewBinder.starRatingContentViewGroupId != -1) {
                    try {
                        val ratingContainer = view.findViewById<ViewGroup>(
                            crackleNativeAdViewBinder.starRatingContentViewGroupId
                        )!!
                        // The rating is shown only when it lies in 3..5 inclusive. For example,
                        // 4.5 fills 4.5 of 5 stars, and 2.9 hides the whole rating container.
                        if (nativeAd.rating.toFloat() in 3f..5f) {
                            val ratingBar = RatingBar(
                                context, null, android.R.attr.ratingBarStyleSmall
                            )
                            ratingBar.numStars = 5
                            ratingBar.rating = nativeAd.rating.toFloat()
                            ratingContainer.removeAllViews()
                            ratingContainer.addView(ratingBar)
                            nativeHandler.registerView(ratingContainer, nativeAd)
                        } else {
                            ratingContainer.isVisible = false
                        }
                    } catch (th: Throwable) {
                        AdMediationManager.logSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                        )
                    }
                }
                if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                    try {
                        val textViewHeadline =
                            view.findViewById<TextView>(crackleNativeAdViewBinder.headlineTextViewId)!!
                        if (nativeAd.appName.isEmpty()) {
                            textViewHeadline.isVisible = false
                        } else {
                            textViewHeadline.text = nativeAd.appName
                            nativeHandler.registerView(textViewHeadline, nativeAd)
                        }
                    } catch (th: Throwable) {
                        AdMediationManager.logSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                        )
                    }
                }
                if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                    try {
                        val textViewBody =
                            view.findViewById<TextView>(crackleNativeAdViewBinder.bodyTextViewId)!!
                        if (nativeAd.appDesc.isEmpty()) {
                            textViewBody.isVisible = false
                        } else {
                            textViewBody.text = nativeAd.appDesc
                            nativeHandler.registerView(textViewBody, nativeAd)
                        }
                    } catch (th: Throwable) {
                        AdMediationManager.logSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                        )
                    }
                }
                if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                    try {
                        val buttonCallToAction =
                            view.findViewById<View>(crackleNativeAdViewBinder.callToActionButtonId)!!
                        // A call-to-action view that is not a TextView is only registered for
                        // clicks. A TextView also gets the adCall text.
                        if (buttonCallToAction !is TextView && nativeAd.adCall?.isNotEmpty() == true) {
                            nativeHandler.registerView(buttonCallToAction, nativeAd)
                        } else if (buttonCallToAction is TextView && nativeAd.adCall?.isNotEmpty() == true) {
                            buttonCallToAction.setText(nativeAd.adCall)
                            nativeHandler.registerView(buttonCallToAction, nativeAd)
                        } else {
                            // isInvisible keeps the button's layout space, while the other empty
                            // slots use isVisible = false and collapse.
                            buttonCallToAction.isInvisible = true
                        }
                    } catch (th: Throwable) {
                        AdMediationManager.logSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                        )
                    }
                }
                if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                    try {
                        // The advertiser slot is always hidden because nothing from the campaign
                        // is filled into it.
                        view.findViewById<TextView>(crackleNativeAdViewBinder.advertiserTextViewId)!!.isVisible = false
                    } catch (th: Throwable) {
                        AdMediationManager.logSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                        )
                    }
                }
                // The inflated layout goes in first and the ad-choice view second. bringToFront
                // keeps the ad-choice view drawn above the layout.
                nativeAdView.removeAllViews()
                nativeAdView.addView(view)
                nativeAdView.addView(adChoicesView)
                adChoicesView.bringToFront()
                return nativeAdView
            }
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
            )
        }
        // An empty FrameLayout is returned whenever the ad cannot be bound.
        return FrameLayout(context)
    }

    override fun registerWebView(webView: WebView) {

    }

    /**
     * Releasing the handler is the only cleanup here. A loader of any other type is logged and
     * left alone.
     */
    override fun destroyNativeAd(ad: CrackleNativeAd) {
        try {
            when (val nativeHandler = ad.handler) {
                is MBNativeHandler -> {
                    nativeHandler.release()
                }

                else -> {

                    AdMediationManager.logSspException(
                        "adDestroyNative=$ad",
                        "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                    )
                }
            }
        } catch (th: Throwable) {
            AdMediationManager.logSspException(
                th.stackTraceToString(),
                "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
            )
        }
    }

    override fun destroyBannerAd(any: Any) {
        MainThreadRunner.runOnMainThread {
            try {
                // Two shapes are accepted: a container whose first child is the banner, or the
                // banner itself. Only child 0 is checked.
                when (any) {
                    is ViewGroup -> {
                        val childAt = any.getChildAt(0)
                        if (childAt is MBBannerView) {
                            childAt.release()
                        }
                        if (any is MBBannerView) {
                            any.release()
                        }
                    }

                    else -> {
                        AdMediationManager.logSspException(
                            "anyDestroyBanner=$any",
                            "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                        )
                    }
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                )
            }
        }
    }


    private fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        a: () -> Unit,
        b: (Double) -> Unit,
        c: Double,
        requestId: Int,
        l: String,
        o: String
    ) {
        LoadHooks.beforeLoad(context)
        ZZS5.instance.updateUserInfo()
        MainThreadRunner.runOnMainThread {
            try {
                // The string is passed in a shared Ref holder, so a write made through it by
                // BannerLoadListener is seen by everyone holding the same ref.
                val sspResponse = Ref.ObjectRef<String>()
                sspResponse.element = o
                // The unit id follows the "first~second" rule. The two parts are passed to
                // banner.init in order.
                val adUnit = adUnitId.split("~")
                if (adUnit.size != 2) {
                    AdMediationManager.logSspException(
                        "adUnitIdBanner=$adUnitId&c=$c",
                        "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                    )
                } else {
                    val banner = MBBannerView(context)
                    val mintegralBannerSize = getMintegralBannerSize(adFormat)
                    // The refresh time is set to 0 before init and load.
                    banner.setRefreshTime(0)
                    banner.init(
                        mintegralBannerSize,
                        adUnit[0],
                        adUnit[1]
                    )
                    // The listener is set before load(), so no load callback can be missed.
                    banner.setBannerAdListener(
                        BannerLoadListener(
                            banner,
                            crackleAdViewAdListener,
                            sspResponse,
                            context,
                            c,
                            mintegralBannerSize,
                            this,
                            adFormat,
                            requestId,
                            l,
                            b,
                            a
                        )
                    )
                    banner.load()
                    MainThreadRunner.runBackgroundTaskWithDelay({
                        LoadHooks.afterLoad(context)
                    }, 500L)
                    // This skips the failure block below. Banners and natives have no
                    // single-flight flag, so several can load at once.
                    return@runOnMainThread
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                )
            }
            // This is reached on a malformed unit id or an exception. Only the listener is told;
            // there is no flag to clear.
            crackleAdViewAdListener.onAdFailedToLoad(
                getInternalErrorMsg()
            )
            MainThreadRunner.runBackgroundTaskWithDelay({
                LoadHooks.afterLoad(context)
            }, 500L)
        }
    }

    /**
     * Adding 0.5 before truncating rounds a non-negative result to the nearest pixel. For example,
     * 50 dp at density 2.75 gives 137.5 + 0.5 = 138 px.
     */
    internal fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    private fun loadNativeAd(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        a: () -> Unit,
        b: (Double) -> Unit,
        c: Double,
        requestId: Int,
        l: String,
        o: String
    ) {
        LoadHooks.beforeLoad(context)
        ZZS5.instance.updateUserInfo()
        MainThreadRunner.runOnMainThread {
            try {
                // The shared holder works the same way as in loadBannerAd, here passed to
                // NativeLoadListener.
                val sspResponse = Ref.ObjectRef<String>()
                sspResponse.element = o
                val adUnit = adUnitId.split("~")
                if (adUnit.size != 2) {
                    AdMediationManager.logSspException(
                        "adUnitIdNative=$adUnitId&c=$c",
                        "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                    )
                } else {
                    // Native properties come from the two parts of the "first~second" unit id.
                    val properties = MBNativeHandler.getNativeProperties(
                        adUnit[0],
                        adUnit[1]
                    )
                    val nativeHandler = MBNativeHandler(properties, context)
                    // The listener is attached before load().
                    nativeHandler.setAdListener(
                        NativeLoadListener(
                            crackleAdViewAdListener,
                            nativeHandler,
                            sspResponse,
                            c,
                            context,
                            this,
                            adFormat,
                            requestId,
                            l,
                            b,
                            a
                        )
                    )
                    nativeHandler.load()
                    MainThreadRunner.runBackgroundTaskWithDelay({
                        LoadHooks.afterLoad(context)
                    }, 500L)
                    return@runOnMainThread
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0"
                )
            }
            crackleAdViewAdListener.onAdFailedToLoad(
                getInternalErrorMsg()
            )
            MainThreadRunner.runBackgroundTaskWithDelay({
                LoadHooks.afterLoad(context)
            }, 500L)
        }
    }


    /**
     * Each format maps to a fixed width and height. B, U, AB and AU give 320x50, LB and LU give
     * 320x90, RB and RU give 300x250, and LeB and LeU give 728x90. CB and CU use their own w and
     * h. Any other format falls back to 320x50.
     */
    private fun getMintegralBannerSize(u: AdFormat): BannerSize =
        when {
            u is AdFormat.B || u is AdFormat.U || u is AdFormat.AB || u is AdFormat.AU ->
                BannerSize(4, 320, 50)

            u is AdFormat.LB || u is AdFormat.LU ->
                BannerSize(1, 320, 90)

            // RB, RU, LeB and LeU are matched by equality, while the other formats are matched by
            // type.
            u == AdFormat.RB || u == AdFormat.RU ->
                BannerSize(2, 300, 250)

            u == AdFormat.LeB || u == AdFormat.LeU ->
                BannerSize(3, 728, 90)

            u is AdFormat.CB ->
                BannerSize(5, u.width, u.height)

            u is AdFormat.CU ->
                BannerSize(5, u.width, u.height)

            else -> BannerSize(4, 320, 50)
        }


    /**
     * The image is downloaded and decoded off the main thread, then set on the main thread.
     * decodeStream returns null for undecodable data, which clears the image. On a download error
     * the view keeps its current image.
     */
    private fun getImageBitmap(iconImageView: ImageView, url: String) {
        MainThreadRunner.runBackgroundTask {
            try {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                MainThreadRunner.runOnMainThread {
                    try {
                        iconImageView.setImageBitmap(bitmap)
                    } catch (th: Throwable) {
                        AdMediationManager.logSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                        )
                    }
                }
            } catch (th: Throwable) {
                AdMediationManager.logSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.2.0&sv=${getSdkVersion()}&av=1.2.0.0",
                )
            }
        }
    }

    /**
     * Each call builds a new AdsError with code -1.
     */
    internal fun getInternalErrorMsg() = AdsError(-1, "Internal Error")


    /**
     * Relays only the show-phase events of a rewarded ad to the caller's listener and ignores the
     * load callbacks. adHandler is typed Any but must be an MBRewardVideoHandler, because the
     * casts on dismiss and show failure throw otherwise.
     */
    inner class RewardedAdListener2(
        private val listener: CrackleAdListener,
        val adHandler: Any,
        val showCallback: () -> Unit,
    ) : CrackleAdListener {
        override fun onAdLoaded(price: Double) {
        }

        override fun onAdFailedToLoad(adsError: AdsError) {

        }

        override fun onAdDisplayed() {
            // showCallback runs before the caller hears onAdDisplayed, so any bookkeeping it does
            // is finished when the app reacts.
            showCallback()
            listener.onAdDisplayed()
        }

        override fun onAdDismissed() {
            // Clearing the flag first, then the video cache, and only then notifying the caller
            // leaves the adapter free for a new rewarded request by the time the app handles the
            // dismissal.
            isRewardedAdCalled.set(false)

            (adHandler as MBRewardVideoHandler).clearVideoCache()
            listener.onAdDismissed()
        }

        override fun onAdClicked() {
            listener.onAdClicked()
        }

        override fun onAdFailedToShow(adsError: AdsError) {
            isRewardedAdCalled.set(false)

            (adHandler as MBRewardVideoHandler).clearVideoCache()
            listener.onAdFailedToShow(adsError)

            // Records the show failure together with the SDK's message, after the caller has
            // already been told.
            EventLogger.logEvent(this@ZZS12, StringBuilder("ssp=s12&core=1.2.0&sv="), "&av=1.2.0.0", AdMediationManager, "onShowFailRewarded=${adsError.message}")

        }

    }

    /**
     * Its reward callback does nothing when it receives a reward.
     */
    inner class RewardListener : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) {
        }

    }
    /**
     * Maps Mintegral's interstitial show callbacks onto CrackleAdListener. The resource and
     * campaign load callbacks, video completion, end card and reward-close events are not relayed
     * to the caller.
     */
    inner class InterstitialAdListener2(
        private val showCallback: () -> Unit,
        private val listener: CrackleAdListener,
        private val adHandler: Any,
    ) : NewInterstitialListener {
        override fun onResourceLoadSuccess(p0: MBridgeIds?) {

        }

        override fun onResourceLoadFail(p0: MBridgeIds?, p1: String?) {

        }

        override fun onLoadCampaignSuccess(p0: MBridgeIds?) {
        }

        override fun onAdShow(p0: MBridgeIds?) {
            showCallback()
            listener.onAdDisplayed()
        }

        override fun onShowFail(p0: MBridgeIds?, error: String?) {
            // Same cleanup order as on close: reset the interstitial flag, drop the cached video,
            // then report the failure.
            isInterstitialAdCalled.set(false)


            (adHandler as MBNewInterstitialHandler).clearVideoCache()
            // The SDK may pass a null message, so it becomes an empty string, and the error always
            // uses code 0.
            listener.onAdFailedToShow(AdsError(0, error ?: ""))
            EventLogger.logEvent(this@ZZS12, StringBuilder("ssp=s12&core=1.2.0&sv="), "&av=1.2.0.0", AdMediationManager, "onShowFailInterstitial=$error")

        }

        override fun onAdClicked(p0: MBridgeIds?) {
            listener.onAdClicked()
        }

        /**
         * A normal close releases the interstitial in the same way as a failed show, but reports
         * onAdDismissed.
         */
        override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
            isInterstitialAdCalled.set(false)

            (adHandler as MBNewInterstitialHandler).clearVideoCache()
            listener.onAdDismissed()

        }

        override fun onVideoComplete(p0: MBridgeIds?) {

        }

        override fun onAdCloseWithNIReward(p0: MBridgeIds?, p1: RewardInfo?) {
        }

        override fun onEndcardShow(p0: MBridgeIds?) {
        }
    }
    /**
     * Like RewardListener, this ignores the reward it receives.
     */
    inner class RewardListenerAlt : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) {

        }

    }
    /**
     * Relays app-open (splash) show events. The caller passes in the RelativeLayout that hosts the
     * splash, and this listener empties and detaches it when the ad ends.
     */
    inner class AppOpenAdShowListener(
        private val showCallback: () -> Unit,
        private val listener: CrackleAdListener,
        private val layout: RelativeLayout,
    ) : MBSplashShowListener {
        override fun onShowFailed(p0: MBridgeIds?, p1: String?) {
            // The layout is emptied before the flag is reset and the caller notified, so no stale
            // splash view stays on screen.
            layout.removeAllViews()
            (layout.parent as? ViewGroup)?.removeView(layout)
            isAppOpenAdCalled.set(false)

            listener.onAdFailedToShow(AdsError(0,p1 ?: ""))
            EventLogger.logEvent(this@ZZS12, StringBuilder("ssp=s12&core=1.2.0&sv="), "&av=1.2.0.0", AdMediationManager, "onShowFailedAppOpen=$p1")

        }

        override fun onShowSuccessed(p0: MBridgeIds?) {
            showCallback()
            listener.onAdDisplayed()
        }

        /**
         * The dismiss reason passed in p1 is not used; every dismissal is treated the same.
         */
        override fun onDismiss(p0: MBridgeIds?, p1: Int) {
            layout.removeAllViews()
            (layout.parent as? ViewGroup)?.removeView(layout)
            isAppOpenAdCalled.set(false)

            listener.onAdDismissed()
        }

        override fun onAdClicked(p0: MBridgeIds?) {
            listener.onAdClicked()
        }

        override fun onZoomOutPlayFinish(p0: MBridgeIds?) {

        }

        override fun onZoomOutPlayStart(p0: MBridgeIds?) {

        }

        override fun onAdTick(p0: MBridgeIds?, p1: Long) {

        }

    }
    /**
     * Forwards each reward unchanged to the wrapped listener.
     */
    inner class RewardUserListenerWrapper(private val listener: CrackleUserRewardListener) : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) {
            listener.onUserRewarded(crackleReward)
        }
    }


    /**
     * Turns the load result of a rewarded video into a queued ad. The price given to the
     * constructor, not the price argument of onAdLoaded, is used for the CrackleAd and for
     * revenue.
     */
    inner class RewardVideoLoadListener(
        private val rewardVideoHandler: MBRewardVideoHandler,
        private val listener: CrackleAdListener,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS12,
        private val priority: Int,
        private val adUnitId: String,
        private val revenueCallback: (Double) -> Unit)
        : CrackleAdListener {
        override fun onAdLoaded(price: Double) {
            // For example, if the constructor price is 2.0 and onAdLoaded receives 1.5, the ad and
            // its revenue report both use 2.0.
            val ad = CrackleAd(this@RewardVideoLoadListener.price, 0, 0)
            // Deferral happens only when mediation is enabled and the handler is not ready yet. In
            // any other case the ad is queued straight away.
            if (AdMediationManager.isMediationEnabled() && !rewardVideoHandler.isReady()) {
                // renderWhenReady is given a readiness check and callbacks. The one given a value
                // queues the handler at that value after reporting revenue. The others report
                // internalErrorMsg, report the load, or clear the video cache.
                AdMediationManager.renderWhenReady(
                    "ssp=s12&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0",
                    priority,
                    { rewardVideoHandler.isReady() },
                    {
                        ProgressUtils.report(this@RewardVideoLoadListener.price, 1000.0,revenueCallback )
                        AdMediationManager.addAdToQueue(context.applicationContext, adapter.getName(), AdFormat.R, rewardVideoHandler, it, adUnitId, ad, "")
                    },
                    {
                        isRewardedAdCalled.set(false)
                        listener.onAdFailedToLoad(adapter.getInternalErrorMsg())
                    },
                    { listener.onAdLoaded(this@RewardVideoLoadListener.price) },
                    { rewardVideoHandler.clearVideoCache() }
                )
            } else {
                // A priority of zero or less is replaced by 230. For example, priority -1 queues
                // at 230, and priority 500 stays 500.
                AdMediationManager.addAdToQueue(context.applicationContext, adapter.getName(), AdFormat.R, rewardVideoHandler, if(priority <= 0) 230 else priority, adUnitId, ad, "")
                ProgressUtils.report(this@RewardVideoLoadListener.price, 1000.0,revenueCallback )
                // Queueing and revenue reporting come before onAdLoaded, so the ad is already in
                // the queue when the caller learns it loaded.
                listener.onAdLoaded(this@RewardVideoLoadListener.price)
            }
        }

        /**
         * A failed load resets the rewarded flag and drops cached video before passing the
         * original error on.
         */
        override fun onAdFailedToLoad(adsError: AdsError) {
            isRewardedAdCalled.set(false)

            rewardVideoHandler.clearVideoCache()
            listener.onAdFailedToLoad(adsError)
        }

        /**
         * Show-phase events are not handled by this load listener.
         */
        override fun onAdDisplayed() {}

        override fun onAdDismissed() {}

        override fun onAdClicked() {}

        override fun onAdFailedToShow(adsError: AdsError) {}

    }
    /**
     * Same flow as RewardVideoLoadListener, but the handler is queued under
     * AdFormat.RewardedInterstitial.
     */
    inner class RewardInterstitialLoadListener(
        private val rewardVideoHandler: MBRewardVideoHandler,
        private val listener: CrackleAdListener,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS12,
        private val priority: Int,
        private val adUnitId: String,
        private val revenueCallback: (Double) -> Unit)
        : CrackleAdListener {
        override fun onAdLoaded(price: Double) {
            val ad = CrackleAd(this@RewardInterstitialLoadListener.price, 0, 0)
            if (AdMediationManager.isMediationEnabled() && !rewardVideoHandler.isReady()) {
                AdMediationManager.renderWhenReady(
                    "ssp=s12&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0",
                    priority,
                    { rewardVideoHandler.isReady() },
                    {
                        ProgressUtils.report(this@RewardInterstitialLoadListener.price, 1000.0, revenueCallback)
                        AdMediationManager.addAdToQueue(context.applicationContext, adapter.getName(), AdFormat.RI, rewardVideoHandler, it, adUnitId, ad, "")
                    },
                    {
                        isRewardedAdCalled.set(false)
                        listener.onAdFailedToLoad(adapter.getInternalErrorMsg())
                    },
                    { listener.onAdLoaded(this@RewardInterstitialLoadListener.price) },
                    { rewardVideoHandler.clearVideoCache() }
                )
            } else {
                // A priority of zero or less again falls back to 230 before queueing.
                AdMediationManager.addAdToQueue(context.applicationContext, adapter.getName(), AdFormat.RI, rewardVideoHandler, if(priority <= 0) 230 else priority, adUnitId, ad, "")
                ProgressUtils.report(this@RewardInterstitialLoadListener.price, 1000.0, revenueCallback)
                listener.onAdLoaded(this@RewardInterstitialLoadListener.price)
            }
        }

        override fun onAdFailedToLoad(adsError: AdsError) {
            // A load failure here resets the rewarded flag, the same flag the rewarded video
            // listener resets.
            isRewardedAdCalled.set(false)

            rewardVideoHandler.clearVideoCache()
            listener.onAdFailedToLoad(adsError)
        }

        override fun onAdDisplayed() {}

        override fun onAdDismissed() {}

        override fun onAdClicked() {}

        override fun onAdFailedToShow(adsError: AdsError) {}

    }

}
