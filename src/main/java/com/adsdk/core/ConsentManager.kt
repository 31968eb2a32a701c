/*
 * Runs a consent check on the main thread. It creates fresh Google and Max managers, queries both
 * at the same time, and combines their answers into isSubjectToGdpr and isSubjectUmpGdpr. When the
 * mediation platform value is nonzero, the Max side is answered from the remote geo config instead
 * of its manager. The combined flags go to the listener and into an analytics event with timings.
 * Later, the flags decide which manager's dialog showConsentDialog opens. An exception while
 * waiting resets both flags to false and reports false.
 */
package com.adsdk.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.adsdk.android.ads.OxAdSdkManager
import com.adsdk.android.ads.config.OxRemoteConfigHelper
import com.adsdk.android.ads.events.AdEventUtil
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback
import com.adsdk.android.ads.gdpr.GDPRTool
import com.adsdk.android.ads.gdpr.GdprConsentManager
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object ConsentManager {
    var consentTag: String? = null
        private set

    var isSubjectToGdpr: Boolean = false
        private set
    private var isSubjectUmpGdpr: Boolean = false

    private var googleManager: GoogleConsentManager? = null
    private var maxManager: MaxConsentManager? = null

    /**
     * Set together with initStartTime at the start of each flow, and read only by trackConsentInit
     * to measure the whole init duration.
     */
    private var lastConsentStartTime: Long = 0L
    private var initStartTime: Long = 0L
    /**
     * Written by the Google branch of fetchCombinedConsent once its answer arrives, then read by
     * trackConsentInit, so it measures from flow start to the Google result.
     */
    private var umpDuration: Long = 0L

    @JvmStatic
    fun requestConsent(activity: Activity, defaultGDPRTool: GDPRTool, tag: String?, listener: ConsentCheckResultListener?) {
        // Starts a new, unscoped scope on the main dispatcher, so the caller returns at once and
        // the result arrives only through the listener.
        CoroutineScope(Dispatchers.Main).launch {
            runConsentFlow(activity, defaultGDPRTool, tag, listener)
        }
    }

    /**
     * Order matters here. The timestamps come first so the durations cover the whole flow. The
     * managers are recreated on every call, which drops earlier instances. Only after the
     * suspending collection finishes is the Google form-showing flag cleared.
     */
    suspend fun runConsentFlow(activity: Activity, tool: GDPRTool, tag: String?, listener: ConsentCheckResultListener?) {
        initStartTime = System.currentTimeMillis()
        lastConsentStartTime = initStartTime
        GdprConsentManager.initialize(activity)
        consentTag = tag
        
        initManagers()

        collectConsentResults(activity, listener)

        googleManager?.setFormShowing(false)
    }

    /**
     * Both async blocks start before either is awaited, so the two checks run side by side and the
     * wait is about as long as the slower one. If either throws, coroutineScope cancels the other
     * and rethrows.
     */
    private suspend fun fetchCombinedConsent(activity: Activity): Pair<Boolean, Boolean> =
        coroutineScope {
            val maxDeferred = async {
                val result = awaitMaxConsent(activity)
                AdLog.logDebug("MaxConsentManager result: $result")
                result
            }
            
            val googleDeferred  = async {
                val result = awaitGoogleConsent(activity)
                umpDuration = System.currentTimeMillis() - initStartTime
                AdLog.logDebug("GoogleConsentManager result: $result")
                result
            }
            
            val maxResult = maxDeferred.await()
            val googleResult = googleDeferred.await()
            
            AdLog.logDebug("Both consent results received - Max: $maxResult, Google: $googleResult")
            Pair(maxResult, googleResult)
        }

    suspend fun collectConsentResults(activity: Activity, listener: ConsentCheckResultListener?) {
        coroutineScope {
            // A failure in either source discards both results. For example, Max true with Google
            // throwing ends with both flags false.
            try {
                val (maxResult, googleResult) = fetchCombinedConsent(activity)
                applyConsentResults(maxResult, googleResult, listener)
            } catch (e: Exception) {
                AdLog.logError("Failed to get consent results: ${e.message}")
                rejectConsent(listener)
            }
        }
    }

    private fun applyConsentResults(
        maxResult: Boolean,
        googleResult: Boolean,
        listener: ConsentCheckResultListener?
    ) {

        // Subject to GDPR if either source says so; the UMP form applies only when Google reports it
        isSubjectToGdpr = maxResult || googleResult
        // Example: Max true and Google false give isSubjectToGdpr true but isSubjectUmpGdpr false,
        // so showConsentDialog uses the Max manager.
        isSubjectUmpGdpr = isSubjectToGdpr && googleResult
        
        AdLog.logDebug("Consent results - Max: $maxResult, Google: $googleResult, SubjectToGDPR: $isSubjectToGdpr, SubjectUMPGDPR: $isSubjectUmpGdpr")
        
        // Tracking runs before the listener is told, so the event and the callback see the same
        // final flags.
        trackConsentInit(maxResult, googleResult)
        listener?.onConsentCheckResult(isSubjectToGdpr)
    }

    private fun rejectConsent(listener: ConsentCheckResultListener?) {
        isSubjectToGdpr = false
        isSubjectUmpGdpr = false
        listener?.onConsentCheckResult(false)
    }

    fun releaseContext(context: Context) {
        // Does nothing until requestConsent has created the managers.
        googleManager?.initialize(context)
    }

    fun showConsentDialog(activity: Activity, isCCPA: Boolean, dismissCallback: ConsentDialogDismissCallback?): Boolean {
        // Routes by the flag from the last completed check. Before any check, or without a
        // manager, it returns false.
        return if (isSubjectUmpGdpr) {
            googleManager?.showConsentDialog(activity, isCCPA, dismissCallback) ?: false
        } else {
            maxManager?.showConsentDialog(activity, isCCPA, dismissCallback) ?: false
        }
    }

    /**
     * Turns the Google manager's callback into a suspension. Without a manager it answers false at
     * once.
     */
    private suspend fun awaitGoogleConsent(activity: Activity): Boolean = suspendCancellableCoroutine { cont ->
        val manager = googleManager
        if (manager != null) {
            manager.requestConsentInfo(activity) { isSubject ->
                cont.resume(isSubject)
            }
        } else {
            cont.resume(false)
        }
    }


    private suspend fun awaitMaxConsent(activity: Activity): Boolean = suspendCancellableCoroutine { cont ->
        val mediation = OxAdSdkManager.getInstance().getMediationPlatform(activity)
        // With a nonzero mediation platform the Max manager is skipped entirely, and the result is
        // true only when getGeoConsent returns 1.
        if (mediation != 0) {
            val geo = OxRemoteConfigHelper.getGeoConsent()
            if (geo == 1) {
                cont.resume(true)
            } else {
                cont.resume(false)
            }
            // Returning here keeps the manager path below from resuming the same continuation a
            // second time.
            return@suspendCancellableCoroutine
        }
        val manager = maxManager
        if (manager != null) {
            manager.initialize2(activity) { consent ->
                cont.resume(consent)
            }
        } else {
            cont.resume(false)
        }
    }

    fun initManagers() {
        googleManager = GoogleConsentManager()
        maxManager = MaxConsentManager()
    }


    /**
     * Runs after both flags are set, so the event records their final values. initDuration covers
     * the flow up to this call, while initUMPDuration stops at the Google result.
     */
    fun trackConsentInit(maxResult: Boolean, googleResult: Boolean) {
        val extras = Bundle()
        val geo = OxRemoteConfigHelper.getGeoConsent()
        extras.putString("maxResult", maxResult.toString())
        extras.putString("googleResult", googleResult.toString())
        extras.putString("isSubjectToGDPR", isSubjectToGdpr.toString())
        extras.putString("isSubjectUMPGDPR", isSubjectUmpGdpr.toString())
        extras.putString("geoConsent", geo.toString())
        extras.putLong("initDuration", System.currentTimeMillis() - lastConsentStartTime)
        extras.putLong("initUMPDuration", umpDuration)
        AdEventUtil.trackAdEvent("show_sdk_consent_init", extras)
    }
}
