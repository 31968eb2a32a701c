package com.google.android.ump;

/* Stand-in for the Google User Messaging Platform (not served by any registry here): only the members the project calls. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** formError is null when the form closed normally. */
        void onConsentFormDismissed(FormError formError);
    }
}
