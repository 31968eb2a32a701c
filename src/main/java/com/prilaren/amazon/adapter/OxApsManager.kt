/*
 * Connects the Amazon APS SDK to bid requests routed through the MAX network, configured entirely
 * from AndroidManifest metadata. initApsSdk registers the app id first. The shouldLoadAps* checks
 * stay false until that succeeds, and they are also what store each slot id in the module-level
 * vars. The loadAps* methods then confirm SDK initialization, build a DTBAdSize from the stored
 * slot id and hand the result to a listener that wraps the caller's ApsAdCallback. So the order
 * for each format is init, then its check, then its load.
 */
package com.prilaren.amazon.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import apsads.ApsBannerAdListener
import apsads.ApsInitCallback
import apsads.ApsBannerAdListener as ApsInterstitialAdListener
import apsads.ApsBannerAdListener as ApsMrecAdListener
import apsads.ApsBannerAdListener as ApsRewardedAdListener

import com.adsdk.android.ads.util.ApsAdCallback
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdkUtils

object OxApsManager {
    /**
     * Metadata key for the APS app id. If it is absent or empty, initApsSdk registers nothing and
     * every shouldLoad check stays false.
     */
    private const val APS_APP_ID = "aps.appid"

    // Interstitial style, configured as "aps.interstitial.style" in AndroidManifest.xml
    // 1: Static only
    // 2: Video only
    private const val APS_INTERSTITIAL_STYLE = "aps.interstitial.style"
    /**
     * Compared against the metadata style in loadApsInterstitialAd. Any other value logs a warning
     * and sends no request.
     */
    private const val APS_STATIC_INTERSTITIAL = 1
    private const val APS_VIDEO_INTERSTITIAL = 2
    private const val APS_BANNER_SLOT_ID = "aps.banner.slotid"
    private const val APS_MREC_SLOT_ID = "aps.mrec.slotid"
    private const val APS_REWARDED_SLOT_ID = "aps.rewarded.slotid"
    private const val APS_INTERSTITIAL_SLOT_ID = "aps.interstitial.slotid"
    /**
     * Set to true only inside initApsSdk, once a non-empty app id is found. Nothing here resets
     * it.
     */
    private var sAppIdSet = false
    /**
     * Written by shouldLoadApsBanner and read by loadApsBannerAd. If the check never ran, the
     * request carries a null slot id.
     */
    private var sApsBannerSlotId: String? = null
    private var sApsMrecSlotId: String? = null
    private var sApsRewardedSlotId: String? = null
    private var sApsInterstitialSlotId: String? = null

