/*
 * Routes SDK analytics into Firebase Analytics. getFirebaseId returns a locally stored
 * app-instance id or starts an asynchronous fetch. trackEvent logs any event and, when the SDK
 * manager's flag is on, mirrors the revenue event as Firebase's standard ad_impression through
 * logFirebaseAdImp. logTCFConsent turns an IAB TCF consent string into Firebase consent settings.
 * Most methods catch and log their exceptions, but setUserProperty lets them reach the caller.
 */
package com.prilaren.firebase.plugin

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.adsdk.android.ads.OxAdSdkManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.iabtcf.decoder.DecoderOption
import com.iabtcf.decoder.TCString

import firebaseid.FirebaseIdCallback

object OxFirebasePlugin {

    // Ad Revenue
    private const val PARAM_KEY_AD_PLATFORM = "ad_platform"
    private const val PARAM_KEY_AD_UNIT_IDENTIFIER = "adUnitIdentifier"
    private const val PARAM_KEY_NETWORK_NAME = "networkName"
    private const val PARAM_KEY_ADFORMAT = "adformat"
    private const val PARAM_KEY_ARO_REVENUE = "revenue"
    /**
     * The event name that triggers mirroring into ad_impression in trackEvent.
     */
    private const val EVENT_AD_IMPRESSION_REVENUE = "Ad_Impression_Revenue"


    fun getFirebaseId(context: Context?): String {
        val localFirebaseId = OxFirebasePreferenceManager.getInstance(context).firebaseId
        // When no id is stored, this call starts an asynchronous fetch handled by
        // FirebaseIdCallback and returns an empty string right away.
        if (!TextUtils.isEmpty(localFirebaseId)) {
            return localFirebaseId!!
        }

        try {
            // A null context throws here, the exception is caught, and the method still returns an
            // empty string.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            firebaseAnalytics.appInstanceId.addOnSuccessListener(FirebaseIdCallback(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * 打点 Firebase 广告收入
     */
    fun logFirebaseAdImp(context: Context?, params: Bundle?) {
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            val bundle = Bundle()
            bundle.apply {
                putString(FirebaseAnalytics.Param.AD_PLATFORM, params?.getString(PARAM_KEY_AD_PLATFORM))
                putString(FirebaseAnalytics.Param.AD_SOURCE, params?.getString(PARAM_KEY_NETWORK_NAME))
                putString(FirebaseAnalytics.Param.AD_FORMAT, params?.getString(PARAM_KEY_ADFORMAT))
                putString(FirebaseAnalytics.Param.AD_UNIT_NAME, params?.getString(PARAM_KEY_AD_UNIT_IDENTIFIER))
                // A missing revenue key, or null params, gives 0.0. The currency is always
                // reported as USD.
                putDouble(FirebaseAnalytics.Param.VALUE, params?.getDouble(PARAM_KEY_ARO_REVENUE) ?: 0.0)
                putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            }
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle)
        } catch (e: Throwable) {
            // Throwable is caught, so a null context only produces a debug log.
            Log.d("onTrackEvent error: ", e.message ?: e.toString())
        }
    }

    /**
     * 打点 Firebase consent 信息
     */
    fun logTCFConsent(context: Context?, consent: String?) {
        try {
            Log.d("OxAdSdk", "logTCFConsent start")

            // Decoding failures are caught below, and in that case no consent is set.
            val tcString = TCString.decode(consent, DecoderOption.LAZY)
            // 检查格式版本
            val tcfPolicyVersion = tcString.tcfPolicyVersion
            val map = HashMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>()
            // Policies before version 4 set three consent types and leave AD_USER_DATA untouched.
            // Purpose 1 grants both storage types, and personalization needs purposes 3 and 4. For
            // example, purposes {1,3} grant both storage types and deny personalization.
            if (tcfPolicyVersion < 4) {
                // Get the `TCFPurpose` bit field.
                val pubPurpose = tcString.pubPurposesConsent

                map[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE] =
                    if (pubPurpose.contains(1)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                map[FirebaseAnalytics.ConsentType.AD_STORAGE] =
                    if (pubPurpose.contains(1)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                map[FirebaseAnalytics.ConsentType.AD_PERSONALIZATION] =
                    if (pubPurpose.contains(3) and pubPurpose.contains(4)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED

            } else {
                // Get the `TCFPurpose` bit field.
                val pubPurpose = tcString.pubPurposesConsent

                map[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE] =
                    if (pubPurpose.contains(1)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                map[FirebaseAnalytics.ConsentType.AD_STORAGE] =
                    if (pubPurpose.contains(1)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                // Ad user data needs purposes 1 and 7. For example, {1,3,4} grants storage and
                // personalization but denies ad user data.
                map[FirebaseAnalytics.ConsentType.AD_USER_DATA] =
                    if (pubPurpose.contains(1) and pubPurpose.contains(7)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                map[FirebaseAnalytics.ConsentType.AD_PERSONALIZATION] =
                    if (pubPurpose.contains(3) and pubPurpose.contains(4)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
            }

            val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            // The map goes to Firebase only after every entry is filled, so a decode error leaves
            // earlier consent unchanged.
            firebaseAnalytics.setConsent(map)

            Log.d("OxAdSdk", "logTCFConsent end")
        } catch (e: Exception) {
            Log.d("OxAdSdk", "logTCFConsent error: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * 设置 Firebase 用户属性
     */
    fun setUserProperty(context: Context?, name: String?, value: String?) {
        // There is no try here, so a null context or name throws to the caller.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        firebaseAnalytics.setUserProperty(name!!, value)
    }

    /**
     * 上传 Firebase 事件
     */
    fun trackEvent(context: Context?, eventName: String?, params: Bundle?) {
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            firebaseAnalytics.logEvent(eventName!!, params)
            // The event is always logged under its own name first. The flag and name check then
            // also send the same params as ad_impression.
            if (OxAdSdkManager.getInstance().isLogFirebaseAdImpressionEvent &&
                (eventName == EVENT_AD_IMPRESSION_REVENUE)) {
                logFirebaseAdImp(context, params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
