/*
 * Shows a consent prompt that cannot be cancelled by touch or back, naming the app in its text.
 * Accept stores choice 1 in the shared consent preferences, tells ConsentManager2 the dialog is
 * gone and dismisses. "More" opens ConsentDialog and dismisses this one without saving. Each path
 * logs an analytics event.
 */
package com.adsdk.core;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatTextView;

import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.util.AppUtils;
import com.prilaren.core.R;

public class ConsentPrivacyDialog extends Dialog {
    /**
     * Stays -1 until Accept sets it to 1; the "More" path leaves it at -1.
     */
    public int consentChoice = -1;

    public ConsentPrivacyDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AdEventUtil.trackAdEvent("show_sdk_consent_privacy", null);
        setContentView(R.layout.prilaren_consent_privacy_fragment);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        
        // Falls back to the bundled default name when the app name lookup gives null or an empty
        // string.
        String defaultAppName = context.getString(R.string.prilaren_consent_privacy_app_name_default);
        String appName = AppUtils.getAppName(context);
        if (TextUtils.isEmpty(appName)) {
            appName = defaultAppName;
        }
        AppCompatTextView appName1 = findViewById(R.id.prilaren_consent_privacy_content);
        // The content string is a format pattern, and the resolved app name fills its placeholder.
        appName1.setText(String.format(context.getString(R.string.prilaren_consent_privacy_content), appName));
        findViewById(R.id.prilaren_consent_privacy_accept)
                .setOnClickListener(v -> onAcceptClicked(context, v));
        findViewById(R.id.prilaren_consent_privacy_more).setOnClickListener(v -> onMoreClicked(context, v));
    }

    private void onAcceptClicked(Context context, View view) {
        AdEventUtil.trackAdEvent("click_sdk_consent_save_accept", null);
        consentChoice = 1;
        // The choice is saved before ConsentManager2 is notified, so the manager's dismissal
        // handling can see the stored value.
        saveConsent(1);
        ConsentManager2 consentManager2 = ConsentManager2.getInstance(context);
        consentManager2.onDialogDismissed();
        dismiss();
    }
    private void onMoreClicked(Context context, View view) {
        AdEventUtil.trackAdEvent("click_sdk_consent_more", null);
        new ConsentDialog(context).show();
        dismiss();
    }
    /**
     * Any choice other than 1 is tracked as a "no" event, including the -1 unset value.
     */
    public final void saveConsent(int choice) {
        if (choice == 1) {
            AdEventUtil.trackAdEvent("consent_gdpr_yes", null);
        } else {
            AdEventUtil.trackAdEvent("consent_gdpr_no", null);
        }
        SharedPreferences prefs = ConsentManager2.getInstance(getContext()).getPrefs();
        // Nothing is stored when the manager has no preferences.
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            // With nothing stored and choice -1, the key is removed first, but the following put
            // still writes -1 under it.
            if (prefs.getInt("pref_custom_consent_string", -1) == -1 && choice == -1) {
                edit.remove("pref_custom_consent_string").apply();
            }
            edit.putInt("pref_custom_consent_string", choice).apply();
        }
    }
}
