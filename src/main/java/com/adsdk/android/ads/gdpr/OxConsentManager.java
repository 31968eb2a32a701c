/*
 * Exposes one lazily created, shared entry point for GDPR consent that passes each call to the
 * core ConsentManager. It does no checks of its own.
 */
package com.adsdk.android.ads.gdpr;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.ConsentManager;

public class OxConsentManager {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a reference to a half-built instance.
     */
    private volatile static OxConsentManager instance;

    private OxConsentManager() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static OxConsentManager getInstance() {
        if (instance == null) {
            synchronized (OxConsentManager.class) {
                if (instance == null) {
                    instance = new OxConsentManager();
                }
            }
        }
        return instance;
    }

    /**
     * The listener may be null, and it is forwarded as is.
     */
    public void initialize(@NonNull Activity activity, @NonNull GDPRTool tool, @NonNull String str, @Nullable ConsentCheckResultListener consentCheckListener) {
        ConsentManager.requestConsent(activity, tool, str, consentCheckListener);
    }

    public boolean isSubjectToGDPR() {
        return ConsentManager.INSTANCE.isSubjectToGdpr();
    }

    public boolean showConsentDialog(@NonNull Activity activity, boolean forceShow, @Nullable ConsentDialogDismissCallback consentDialogDismissListener) {
        return ConsentManager.INSTANCE.showConsentDialog(activity, forceShow, consentDialogDismissListener);
    }
}
