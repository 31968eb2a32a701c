/*
 * Keeps the process-wide state that ad adapters and mediation hosts share with this SDK, and gives
 * them @Keep entry points into it. Placement data is written by setMediationData into a concurrent
 * map and read back per SSP name. Loaded ads go into AdCache's eCPM-ordered queue. Full-screen ads
 * are handed to CrackleFullScreenActivity through its static fields before it starts. Most entry
 * points catch every Throwable and report it to ErrorLogger with a type tag instead of letting it
 * reach the caller, and the members at the end are aliases that forward to the ones above them.
 */
package tech.jalvalor.core_sdk.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup

import androidx.annotation.Keep

import app.ads.NetworkMonitor
import app.ads.BooleanSupplierAdapter
import app.ads.GamParametersSerializer
import app.ads.AdCache as AdCacheRegistry
import app.ads.ErrorLogger
import app.ads.ConfigRepository
import app.ads.FetchConfigAction
import app.ads.CachedAd
import app.ads.AdEventTracker
import app.ads.getGamParameterValue
import app.ads.splitAdKey
import app.ads.AdReadyChecker
import app.ads.ThresholdListener
import app.ads.SspClassNames

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref.BooleanRef as k0
import kotlin.math.min
import kotlin.math.pow

import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.ads.CrackleFullScreenActivity
import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

@Keep
object AdMediationManager {
    @Keep
    var configJson: String = ""

    /**
     * setMediationData writes under whatever key the caller passes, while getMediationData only
     * looks up "<sspName>_ra", so an entry meant to be read back must be stored under that form.
     */
    internal val mediationDataMap = ConcurrentHashMap<String, PlacementInfo>()

    /**
     * Returns the opposite of keepBannerInGma; if reading the config throws, the error is logged
     * and false is returned, so the banner is kept.
     */
    @Keep
    fun isDestroyBannerInGma(): Boolean =
        try {
            !AdCacheRegistry.config.keepBannerInGma
        } catch (t: Throwable) {
            ErrorLogger.logException(
                message = t.stackTraceToString(),
                type = "DESTROY_BANNER_IN_GMA_MEDIATION_EXCEPTION"
            )
            false
        }

    @Keep
    fun isMediationEnabled(): Boolean {
        return AdCacheRegistry.config.mediationEnabled
    }

    @Keep
    fun getMediationData(sspName: String): PlacementInfo? {
        // Any exception yields null, the same as a missing entry, so callers cannot tell the two
        // apart.
        return try {
            // An SSP missing from the request-agent SSPs gets null even if an entry is stored for it.
            if (sspName !in AdCacheRegistry.config.requestAgentSsps) {
                return null
            }
            // Mediation data of an SSP is stored under its name with the "_ra" suffix
            mediationDataMap["${sspName}_ra"]
        } catch (_: Throwable) {
            null
        }
    }

    @Keep
    fun setMediationData(key: String, mediationData: PlacementInfo) {
        try {
            mediationDataMap[key] = mediationData
        } catch (t: Throwable) {
            ErrorLogger.logException(
                message = t.stackTraceToString(),
                type = "AGENT_SET_EXCEPTION"
            )
        }
    }

    @Keep
    fun initGam(context: Context, key: String) {
        try {
            // Returns without any action when the key carries no GAM parameter value.
            val value = key.getGamParameterValue() ?: return
            val split = value.splitAdKey()
            // Both halves of the split must be non-empty; otherwise nothing is decrypted and the
            // flags stay unchanged.
            if (split.first.isNotEmpty() && split.second.isNotEmpty()) {
                // The second half is passed as decrypt's first argument and the first half as its
                // second.
                val decryptedInfoString = AdCacheRegistry.decrypt(split.second, split.first)
                // A decrypted "{}" stops here, before decoding, so the current flags are kept.
                if (decryptedInfoString == "{}") {
                    return
                }
                val decryptedInfo = ConfigRepository.json.decodeFromString(
                    GamParametersSerializer,
                    decryptedInfoString
                )
                // Replaces the whole shared flags object rather than merging into it, and the
                // checks below read from the new object.
                AdCacheRegistry.flags = decryptedInfo
                if (AdCacheRegistry.flags.forceRefresh == true) {
                    ErrorLogger.refresh(context)
                }
                // When destroyGma is true, the activity check below is skipped and the fetch is
                // always set up.
                val destroyGma = AdCacheRegistry.flags.destroyGma == true
                if (!destroyGma) {
                    // Only continue when some ad activity has already been recorded
                    val isAnyAdReq = AdEventTracker.store.adConfig.entries
                        .any { req -> req.requestCount != 0 || req.impressionCount != 0 }
                    if (!isAnyAdReq) {
                        return
                    }
                }
                // The NetworkMonitor is created and not kept in any field; its FetchConfigAction
                // carries destroyGma and a fixed false.
                NetworkMonitor(
                    context,
                    FetchConfigAction(
                        context,
                        destroyGma,
                        false
                    )
                )
            }
        } catch (t: Throwable) {
            ErrorLogger.logException(
                message = t.stackTraceToString(),
                type = "INTERACTION_GAM_EXCEPTION"
            )
        }
    }

