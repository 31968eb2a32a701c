package com.adsdk.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.adsdk.core.AdLog.logDebugWithTag
import com.adsdk.core.AdLog.logErrorWithTag
import com.adsdk.android.ads.events.OxFirebaseEventTracker
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class GoogleConsentManager {
    private var consentInformation: ConsentInformation? = null

    private var formShowing = false

    /**
     * Base keys shared by every event. Each event copies this Bundle, so keys put for one event
     * (subject_to_gdpr, error_msg, force_to_show, will_show, sdk_ump_consent_status) do not reach
     * later events from this instance.
     */
    private val eventParams = Bundle().apply {
        putString("platform", "google")
    }

    @SuppressLint("VisibleForTests")
    fun requestConsentInfo(activity: Activity, callback: ConsentCheckResultListener?) {
        //Track consent init
        trackConsentInit(activity)
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()


        // Kept so showConsentDialog can read form availability and status. Until this runs, it is
        // null and a non-forced show returns false.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation?.requestConsentInfoUpdate(activity,
            params,
            {
                //UMP SDK 获取GDPR地区设置结果，当前目标设置是通知SDK是否需要GDPR
                val gdprStatus = consentInformation?.isConsentFormAvailable ?: false
                // The value reported is whether a consent form is available, not a region lookup.
                // The error branch below reports false, so the listener gets one result from
                // either path.
                callback?.onConsentCheckResult(gdprStatus)
                logDebugWithTag(
                    "GoogleConsentManager",
                    "Consent check result, isSubjectToGDPR:$gdprStatus"
                )
                trackConsentInitFinish(activity, gdprStatus)
            },
            { formError ->
                callback?.onConsentCheckResult(false)
                logErrorWithTag("GoogleConsentManager", "Request consent error:${formError.message}")
                // A null message leaves error_msg out of the event.
                trackConsentError(activity, formError.message)
            })
    }

    fun initialize(context: Context) {
        // Nothing to initialize.
    }

    private fun trackConsentInit(context: Context) {
        OxFirebaseEventTracker.getInstance().trackEvent(
            "adsdk_consent_init",
            eventParams
        )
    }

    private fun trackConsentInitFinish(context: Context, isSubjectToGDPR: Boolean) {
        val eventParams = Bundle(this.eventParams)
        eventParams.putBoolean("subject_to_gdpr", isSubjectToGDPR)
        OxFirebaseEventTracker.getInstance().trackEvent(
            "adsdk_consent_init_finish",
            eventParams
        )
    }

    private fun trackConsentError(context: Context, errorMsg: String?) {
        val eventParams = Bundle(this.eventParams)
        if (errorMsg != null) {
            eventParams.putString("error_msg", errorMsg)
        }
        OxFirebaseEventTracker.getInstance().trackEvent(
            "adsdk_consent_error",
            eventParams
        )
    }

    private fun trackConsentShowDialog(
        context: Context,
        isForce: Boolean,
        willShowDialog: Boolean
    ) {
        val eventParams = Bundle(this.eventParams)
        eventParams.putBoolean("force_to_show", isForce)
        eventParams.putBoolean("will_show", willShowDialog)
        OxFirebaseEventTracker.getInstance().trackEvent(
            "adsdk_consent_show_dialog",
            eventParams
        )
    }

    /**
     * A null status leaves sdk_ump_consent_status out of the event.
     */
    private fun trackConsentDismissed(context: Context, consentStatus: Int?) {
        val eventParams = Bundle(this.eventParams)
        if (consentStatus != null) {
            eventParams.putInt("sdk_ump_consent_status", consentStatus)
        }
        OxFirebaseEventTracker.getInstance().trackEvent(
            "adsdk_consent_dialog_dismissed",
            eventParams
        )
    }

    /**
     * Lets outside code mark a form as open or closed. While true, showConsentDialog refuses to
     * show and returns false.
     */
    fun setFormShowing(isFormShowing: Boolean) {
        formShowing = isFormShowing
    }

    /**
     * If a consent form is already showing, returns false.
     * When forced, the privacy options form is shown; otherwise the consent form is shown
     * only if it is available and consent is required.
     *
     * @param isForceShowing show consent dialog even not required by google UMP SDK.
     * @return will show the consent dialog.
     */
    @SuppressLint("VisibleForTests")
    fun showConsentDialog(
        activity: Activity,
        isForceShowing: Boolean,
        dismissCallback: ConsentDialogDismissCallback?
    ): Boolean {
        // Only one form at a time. formShowing is cleared only by the dismiss listeners below or
        // by setFormShowing.
        if (formShowing) {
            return false
        }
        val willShow = if (isForceShowing) {
            // The form is shown asynchronously on the main dispatcher, after this method has
            // already returned.
            // Set before launch, as in the non-forced branch, so a call that arrives before the
            // coroutine runs is refused by the guard above.
            formShowing = true
            MainScope().launch {
                UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
                    consentInformation?.let {
                        logDebugWithTag("GoogleConsentManager", "On consent result, status:${it.consentStatus}")
                    }
                    dismissCallback?.onDismiss()
                    formShowing = false
                    trackConsentDismissed(activity, consentInformation?.consentStatus)
                }
            }
            // The privacy options form is launched whatever this returns. The result only reflects
            // form availability, and is false if consent info was never requested.
            consentInformation?.isConsentFormAvailable ?: false
        } else {
            // Both checks must hold. A null consentInformation makes this false, so nothing is
            // launched.
            val willShow =
                consentInformation?.isConsentFormAvailable == true && consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
            if (willShow) {
                // Set before launch, so a call that arrives before the coroutine runs is refused
                // by the guard above.
                formShowing = true
                MainScope().launch {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity
                    ) { formError ->
                        consentInformation?.let {
                            logDebugWithTag("GoogleConsentManager", "On consent result, status:${it.consentStatus}")
                        }
                        dismissCallback?.onDismiss()
                        formShowing = false
                        trackConsentDismissed(activity, consentInformation?.consentStatus)
                    }
                }
            }
            willShow
        }
        // Logged on every path except the early return, with the caller's force flag and the
        // computed result.
        trackConsentShowDialog(activity, isForceShowing, willShow)
        return willShow
    }

    companion object
}
