package com.adsdk.android.ads;

import static com.adsdk.android.ads.OxTestSupport.app;
import static com.adsdk.android.ads.OxTestSupport.idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * README example "Starting the SDKs" (Ox SDK): does the app's part under Robolectric and prints
 * what the SDK did. Run: mvn -B test -Dtest=OxStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class OxStartExample {

    @Test
    public void run() throws Exception {
        OxTestSupport.resetSdk();
        ShadowLog.stream = System.out;
        // The app's own value, which its manifest would give.
        OxTestSupport.putMeta("max.sdk.key", "example-max-key");
        OxAdSdkManager sdk = OxAdSdkManager.getInstance();
        sdk.enableDebug(true);

        System.out.println("== Android creates the Ox provider at process start");
        OxTestSupport.startProvider();

        System.out.println("== app: initialize on AppLovin MAX (0)");
        sdk.initialize(app(), 0, () -> System.out.println("== app: MAX start complete, platform "
                + sdk.getMediationPlatform(app())));
        idle();

        System.out.println("== app: switch to AdMob (1)");
        sdk.switchMediationPlatform(app(), 1, () -> System.out.println("== app: AdMob start complete, platform "
                + sdk.getMediationPlatform(app())));
        idle();
        ShadowLog.stream = null;
    }
}