    @Keep
    fun getRetryDelay(retryCount: Int): Long {
        // The exponent is capped at 6, so the delay doubles from 1000 ms at retry 0 to 64000 ms at
        // retry 6 and stays there; retry 3 gives 8000 ms. A negative count gives 2^-1 = 0.5, which
        // truncates to 0 ms.
        val exponent = min(6, retryCount)
        val delayMillis = (2.0.pow(exponent)).toLong() * 1000L
        return delayMillis
    }

    @Keep
    fun addAdToQueue(
        context: Context,
        adType: String,
        adInfo: AdFormat,
        uiData: Any,
        adExpiryDuration: Int,
        sspName: String,
        ad: CrackleAd,
        impressionKey: String
    ) {
        try {
            // Converts minutes to an epoch deadline, so 30 gives now + 1,800,000 ms. The product
            // is computed in Int before it is added to the Long.
            val expireTime = System.currentTimeMillis() + (adExpiryDuration * 60 * 1000)
            // Only ad type "13" with a list uiData holding at least two items gets a winPur entry,
            // namely the one whose key equals uiData[1]; every other case stores null.
            val winPurMap = if (adType == "13" && uiData is List<*> && uiData.size >= 2) {
                AdCacheRegistry.requestConfig.winPur.entries.find { it.key == uiData[1] }
            } else {
                null
            }
            val ad = CachedAd(
                adType = adType,
                adUnit = AdCacheRegistry.findAdUnitInfo(adInfo,sspName),
                uiData = uiData,
                expirationTime = expireTime,
                adLoader = ad,
                winPurMap = winPurMap,
                impressionKey = impressionKey
            )
            // Keep the queue sorted by descending eCPM
            val insertIndex = AdCacheRegistry.cachedAds
                .indexOfFirst { it.adLoader.eCpm < ad.adLoader.eCpm }
            // A result of -1 means no queued ad has a lower eCPM, so the new ad goes at the end.
            // With eCPMs [5, 3, 1], a new ad of 3 lands at index 2, after the equal one, so ties
            // keep their arrival order.
            if (insertIndex == -1) {
                AdCacheRegistry.cachedAds.add(ad)
            } else {
                AdCacheRegistry.cachedAds.add(insertIndex, ad)
            }
            // Reached only after a successful insert; if anything above throws, expiry scheduling
            // is skipped and the error is logged as GETTING_AD_EXCEPTION.
            AdCacheRegistry.scheduleExpiry(context)
        } catch (t: Throwable) {
            ErrorLogger.logException(
                message = t.stackTraceToString(),
                type = "GETTING_AD_EXCEPTION"
            )
        }
    }

    @Keep
    fun removeImpressedAd(key: String) {
        // An empty key returns at once, so it never matches and removes the ads whose
        // impressionKey is empty.
        if (key.isEmpty()) return
        try {
            // Matches are collected first and then removed, rather than removed while iterating
            // pendingAds. Every ad sharing the key is removed, not just the first.
            val impressed = AdCacheRegistry.pendingAds.filter { it.impressionKey == key }
            if (impressed.isNotEmpty()) {
                AdCacheRegistry.pendingAds.removeAll(impressed)
            }
        } catch (t: Throwable) {
            ErrorLogger.logException(
                message = t.stackTraceToString(),
                type = "IMPRESSION_AD_EXCEPTION"
            )
        }
    }

    @Keep
    fun setCountryCode(context: Context, countryCode: String) {
        if (countryCode.isEmpty()) return
        val current = AdCacheRegistry.countryCode.get()
        val candidate = countryCode
        // The comparison ignores case, so with "us" stored, "US" counts as no change. A new code
        // is accepted only if its lower-case form is in SspClassNames.countryCodes, and it is
        // stored with the caller's casing. ErrorLogger.refresh runs only when the value actually
        // changes.
        if (
            current.lowercase() != candidate.lowercase() &&
            candidate.lowercase() in SspClassNames.countryCodes
        ) {
            AdCacheRegistry.countryCode.set(candidate)
            ErrorLogger.refresh(context)
        }
    }

