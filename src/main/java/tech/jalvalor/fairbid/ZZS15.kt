package tech.jalvalor.fairbid

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.fyber.a_2
import com.fyber.fairbid.ads.FairBidListener
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.ads.banner.BannerView
import com.fyber.fairbid.ads.mediation.MediatedNetwork
import com.fyber.fairbid.user.Gender
import com.fyber.fairbid.user.UserInfo
import java.lang.reflect.Field
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleSettings
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.AdLoadCallback
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

@Keep
class ZZS15 : SSP {
    companion object {
        private var cField: Field? = null
        private var oInstance: Any? = null
        private var spotAdUnitIdValue: Any? = null
        private var spotIdValue: Any? = null
        internal val isInterstitialAdCalled = AtomicBoolean(false)
        internal val isRewardedAdCalled = AtomicBoolean(false)
        private var DT_KEY =
            "com.fyber.inneractive.sdk.config.IAConfigManager,O,a,b,c,com.fyber.inneractive.sdk.config.q0,com.fyber.inneractive.sdk.config.r0" +
                    "~~~com.fyber.inneractive.sdk.config.IAConfigManager,O,a,b,c,com.fyber.inneractive.sdk.config.Q,com.fyber.inneractive.sdk.config.S" +
                    "~~~com.fyber.inneractive.sdk.config.IAConfigManager,N,a,b,c,com.fyber.inneractive.sdk.config.Q,com.fyber.inneractive.sdk.config.S" +
                    "~~~com.fyber.inneractive.sdk.config.IAConfigManager,O,a,b,c,com.fyber.inneractive.sdk.config.S,com.fyber.inneractive.sdk.config.T" +
                    "~~~com.fyber.inneractive.sdk.config.IAConfigManager,L,a,b,c,com.fyber.inneractive.sdk.config.d0,com.fyber.inneractive.sdk.config.e0" +
                    "~~~com.fyber.inneractive.sdk.config.IAConfigManager,M,a,b,c,com.fyber.inneractive.sdk.config.d0,com.fyber.inneractive.sdk.config.e0"
        internal val spotAdUnitIdMap: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
        private val spotIdMap: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
        internal var publisherAppKey = ""
        private var crackleAppKey = ""

        @get:Keep
        val instance: ZZS15 = ZZS15()
    }

    override fun isBidSupported(): Boolean = false

    override fun isInitRequired(): Boolean = true

    override fun isCompatibleWithPublisher(): Boolean = true

    override fun isAppOpenSupported(): Boolean = isInterstitialAdCalled.get().not()

    override fun isInterstitialSupported(): Boolean = isInterstitialAdCalled.get().not()

    override fun isRewardedSupported(): Boolean = isRewardedAdCalled.get().not()

    override fun isRewardedInterstitialSupported(): Boolean = isRewardedAdCalled.get().not()

    override fun isNativeAdSupported(): Boolean = false

    override fun getSdkVersion(): String
        {
            var version = "3.63.1"
            try {
                val declaredField = a_2::class.java.getDeclaredField("f")
                declaredField.isAccessible = true
                version = declaredField.get(null) as String
            } catch (_: Throwable) {
            }
            return version
        }

    override fun getAdapterVersion(): String = "1.2.0.0"

