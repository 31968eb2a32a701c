package com.fyber.fairbid.user;

import android.content.Context;
import android.util.Log;

/* Stand-in for Fyber FairBid (not served by any registry here): only the members the project calls; it keeps and logs what it is given. */
public final class UserInfo {
    private static volatile String usPrivacyString;
    private static volatile Boolean gdprConsent;
    private static volatile Gender gender;

    private UserInfo() {
    }

    public static void setIabUsPrivacyString(String privacyString, Context context) {
        usPrivacyString = privacyString;
        Log.i("FairBid", "usPrivacy=" + privacyString);
    }

    public static void setGdprConsent(boolean consent, Context context) {
        gdprConsent = consent;
        Log.i("FairBid", "gdprConsent=" + consent);
    }

    public static void setGender(Gender value) {
        gender = value;
        Log.i("FairBid", "gender=" + value);
    }
}
