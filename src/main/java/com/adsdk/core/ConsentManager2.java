/*
 * Tracks consent through a value in a private preferences file. The shared instance opens a
 * consent dialog, marks it as showing and listens for changes to pref_custom_consent_string. When
 * that value becomes 0 or 1, the choice is passed to OxAdSdkManager as revoked or granted consent;
 * after observers are notified, the preference listener is unregistered. onDialogDismissed clears
 * the showing flag and calls the stored dismiss listener.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 同意管理器
 *
 *
 */
public class ConsentManager2 implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final Context appContext;

    public final SharedPreferences prefs;

    public final Set consentObservers = new HashSet();

    public boolean consentEnabled = false;

    public boolean dialogShowing = false;

    public static volatile ConsentManager2 instance = null;

    public DismissListener dismissListener;

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static ConsentManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (ConsentManager2.class) {
                if (instance == null) {
                    instance = new ConsentManager2(context);
                }
            }
        }

        return instance;
    }

    public static String getUserToken() {
        return ConsentManager.INSTANCE.getConsentTag();
    }

    /**
     * Keeps the application context so the shared instance does not hold an activity.
     */
    public ConsentManager2(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = appContext.getSharedPreferences("prilaren_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Replaces any earlier dismiss listener, then starts listening for the consent value that the
     * dialog is expected to write.
     */
    public void showConsentDialog(Activity context, DismissListener listener) {
        dismissListener = listener;
        new ConsentDialog(context).show();
        this.dialogShowing = true;
        this.registerPrefListener();
    }

    public void setConsentEnabled(boolean enabled) {
        this.consentEnabled = enabled;
    }

    public final void grantConsent() {
        OxAdSdkManager.getInstance().setHasUserConsent(true, this.appContext);
    }

    public final void revokeConsent() {
        OxAdSdkManager.getInstance().setHasUserConsent(false, this.appContext);
    }

    public void showCustomConsentDialog(Activity context, DismissListener listener) {
        dismissListener = listener;
        new ConsentPrivacyDialog(context).show();
        this.dialogShowing = true;
        this.registerPrefListener();
    }

    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    public boolean isConsentEnabled() {
        return this.consentEnabled;
    }

    public boolean needsCustomConsent() {
        SharedPreferences prefs = this.prefs;
        // True while the stored int is still at the -1 default; a saved 0 or 1 gives false.
        return prefs != null && prefs.getInt("pref_custom_consent_string", -1) == -1;
    }

    public boolean isDialogShowing() {
        return this.dialogShowing;
    }

    /**
     * A null dismiss listener is allowed; only the showing flag is cleared then.
     */
    public void onDialogDismissed() {
        this.dialogShowing = false;
		if (null != dismissListener){
			dismissListener.onDismiss();
		}
    }

    public final void registerPrefListener() {
        if (this.prefs != null) {
            this.prefs.registerOnSharedPreferenceChangeListener(this);
        }

    }

    public final void unregisterPrefListener() {
        if (this.prefs != null) {
			this.prefs.unregisterOnSharedPreferenceChangeListener(this);
		}

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to other keys in the same file are ignored, and the listener stays registered.
        if ("pref_custom_consent_string".equals(key)) {
            int consentValue = this.prefs.getInt("pref_custom_consent_string", -1);
            // Example: value 1 grants and 0 revokes consent; -1, which is read when the key is
            // removed, or any other value changes nothing.
            switch(consentValue) {
			case 0:
				this.revokeConsent();
				break;
			case 1:
				this.grantConsent();
			}

            // 通知同意状态观察者
            synchronized (this) {
                for (Object observer : consentObservers) {
                    NullCheck.assertNull(observer);
                    if (consentValue == -1) {
                        throw null;
                    }
                    if (consentValue == 0) {
                        throw null;
                    }
                    if (consentValue == 1) {
                        throw null;
                    }
                }
            }
            // After this, later writes to the value have no effect until a dialog is shown again.
            this.unregisterPrefListener();
        }

    }

	public static interface DismissListener{
		void onDismiss();
	}

}