    override fun isBannerAdSupported(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            is AdFormat.B,
            is AdFormat.U,
            is AdFormat.LB,
            is AdFormat.LU,
            is AdFormat.RB,
            is AdFormat.RU,
            is AdFormat.AB,
            is AdFormat.AU,
            is AdFormat.LeB,
            is AdFormat.LeU -> true

            else -> false
        }
    }

    override fun isCachingSupported(): Boolean = true

    // Merges the collected placements back into the SDK config and restores the publisher's app key.
    internal fun appendDTAdUnitAndId() {
        try {
            storeDTAdUnitAndId()
            (spotAdUnitIdValue as? HashMap<String, Any>)?.putAll(spotAdUnitIdMap)
            (spotIdValue as? HashMap<String, Any>)?.putAll(spotIdMap)
            if (publisherAppKey.isNotEmpty()) {
                cField?.set(oInstance, publisherAppKey)
            }
        } catch (t: Throwable) {
            AdMediationManager.logSspException(
                t.stackTraceToString(),
                "ssp=s15&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"
            )
        }
    }

    override fun isFSNSupported(): Boolean = false

    override fun canSetFloorPrice(): Boolean = true

    override fun canPassKeyValueInReporting(): Boolean = false

    override fun getName(): String = "15"

    internal val internalErrorMsg: AdsError
        get() = AdsError(-1, "Internal Error")

    private fun retryInit(
        context: Context,
        appKey: String,
        onInitialized: () -> Unit
    ) {
        val ready = AtomicBoolean(false)
        val zzs = this
        MainThreadRunner.runRepeatingTaskUntil(0, 10, TimeUnit.SECONDS, 6, { ready.get() }, {
            try {
                a_2.b(appKey)
                    .d()
                    .k(object : FairBidListener {
                        override fun mediationFailedToStart(
                            errorMessage: String,
                            errorCode: Int
                        ) {
                            if (it > 4) {
                                AdMediationManager.logSspException(
                                    "init:" +
                                            "errorMessage=$errorMessage" +
                                            "&errorCode=$errorCode" +
                                            "&appKey=$appKey" +
                                            "&retryCount=$it" +
                                            "&publisherKey=$publisherAppKey" +
                                            "&publisherAdUnitSize=${spotAdUnitIdMap.size}",
                                    "ssp=s15&core=1.2.0&sv=${zzs.sdkVersion}&av=1.2.0.0"
                                )
                            }
                        }

                        override fun mediationStarted() {
                            ready.set(true)
                            zzs.appendDTAdUnitAndId()
                            onInitialized()
                        }

                        override fun onNetworkStarted(network: MediatedNetwork) {}

                        override fun onNetworkFailedToStart(
                            network: MediatedNetwork,
                            errorMessage: String
                        ) {
                        }
                    }).j(context)
            } catch (t: Throwable) {
                AdMediationManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s15&core=1.2.0&sv=${zzs.sdkVersion}&av=1.2.0.0"
                )
            }
        }, null)
    }

    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        retryCount: Int,
        crackleId: String,
        initAds: () -> Unit
    ) {
        try {
            if (appKey.isNotEmpty()) {
                crackleAppKey = appKey
                DT_KEY = "$DT_KEY~~~$classPath"
                updateUserInfo(context)
                context.getSharedPreferences(
                    "testsuite_preferences",
                    Context.MODE_PRIVATE
                ).edit()
                    .putBoolean("was_displayed", true)
                    .putString("last_fairbid_version", sdkVersion)
                    .apply()
                val zzs = this
                MainThreadRunner.runBackgroundTask {
                    zzs.storeDTAdUnitAndId()
                    MainThreadRunner.runRepeatingTaskUntil(
                        1,
                        1,
                        TimeUnit.SECONDS,
                        retryCount,
                        { spotAdUnitIdMap.isNotEmpty() },
                        {
                            zzs.storeDTAdUnitAndId()
                        },
                        {
                            zzs.retryInit(context, appKey, initAds)
                        })
                }
            }
        } catch (t: Throwable) {
            AdMediationManager.logSspException(
                t.stackTraceToString(),
                "ssp=s15&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"
            )
        }
    }

    override fun isAdAttributionEnabled(): Boolean = true

    // Reads the publisher's placement maps and app key from the SDK's config manager via reflection;
    // stops after the first entry that could be read.
    private fun storeDTAdUnitAndId() {
        val keys = (DT_KEY
            .split("~~~")
            .map {
                it.split(",")
            }).filter { it.size == 7 }
        keys.forEach { key ->
            var throwable: Throwable? = null
            try {
                val streamClass = Class.forName(key[0])
                val streamfairBidListener = Class.forName(key[5])
                val streamFairBidInitializationConfig = Class.forName(key[6])
                val field = streamClass.getDeclaredField(key[1])
                field.isAccessible = true
                oInstance = field.get(null)
                val field2 = oInstance?.javaClass?.getDeclaredField(key[2])
                field2?.isAccessible = true
                val field3 = oInstance?.javaClass?.getDeclaredField(key[3])
                field3?.isAccessible = true
                cField = oInstance?.javaClass?.getDeclaredField(key[4])
                cField?.isAccessible = true
                spotAdUnitIdValue = field2?.get(oInstance)
                spotIdValue = field3?.get(oInstance)
                val publisherKey = cField?.get(oInstance) as? String ?: ""
                if (publisherKey != crackleAppKey && publisherKey.isNotEmpty()) {
                    publisherAppKey = publisherKey
                }
                var spotAdUnitIdMap = spotAdUnitIdValue as? HashMap<*, *>
                if (spotAdUnitIdMap?.values?.all {
                        it?.let {
                            streamfairBidListener.isInstance(it)
                        } == true
                    } == false) {
                    spotAdUnitIdMap = null
                }
                var spotIdMap = spotIdValue as? HashMap<*, *>
                if (spotIdMap?.values?.all {
                        it?.let {
                            streamFairBidInitializationConfig.isInstance(it)
                        } == true
                    } == false) {
                    spotIdMap = null
                }
                spotAdUnitIdMap?.let {
                    ZZS15.spotAdUnitIdMap.putAll(it as HashMap<String, Any>)
                }
                spotIdMap?.let {
                    ZZS15.spotIdMap.putAll(it as HashMap<String, Any>)
                }
                return
            } catch (t: Throwable) {
                throwable = t
            }
            if (throwable == null ||
                throwable is ClassCastException ||
                throwable is ClassNotFoundException ||
                throwable is NullPointerException ||
                throwable is NoSuchFieldException
            ) {
                return@forEach
            }
            AdMediationManager.logSspException(
                throwable.stackTraceToString(),
                "ssp=s15&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"
            )
        }
    }

    private fun updateUSPrivacyString(context: Context) {
        try {
            CrackleSettings.doNotTrackStatus?.let {
                UserInfo.setIabUsPrivacyString(
                    if (it) "1YY-" else "1YN-",
                    context
                )
            } ?: UserInfo.setIabUsPrivacyString(
                "1---",
                context
            )
        } catch (_: Throwable) {
        }
    }

    private fun updateGdprConsent(context: Context) {
        try {
            CrackleSettings.gdprConsent?.let {
                UserInfo.setGdprConsent(it, context)
            }
        } catch (_: Throwable) {
        }
    }

    private fun updateUserGender() {
        try {
            CrackleSettings.gender?.let {
                UserInfo.setGender(
                    when (it) {
                        CrackleSettings.Gender.MALE -> Gender.MALE
                        CrackleSettings.Gender.FEMALE -> Gender.FEMALE
                        CrackleSettings.Gender.UNKNOWN -> Gender.UNKNOWN
                        CrackleSettings.Gender.OTHER -> Gender.OTHER
                    }
                )
            }
        } catch (_: Throwable) {
        }
    }

    private fun updateMuteState() {
        try {
            CrackleSettings.isVideoMuted()?.let {
                a_2.a_3.a(it)
            }
        } catch (_: Throwable) {
        }
    }

    private fun updateUserInfo(context: Context) {
        updateGdprConsent(context)
        updateUSPrivacyString(context)
        updateUserGender()
        updateMuteState()
    }

    override fun setAppVolume(context: Context, volume: Double) {
        val z = volume == 0.0
        try {
            a_2.a_3.a(z)
        } catch (_: Throwable) {
        }
    }

    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        eCPM: Double,
        ad: String,
        isMax: Boolean,
        value: String,
        crackleInAppListener: AdLoadCallback
    ) {
    }

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        adKey: () -> Unit,
        isMax: (Double) -> Unit,
        eCPM: Double,
        isMax2: Any,
        adsCount: Long,
        maxEcpm: Bundle,
        maxBannerRetryCount: Int,
        isAdaptive: Boolean,
        adKeyTag: String,
        ad: String
    ) {
        loadBannerAd(
            context,
            adUnitId,
            if (isAdaptive) AdFormat.B() else adFormat[0],
            crackleAdViewAdListener,
            adKey,
            isMax,
            maxBannerRetryCount,
            adKeyTag,
            ad
        )
    }

    private fun loadBannerAd(
        context: Context,
        adType: String,
        adUnit: AdFormat,
        adId: CrackleAdViewAdListener,
        adKey: () -> Unit,
        isMax: (Double) -> Unit,
        maxBannerRetryCount: Int,
        adKeyTag: String,
        ad: String
    ) {
        updateUserInfo(context)
        MainThreadRunner.runBackgroundTask {
            try {
                appendDTAdUnitAndId()
                var adKey1 = ad
                val bannerView = BannerView(context, adType)
                bannerView.setBannerListener(object : BannerListener {
                    override fun onShow(placementId: String, impressionData: ImpressionData) {
                        AdMediationManager.removeImpressedAd(adKey1)
                        adKey()
                    }

                    override fun onClick(placementId: String) {
                        adId.onAdClicked()
                    }

                    override fun onLoad(placementId: String) {
                        adKey1 = adKey1 + "_" + System.currentTimeMillis()
                        val frameLayout: FrameLayout = FrameLayout(context)
                        val layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER
                        )
                        frameLayout.layoutParams = layoutParams
                        frameLayout.removeAllViews()
                        frameLayout.addView(bannerView)
                        val size = when (adUnit) {
                            is AdFormat.B,
                            is AdFormat.U,
                            is AdFormat.LB,
                            is AdFormat.LU -> Pair(320, 50)

                            is AdFormat.RB,
                            is AdFormat.RU -> Pair(300, 250)

                            is AdFormat.LeB,
                            is AdFormat.LeU -> Pair(728, 90)

                            else -> Pair(320, 50)
                        }
                        val crackleAd = CrackleAd(
                            bannerView.impressionData.netPayout * 1000,
                            size.first,
                            size.second
                        )
                        AdMediationManager.addAdToQueue(
                            context.applicationContext,
                            name,
                            adUnit,
                            listOf(frameLayout, bannerView),
                            maxBannerRetryCount.let {
                                if (it <= 0) {
                                    55
                                } else {
                                    it
                                }
                            },
                            adKeyTag,
                            crackleAd,
                            adKey1
                        )
                        isMax(bannerView.impressionData.netPayout)
                        adId.onAdLoaded(crackleAd.eCpm)
                    }

                    override fun onError(placementId: String, bannerError: BannerError) {
                        bannerView.destroy()
                        adId.onAdFailedToLoad(
                            AdsError(
                                (bannerError.failure?.ordinal ?: 0),
                                bannerError.errorMessage ?: ""
                            )
                        )
                    }

                    override fun onRequestStart(placementId: String, requestId: String) {
                    }
                })
                bannerView.load()
            } catch (t: Throwable) {
                AdMediationManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s15&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"
                )
                adId.onAdFailedToLoad(internalErrorMsg)
            }
        }
    }

    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        adKey: () -> Unit,
        isMax: (Double) -> Unit,
        eCPM: Double,
        isMax2: Any,
        adsCount: Long,
        maxEcpm: Bundle,
        maxBannerRetryCount: Int,
        isAdaptive: Boolean,
        adKeyTag: String,
        ad: String,
        value: String
    ) {
        loadBannerAd(
            context,
            adUnitId,
            if (isAdaptive) AdFormat.U() else adFormat[0],
            crackleAdViewAdListener,
            adKey,
            isMax,
            maxBannerRetryCount,
            adKeyTag,
            value
        )
    }

    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        adKey: () -> Unit,
        isMax: (Double) -> Unit,
        eCPM: Double,
        isMax2: Any,
        adsCount: Long,
        maxEcpm: Bundle,
        maxBannerRetryCount: Int,
        adKeyTag: String
    ) {
        if (isInterstitialAdCalled.getAndSet(true)) {
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            return
        }
        updateUserInfo(context)
        val zzs = this
        MainThreadRunner.runBackgroundTask {
            try {
                zzs.appendDTAdUnitAndId()
                Interstitial.setInterstitialListener(
                    AppOpenLoadListener(
                        eCPM,
                        adUnitId,
                        context,
                        zzs,
                        maxBannerRetryCount,
                        adKeyTag,
                        crackleAdListener
                    )
                )
                Interstitial.request(adUnitId)
            } catch (t: Throwable) {
                AdMediationManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s15&core=1.2.0&sv=${zzs.sdkVersion}&av=1.2.0.0"
                )
                isInterstitialAdCalled.set(false)
                crackleAdListener.onAdFailedToLoad(zzs.internalErrorMsg)
            }
        }
    }

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        adKey: () -> Unit,
        isMax: (Double) -> Unit,
        eCPM: Double,
        isMax2: Any,
        adsCount: Long,
        maxEcpm: Bundle,
        maxBannerRetryCount: Int,
        adKeyTag: String,
        ad: String
    ) {
    }

    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        adKey: () -> Unit,
        isMax: (Double) -> Unit,
        eCPM: Double,
        isMax2: Any,
        adsCount: Long,
        maxEcpm: Bundle,
        maxBannerRetryCount: Int,
        ad: String,
        adKeyTag: String
    ) {
        if (isInterstitialAdCalled.getAndSet(true)) {
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            return
        }
        updateUserInfo(context)
        val zzs = this
        MainThreadRunner.runBackgroundTask {
            try {
                zzs.appendDTAdUnitAndId()
                Interstitial.setInterstitialListener(
                    InterstitialLoadListener(
                        eCPM,
                        adUnitId,
                        context,
                        zzs,
                        maxBannerRetryCount,
                        adKeyTag,
                        crackleAdListener
                    )
                )
                Interstitial.request(adUnitId)
            } catch (t: Throwable) {
                AdMediationManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s15&core=1.2.0&sv=${zzs.sdkVersion}&av=1.2.0.0"
                )
                isInterstitialAdCalled.set(false)
                crackleAdListener.onAdFailedToLoad(zzs.internalErrorMsg)
            }
        }
    }

    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        adKey: () -> Unit,
        isMax: (Double) -> Unit,
        eCPM: Double,
        isMax2: Any,
        adsCount: String,
        adsCount2: Long,
        maxEcpm: Bundle,
        maxBannerRetryCount: Int,
        adKey2: String,
        adKeyTag: String
    ) {
        if (isRewardedAdCalled.getAndSet(true)) {
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            return
        }
        updateUserInfo(context)
        val zzs = this
        MainThreadRunner.runBackgroundTask {
            try {
                zzs.appendDTAdUnitAndId()
                Rewarded.setRewardedListener(
                    RewardedLoadListener(
                        eCPM,
                        adUnitId,
                        context,
                        zzs,
                        maxBannerRetryCount,
                        adKeyTag,
                        crackleAdListener
                    )
                )
                Rewarded.request(adUnitId)
            } catch (t: Throwable) {
                AdMediationManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s15&core=1.2.0&sv=${zzs.sdkVersion}&av=1.2.0.0"
                )
                isRewardedAdCalled.set(false)
                crackleAdListener.onAdFailedToLoad(zzs.internalErrorMsg)
            }
        }
    }

    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        adKey: () -> Unit,
        isMax: (Double) -> Unit,
        eCPM: Double,
        isMax2: Any,
        adsCount: String,
        adsCount2: Long,
        maxEcpm: Bundle,
        maxBannerRetryCount: Int,
        adKey2: String,
        adKeyTag: String
    ) {
        if (isRewardedAdCalled.getAndSet(true)) {
            crackleAdListener.onAdFailedToLoad(internalErrorMsg)
            return
        }
        updateUserInfo(context)
        val zzs = this
        MainThreadRunner.runBackgroundTask {
            try {
                zzs.appendDTAdUnitAndId()
                Rewarded.setRewardedListener(
                    RewardedInterstitialLoadListener(
                        eCPM,
                        adUnitId,
                        context,
                        zzs,
                        maxBannerRetryCount,
                        adKeyTag,
                        crackleAdListener
                    )
                )
                Rewarded.request(adUnitId)
            } catch (t: Throwable) {
                AdMediationManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s15&core=1.2.0&sv=${zzs.sdkVersion}&av=1.2.0.0"
                )
                isRewardedAdCalled.set(false)
                crackleAdListener.onAdFailedToLoad(zzs.internalErrorMsg)
            }
        }
    }

    override fun registerWebView(webView: WebView) {
    }

    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup = FrameLayout(context)

    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        adId: View?,
        container: ViewGroup,
        adKey: View?,
        clickableViews: List<View>
    ): ViewGroup = FrameLayout(context)

    override fun destroyNativeAd(ad: CrackleNativeAd) {
    }

    override fun destroyBannerAd(any: Any) {
        val zzs = this
        MainThreadRunner.runBackgroundTask {
            try {
                if (any is BannerView) {
                    any.destroy()
                } else {
                    AdMediationManager.logSspException(
                        "anyDestroyBanner=$any",
                        "ssp=s15&core=1.2.0&sv=${zzs.sdkVersion}&av=1.2.0.0"
                    )
                }
            } catch (t: Throwable) {
                AdMediationManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s15&core=1.2.0&sv=${zzs.sdkVersion}&av=1.2.0.0"
                )
            }
        }
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        adUnit: () -> Unit,
        isMax: (Double) -> Unit
    ) {
        try {
            if (ad is String && Interstitial.isAvailable(ad)) {
                Interstitial.setInterstitialListener(
                    AppOpenShowListener(crackleAdListener, adUnit, isMax, this)
                )
                Interstitial.show(ad, activity)
                return
            } else {
                AdMediationManager.logSspException(
                    "adAppOpen?" +
                            "ad=$ad&adType=${ad is String}&adReady=${Interstitial.isAvailable(ad.toString())}",
                    "ssp=s15&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"
                )
            }
        } catch (t: Throwable) {
            AdMediationManager.logSspException(
                t.stackTraceToString(),
                "ssp=s15&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"
            )
        }
        isInterstitialAdCalled.set(false)
        crackleAdListener.onAdFailedToShow(internalErrorMsg)
    }

    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        adUnit: () -> Unit,
        isMax: (Double) -> Unit,
        i: Int
    ) {
        try {
            if (ad is String && Interstitial.isAvailable(ad)) {
                Interstitial.setInterstitialListener(
                    InterstitialShowListener(crackleAdListener, adUnit, isMax, this)
                )
                Interstitial.show(ad, activity)
                return
            } else {
                AdMediationManager.logSspException(
                    "adInterstitial?" +
                            "ad=$ad&adType=${ad is String}&adReady=${Interstitial.isAvailable(ad.toString())}",
                    "ssp=s15&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"
                )
            }
        } catch (t: Throwable) {
            AdMediationManager.logSspException(
                t.stackTraceToString(),
                "ssp=s15&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"
            )
        }
        isInterstitialAdCalled.set(false)
        crackleAdListener.onAdFailedToShow(internalErrorMsg)
    }

    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        adUnit: () -> Unit,
        isMax: (Double) -> Unit,
        maxBannerRetryCount: Int
    ) {
        try {
            if (ad is String && Rewarded.isAvailable(ad)) {
                Rewarded.setRewardedListener(
                    RewardedShowListener(
                        crackleAdListener,
                        adUnit,
                        isMax,
                        this,
                        crackleUserRewardListener
                    )
                )
                Rewarded.show(ad, activity)
                return
            } else {
                AdMediationManager.logSspException(
                    "adRewarded?" +
                            "ad=$ad&adType=${ad is String}&adReady=${Rewarded.isAvailable(ad.toString())}",
                    "ssp=s15&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"
                )
            }
        } catch (t: Throwable) {
            AdMediationManager.logSspException(
                t.stackTraceToString(),
                "ssp=s15&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"
            )
        }
        isRewardedAdCalled.set(false)
        crackleAdListener.onAdFailedToShow(internalErrorMsg)
    }

    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        adUnit: () -> Unit,
        isMax: (Double) -> Unit,
        maxBannerRetryCount: Int
    ) {
        try {
            if (ad is String && Rewarded.isAvailable(ad)) {
                Rewarded.setRewardedListener(
                    RewardedInterstitialShowListener(
                        crackleAdListener,
                        adUnit,
                        isMax,
                        this,
                        crackleUserRewardListener
                    )
                )
                Rewarded.show(ad, activity)
                return
            } else {
                AdMediationManager.logSspException(
                    "adRewardedInterstitial?" +
                            "ad=$ad&adType=${ad is String}&adReady=${Rewarded.isAvailable(ad.toString())}",
                    "ssp=s15&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"
                )
            }
        } catch (t: Throwable) {
            AdMediationManager.logSspException(
                t.stackTraceToString(),
                "ssp=s15&core=1.2.0&sv=$sdkVersion&av=1.2.0.0"
            )
        }
        isRewardedAdCalled.set(false)
        crackleAdListener.onAdFailedToShow(internalErrorMsg)
    }
}