    /**
     * Check whether Aps is initialized, checking once more after 100ms if not
     */
    private fun checkApsInit(initCallback: ApsInitCallback) {
        // Only one retry is made. If the SDK is still not initialized after 100 ms, the callback
        // gets false, and in that case it runs on the main thread.
        if (AdRegistration.isInitialized()) {
            initCallback.onResult(true)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                initCallback.onResult(
                    AdRegistration.isInitialized()
                )
            }, 100)
        }
    }

    /**
     * Check if interstitial style found, throw error if not found
     */
    private fun checkInterstitialStyle(context: Context): Int {
        val res = getApsInterstitialStyle(context)
        // -1 is the sentinel that getApsInterstitialStyle returns when the metadata key is
        // missing.
        if (res == -1) {
            throw IllegalArgumentException("aps.interstitial.style must be declared in AndroidManifest.xml")
        }
        return res
    }

    private fun getApsAppId(context: Context): String {
        // A missing key yields an empty string, which initApsSdk treats as not configured.
        return ApsUtils.loadDefaultsFromMetadata(context, APS_APP_ID)?.toString() ?: ""
    }

    private fun getApsInterstitialStyle(context: Context): Int {
        val res = ApsUtils.loadDefaultsFromMetadata(
            context, APS_INTERSTITIAL_STYLE
        ) ?: return -1
        // The metadata value must be an integer, because the cast throws for any other type.
        return res as Int
    }

    private fun getApsSlotId(context: Context, key: String): String? {
        val res = ApsUtils.loadDefaultsFromMetadata(context, key) ?: return null
        return res.toString()
    }

    /**
     * Enable aps debug mode
     */
    fun enableApsDebug(isDebug: Boolean) {
        AdRegistration.enableLogging(isDebug)
        AdRegistration.enableTesting(isDebug)
    }

    /**
     * Initialize Amazon Aps SDK.
     */
    fun initApsSdk(activity: Activity) {
        // The body runs on the UI thread. If this is called from another thread, sAppIdSet may
        // still be false for shouldLoad checks made right after it.
        activity.runOnUiThread {
            val appId = getApsAppId(activity)
            if (TextUtils.isEmpty(appId)) {
                return@runOnUiThread
            }
            sAppIdSet = true
            AdRegistration.getInstance(appId, activity)
            // MRAID versions and the CUSTOM policy are applied after registration with the app id.
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        }
    }

    /**
     * Load banner
     */
    fun loadApsBannerAd(context: Context?, callback: ApsAdCallback?) {
        checkApsInit { isInit: Boolean ->
            if (!isInit) {
                // The failure is reported without an error object, so callers must handle null.
                callback?.onFailure(null)
                return@checkApsInit
            }

            // Tablets request the MAX leaderboard size and phones the standard banner size, both
            // taken from MaxAdFormat.
            val adFormat =
                if (AppLovinSdkUtils.isTablet(context)) MaxAdFormat.LEADER else MaxAdFormat.BANNER
            val maxSize = adFormat.size
            val dtbAdSize = DTBAdSize(maxSize.width, maxSize.height, sApsBannerSlotId)
            val adLoader = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
            adLoader.setSizes(dtbAdSize)
            adLoader.loadAd(ApsBannerAdListener(callback))
        }
    }

    /**
     * Load interstitial ad
     */
    fun loadApsInterstitialAd(context: Context, callback: ApsAdCallback?) {
        checkApsInit { isInit: Boolean ->
            if (!isInit) {
                callback?.onFailure(null)
                return@checkApsInit
            }
            // This throws IllegalArgumentException inside the init callback when the style
            // metadata is missing. The caller's callback is then never told.
            val interstitialStyle = checkInterstitialStyle(context)
            val dtbAdSize = when (interstitialStyle) {
                APS_STATIC_INTERSTITIAL -> DTBAdSize.DTBInterstitialAdSize(
                    sApsInterstitialSlotId
                )  //Static
                // Video interstitials use a fixed 320x480 size with the interstitial slot id.
                APS_VIDEO_INTERSTITIAL -> DTBAdSize.DTBVideo(
                    320,
                    480,
                    sApsInterstitialSlotId
                )  //Video
                else -> {
                    // For an unrecognized style only a warning is logged, and neither onFailure
                    // nor any listener is called.
                    Log.w("PrilaRenLog", "Aps interstitial type not found")
                    return@checkApsInit
                }
            }
            val adLoader = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
            adLoader.setSizes(dtbAdSize)
            adLoader.loadAd(ApsInterstitialAdListener(callback))
        }
    }

    fun loadApsMrecAd(context: Context?, callback: ApsAdCallback?) {
        checkApsInit { isInit: Boolean ->
            if (!isInit) {
                callback?.onFailure(null)
                return@checkApsInit
            }

            // MREC follows the banner flow but always uses the MREC size, whatever the device.
            val adFormat = MaxAdFormat.MREC
            val maxSize = adFormat.size
            val dtbAdSize = DTBAdSize(maxSize.width, maxSize.height, sApsMrecSlotId)
            val adLoader = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
            adLoader.setSizes(dtbAdSize)
            adLoader.loadAd(ApsMrecAdListener(callback))
        }
    }

    /**
     * Load reward
     */
    fun loadApsRewardAd(context: Context?, callback: ApsAdCallback?) {
        checkApsInit { isInit: Boolean ->
            if (!isInit) {
                callback?.onFailure(null)
                return@checkApsInit
            }
            val adLoader = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
            // Rewarded ads are requested as 320x480 video with the rewarded slot id.
            adLoader.setSizes(DTBAdSize.DTBVideo(320, 480, sApsRewardedSlotId))
            adLoader.loadAd(ApsRewardedAdListener(callback))
        }
    }

    /**
     * Check if applovin should activate aps banner
     *
     * @return True or False
     */
    fun shouldLoadApsBanner(context: Context): Boolean {
        // Returns false until initApsSdk has found an app id. Otherwise it rereads the slot id
        // from metadata on every call and stores it for loadApsBannerAd.
        if (!sAppIdSet) {
            return false
        }
        sApsBannerSlotId = getApsSlotId(context, APS_BANNER_SLOT_ID)
        return !TextUtils.isEmpty(sApsBannerSlotId)
    }

    /**
     * Check if applovin should activate aps interstitial
     *
     * @return True or False
     */
    fun shouldLoadApsInterstitial(context: Context): Boolean {
        if (!sAppIdSet) {
            return false
        }
        // The stored slot id is what loadApsInterstitialAd sends in both its static and video
        // sizes.
        sApsInterstitialSlotId = getApsSlotId(context, APS_INTERSTITIAL_SLOT_ID)
        return !TextUtils.isEmpty(sApsInterstitialSlotId)
    }

    /**
     * Check if applovin should activate aps mrec
     *
     * @return True or False
     */
    fun shouldLoadApsMrec(context: Context): Boolean {
        if (!sAppIdSet) {
            return false
        }
        // The stored slot id is what loadApsMrecAd sends, and an empty value makes this check
        // false.
        sApsMrecSlotId = getApsSlotId(context, APS_MREC_SLOT_ID)
        return !TextUtils.isEmpty(sApsMrecSlotId)
    }

    /**
     * Check if applovin should activate aps reward
     *
     * @return True or False
     */
    fun shouldLoadApsRewarded(context: Context): Boolean {
        if (!sAppIdSet) {
            return false
        }
        // The stored slot id is what loadApsRewardAd sends in its video size.
        sApsRewardedSlotId = getApsSlotId(context, APS_REWARDED_SLOT_ID)
        return !TextUtils.isEmpty(sApsRewardedSlotId)
    }
}
