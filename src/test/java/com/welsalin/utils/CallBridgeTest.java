package com.welsalin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CallBridgeTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        UnityPlayer.currentActivity = null;
    }

    /** Makes the app {@code packageName} handle {@code uri}. */
    private void installHandler(String uri, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private Uri startedUri() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getData();
    }

    @Test
    public void openFbPageOpensTheWebPageWithoutTheFacebookApp() {
        installHandler("https://www.facebook.com/pages/acme", "com.browser");
        CallBridge.openFbPage("acme", "pages/acme");
        assertEquals(Uri.parse("https://www.facebook.com/pages/acme"), startedUri());
    }

    @Test
    public void openFbGroupOpensTheFacebookAppWhenInstalled() {
        installHandler("fb://group/fans", "com.facebook.katana");
        installHandler("https://www.facebook.com/groups/fans", "com.browser");
        CallBridge.openFbGroup("fans");
        assertEquals(Uri.parse("fb://group/fans"), startedUri());
    }

    @Test
    public void nothingOpensWhenOnlyThisAppHandlesTheLink() {
        installHandler("https://www.facebook.com/groups/fans", activity.getPackageName());
        CallBridge.openFbGroup("fans");
        assertNull(startedUri());
    }

    @Test
    public void deviceNameNamesTheMakerOnce() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme X1");
        assertEquals("acme x1", CallBridge.getDeviceName());
        ShadowBuild.setModel("Phone 2");
        assertEquals("acme phone 2", CallBridge.getDeviceName());
    }

    @Test
    public void timeZoneIsTheZoneId() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            assertEquals("Asia/Tokyo", CallBridge.getTimeZone());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void messagesReachTheirUnityObjects() {
        CallBridge.SendGoogleSignInRsp("ok");
        AdCallBridge.CallIntMethod("GetCoins", "level1", null);
        AdCallBridge.SendInhouseAdEvent("{\"event\":\"click\"}");
        AdCallBridge.SendOpenAdClosed();
        assertEquals(Arrays.asList("WelsaLinCallBridge.GoogleSignInRsp(ok)",
                "WelsaLinAdCallBridge.GetCoins(level1)",
                "WelsaLinAdCallBridge.InhouseAdEvent({\"event\":\"click\"})",
                "WelsaLinAdCallBridge.OpenAdClosed()"), UnityPlayer.messages);
    }
}
