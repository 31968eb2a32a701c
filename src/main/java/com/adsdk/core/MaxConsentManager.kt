/*
 * Runs the AppLovin-based consent flow and reports its steps as analytics events. initialize2 must
 * be called first: it sets appContext, logs the init event and starts the AppLovin adapter, which
 * then reports shouldShowConsentDialog to the listener. isConsentDialogRequired bases its answer
 * on the mediation type, and showConsentDialog is gated on it. A forced call shows the standard
 * dialog. A non-forced call shows a custom dialog only when one is needed. Either dismissal calls
 * the caller's callback and then logs a dismiss event.
 */
package com.adsdk.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.adsdk.android.ads.config.OxRemoteConfigHelper
import com.adsdk.android.ads.events.OxFirebaseEventTracker
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration

class MaxConsentManager {
    /**
     * Base keys shared by every event. The show event copies this bundle, so its force_to_show and
     * will_show do not go out with later dismiss and init events.
     */
    private val analyticsParams: Bundle
    /**
     * Set only by initialize2; while it is null no consent dialog is treated as required.
     */
    var appContext: Context? = null
    private var resultListener: ConsentCheckResultListener? = null

    init {
        analyticsParams = Bundle()
        analyticsParams.putString("platform", "max")
    }

    /**
     * Logs the init event before the adapter starts, so the event goes out even if initialization
     * never completes.
     */
    fun initialize2(activity: Activity, resultListener: ConsentCheckResultListener?) {
        appContext = activity.applicationContext
        trackInit(activity)
        this.resultListener = resultListener
        ApplovinSdkAdapter.getInstance()
            .initialize(activity) {
                // The listener given here is passed straight through, so the stored resultListener
                // is not what gets notified.
                notifyConsentResult(resultListener)
            }
    }

    fun trackDialogDismissed(activity: Context?) {
        OxFirebaseEventTracker.getInstance().trackEvent("adsdk_consent_dialog_dismissed", analyticsParams)
    }

    fun trackDialogShown(context: Context?, force: Boolean, shown: Boolean) {
        val params = Bundle(analyticsParams)
        params.putBoolean("force_to_show", force)
        params.putBoolean("will_show", shown)
        OxFirebaseEventTracker.getInstance().trackEvent("adsdk_consent_show_dialog", params)
    }

    fun isConsentDialogRequired(): Boolean {
        if (appContext == null) {
            return false
        }
        // Mediation type 0 uses AppLovin's own consent state; any other type uses the remote geo
        // flag.
        if (MediationPrefs.getMediationType(appContext!!) == 0) {
            // Only warns; an uninitialized SDK may have no configuration yet, which makes the
            // check below false.
            if (!AppLovinSdk.getInstance(appContext).isInitialized()) {
                AdLog.logWarningWithTag("MaxConsentManager", "Checking gdpr subject before consent initialized")
            }
            val sdkConfiguration: AppLovinSdkConfiguration? = AppLovinSdk.getInstance(appContext).getConfiguration()
            // A null configuration compares unequal to APPLIES, so it yields false.
            return sdkConfiguration?.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES
        }
        // Only a geo consent value of exactly 1 counts as required.
        return OxRemoteConfigHelper.getGeoConsent() == 1
    }

    fun showConsentDialog(activity: Activity, force: Boolean, dialogDismissCallback: ConsentDialogDismissCallback?): Boolean {
        val shown: Boolean
        // Holds whether a dialog is required, not whether one has been shown.
        val hasShown: Boolean = isConsentDialogRequired()
        AdLog.logDebug("OxAdSdk isShowDialog = " + ConsentManager2.getInstance(activity).isDialogShowing())
        // If a dialog is already on screen, this returns false with no show event, so dialogs
        // never stack.
        if (hasShown && !ConsentManager2.getInstance(activity).isDialogShowing()) {
            AdLog.logDebug("OxAdSdk isShowDialog == ")
            ConsentManager2.getInstance(activity).setConsentEnabled(force)
            AdLog.logDebug("OxAdSdk isShowDialog == ")
            ConsentManager2.getInstance(activity).setConsentEnabled(force)
            // The forced path always reports true.
            if (force) {
                ConsentManager2.getInstance(activity)
                    .showConsentDialog(activity, ConsentManager2.DismissListener(
                        fun() {
                            onShowDialogDismissed(dialogDismissCallback, activity)
                        }
                    ))
                shown = true
            } else {
                // With force off, a dialog appears only when needsCustomConsent is true; otherwise
                // nothing is shown.
                shown = ConsentManager2.getInstance(activity).needsCustomConsent()
                if (shown) {
                    ConsentManager2.getInstance(activity).showCustomConsentDialog(activity, ConsentManager2.DismissListener(
                        fun() {
                            onLoadDialogDismissed(dialogDismissCallback, activity)
                        }
                    ))
                }
            }
            // Logged even when the non-forced path shows nothing, with will_show false.
            trackDialogShown(activity, force, shown)
            return shown
        }
        return false
    }

    /**
     * The caller's callback runs before the dismiss event is logged.
     */
    private fun onShowDialogDismissed(dialogDismissCallback: ConsentDialogDismissCallback?, activity: Activity) {
        if (dialogDismissCallback != null) {
            dialogDismissCallback.onDismiss()
        }
        trackDialogDismissed(activity)
    }

    private fun onLoadDialogDismissed(dialogDismissCallback: ConsentDialogDismissCallback?, activity: Activity) {
        if (dialogDismissCallback != null) {
            dialogDismissCallback.onDismiss()
        }
        trackDialogDismissed(activity)
    }

    fun trackInit(context: Context?) {
        OxFirebaseEventTracker.getInstance().trackEvent("adsdk_consent_init", analyticsParams)
    }

    companion object {
        /**
         * A null listener makes this a no-op; otherwise it passes on the adapter's current
         * shouldShowConsentDialog value.
         */
        fun notifyConsentResult(resultListener: ConsentCheckResultListener?) {
            if (resultListener != null) {
                resultListener.onConsentCheckResult(ApplovinSdkAdapter.getInstance().shouldShowConsentDialog())
            }
        }
    }
}
