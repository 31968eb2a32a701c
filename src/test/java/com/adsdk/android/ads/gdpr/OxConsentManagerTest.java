package com.adsdk.android.ads.gdpr;

import static com.adsdk.android.ads.OxTestSupport.app;
import static com.adsdk.android.ads.OxTestSupport.idle;
import static com.adsdk.android.ads.OxTestSupport.putMeta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxTestSupport;
import com.adsdk.core.ConsentDialog;
import com.adsdk.core.ConsentPrivacyDialog;
import com.prilaren.core.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GDPR from the app's call: who is subject, which form shows, and where the user's choice goes.
 * The stand-ins go by the device's country (Germany here, unless a test says otherwise).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class OxConsentManagerTest {
    private final List<Boolean> decisions = new ArrayList<>();
    private final List<String> dismissed = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        OxTestSupport.resetSdk();
        ShadowLog.clear();
        putMeta("max.sdk.key", "test-max-key");
        OxTestSupport.startProvider();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void startOn(int platform) {
        OxAdSdkManager.getInstance().initialize(app(), platform, null);
        idle();
        OxConsentManager.getInstance().initialize(activity, GDPRTool.MAX, "https://example.com/privacy", decisions::add);
        idle();
    }

    private boolean show(boolean force) {
        return OxConsentManager.getInstance().showConsentDialog(activity, force, () -> dismissed.add("dismissed"));
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void maxPathShowsCustomDialogsAndDeclineRevokesConsent() {
        // No AdMob app ID: UMP cannot answer, so AppLovin's GDPR geography decides.
        startOn(0);
        assertEquals(Collections.singletonList(true), decisions);
        assertTrue(OxConsentManager.getInstance().isSubjectToGDPR());

        assertTrue(show(false));
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof ConsentPrivacyDialog);
        privacy.findViewById(R.id.prilaren_consent_privacy_more).performClick();
        idle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof ConsentDialog);
        ((CheckBox) options.findViewById(R.id.prilaren_consent_cb)).setChecked(false);
        options.findViewById(R.id.prilaren_consent_save).performClick();
        idle();

        assertTrue(logged("AppLovinSdk", "setHasUserConsent false"));
        assertTrue(logged("FirebaseAnalytics", "logEvent consent_gdpr_no"));
        assertEquals(Collections.singletonList("dismissed"), dismissed);
        // The choice is stored, so the custom dialog is not needed again.
        assertFalse(show(false));
    }

    @Test
    public void acceptOnPrivacyDialogGrantsConsent() {
        startOn(0);
        show(false);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.prilaren_consent_privacy_accept).performClick();
        idle();

        assertTrue(logged("AppLovinSdk", "setHasUserConsent true"));
        assertEquals(Collections.singletonList("dismissed"), dismissed);
    }

    @Test
    public void admobPathShowsUmpFormsAndPrivacyOptions() {
        putMeta("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-0000000000000000~0000000000");
        startOn(1);
        assertEquals(Collections.singletonList(true), decisions);

        assertTrue(show(false));
        idle();
        assertTrue(logged("UMP", "loadAndShowConsentFormIfRequired"));
        assertEquals(1, dismissed.size());

        show(true);
        idle();
        assertTrue(logged("UMP", "showPrivacyOptionsForm"));
        assertEquals(2, dismissed.size());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void userOutsideGdprCountriesIsNotSubjectAndSeesNoForm() {
        putMeta("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-0000000000000000~0000000000");
        startOn(0);

        assertEquals(Collections.singletonList(false), decisions);
        assertFalse(show(false));
        assertFalse(logged("UMP", "loadAndShowConsentFormIfRequired"));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void onAdmobTheRemoteGeoFlagMakesTheUserSubject() {
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("adsdk_geo_consent", 1));
        startOn(1);

        assertEquals(Collections.singletonList(true), decisions);
    }
}