    @Keep
    fun addGamNativeAd(adLoader: CrackleAdLoader, nativeAd: CrackleNativeAd) {
        try {
            // Each native ad is stored paired with its loader in CrackleGamNativeAdView's shared
            // cacheNativeAd collection.
            CrackleGamNativeAdView.cacheNativeAd.add(adLoader to nativeAd)
        } catch (t: Throwable) {
            ErrorLogger.logException(
                message = t.stackTraceToString(),
                type = "GAM_NATIVE_AD_FROM_SSP_EXCEPTION"
            )
        }
    }

    @Keep
    fun logSspException(message: String, adType: String) {
        // Unlike most entry points, this one has no try/catch; the message is passed to
        // ErrorLogger as given.
        ErrorLogger.logException(
            message = message,
            type = "SSP_EXCEPTION",
            adType = adType
        )
    }

    @Keep
    fun showFullScreenAd(
        activity: Activity,
        adViewReference: ViewGroup,
        crackleAdListener: CrackleAdListener,
        adDurationSec: Int,
        adToClose: Any,
        sspName: String,
        userRewardListener: CrackleUserRewardListener?
    ) {
        // These static fields are the only channel to the activity, so all of them are set before
        // startActivity; a later call overwrites what an earlier one set.
        CrackleFullScreenActivity.adViewReference = WeakReference(adViewReference)
        CrackleFullScreenActivity.crackleAdListener = crackleAdListener
        CrackleFullScreenActivity.crackleUserRewardListener = userRewardListener
        // The view and the ad are held through WeakReference, so these static fields do not stop
        // them from being garbage collected.
        CrackleFullScreenActivity.adToDestroy = WeakReference(adToClose)
        CrackleFullScreenActivity.adDurationInSec = adDurationSec
        CrackleFullScreenActivity.sspName = sspName
        activity.startActivity(Intent(activity, CrackleFullScreenActivity::class.java))
    }

    @Keep
    fun renderWhenReady(
        sspName: String,
        adVisibilityDuration: Int,
        isAdReadyToRender: () -> Boolean,
        onFullScreen: (Int) -> Unit,
        thresholdFun: () -> Unit,
        loadedFun: () -> Unit,
        visibilityFun: () -> Unit
    ) {
        try {
            // startMs and the timesUp flag are created once per call and shared by
            // ThresholdListener and AdReadyChecker, so both see the same start time and the same
            // flag.
            val startMs = System.currentTimeMillis()
            val timesUp = k0()
            // Asks for polling every 2 seconds, starting with no delay, for up to 10 polls, with
            // isAdReadyToRender as the condition.
            MainThreadRunner.runRepeatingTaskUntil(
                initialDelay = 0,
                pollInterval = 2,
                unit = TimeUnit.SECONDS,
                numPolls = 10,
                condition = BooleanSupplierAdapter(isAdReadyToRender),
                thresholdAction = ThresholdListener(
                    isAdReadyToRender,
                    timesUp,
                    thresholdFun
                ),
                action = AdReadyChecker(
                    isAdReadyToRender,
                    startMs,
                    adVisibilityDuration,
                    timesUp,
                    sspName,
                    onFullScreen,
                    loadedFun,
                    visibilityFun
                )
            )
        } catch (t: Throwable) {
            ErrorLogger.logException(
                message = t.stackTraceToString(),
                type = "AD_READY_TO_RENDER_EXCEPTION"
            )
            // On failure, thresholdFun still runs, so the caller gets the callback it supplied for
            // the threshold case.
            thresholdFun()
        }
    }

    // The names other callers give the members above.

    /** The config JSON that the mediation adapters set (setConfigJson). */
    val configKey: String
        get() = configJson

    /** The same value as sent with the SSP requests ("cs": the hosting adapter's segment, e.g. "3" from GAM). */
    val clientSegment: String
        get() = configJson

    /** The id of the mediation adapter that hosts the SDK, sent with the ad-unit statistics. */
    @Keep
    var adapterId: String = ""

    /**
     * mediationId has no setter of its own; it always reflects the current adapterId.
     */
    val mediationId: String
        get() = adapterId

    /**
     * Exposes the same map instance, not a copy, so writes through placements are seen by
     * getMediationData.
     */
    internal val placements
        get() = mediationDataMap

    @Keep
    fun setMediationInfo(key: String, mediationData: PlacementInfo) = setMediationData(key, mediationData)

    @Keep
    fun getPlacementInfo(sspName: String) = getMediationData(sspName)

    /**
     * Runs the full initGam flow, including replacing the flags.
     */
    @Keep
    fun logResponseInfo(context: Context, key: String) = initGam(context, key)

    /**
     * sendDebugLog takes adType first, but passes message first to match logSspException's order.
     */
    @Keep
    fun sendDebugLog(adType: String, message: String) = logSspException(message, adType)

    /**
     * Returns the same capped exponential delay as getRetryDelay, for example 4000 ms for retry 2.
     */
    fun retryIntervalMs(retryCount: Int) = getRetryDelay(retryCount)
}
