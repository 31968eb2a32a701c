package com.prilaren.firebase.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iabtcf.encoder.TCStringEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Instant;

/**
 * A CMP's TCF consent string becomes Firebase consent mode (decoded by the real iabtcf decoder).
 */
@RunWith(RobolectricTestRunner.class)
public class OxFirebasePluginTest {

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    private static String tcString(int policyVersion, int... pubPurposes) {
        TCStringEncoder.Builder builder = TCStringEncoder.newBuilder().version(2).created(Instant.now())
                .lastUpdated(Instant.now()).cmpId(300).cmpVersion(1).consentLanguage("EN")
                .vendorListVersion(100).tcfPolicyVersion(policyVersion);
        for (int purpose : pubPurposes) {
            builder.addPubPurposesConsent(purpose);
        }
        return builder.encode();
    }

    private static String consentLogged() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("setConsent")).findFirst().orElse("");
    }

    @Test
    public void tcfPurposesBecomeConsentMode() {
        OxFirebasePlugin.INSTANCE.logTCFConsent(RuntimeEnvironment.getApplication(), tcString(4, 1, 3, 4, 7));

        String consent = consentLogged();
        assertTrue(consent, consent.contains("ANALYTICS_STORAGE=GRANTED"));
        assertTrue(consent, consent.contains("AD_STORAGE=GRANTED"));
        assertTrue(consent, consent.contains("AD_USER_DATA=GRANTED"));
        assertTrue(consent, consent.contains("AD_PERSONALIZATION=GRANTED"));
    }

    @Test
    public void olderPolicyLeavesOutAdUserDataAndMissingPurposesDeny() {
        OxFirebasePlugin.INSTANCE.logTCFConsent(RuntimeEnvironment.getApplication(), tcString(2, 1, 3));

        String consent = consentLogged();
        assertTrue(consent, consent.contains("AD_STORAGE=GRANTED"));
        assertTrue(consent, consent.contains("AD_PERSONALIZATION=DENIED"));
        assertFalse(consent, consent.contains("AD_USER_DATA"));
    }

    @Test
    public void undecodableStringSetsNoConsent() {
        OxFirebasePlugin.INSTANCE.logTCFConsent(RuntimeEnvironment.getApplication(), "not-a-tc-string");

        assertTrue(consentLogged().isEmpty());
    }
}
