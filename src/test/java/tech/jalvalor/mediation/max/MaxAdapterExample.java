package tech.jalvalor.mediation.max;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/**
 * Does AppLovin MAX's part for the Crackle adapter: MAX creates it with its SDK, initializes it
 * and asks it for ad views, interstitial, rewarded, app-open and native ads with the ad unit's
 * parameters (custom "country" and "fp", the user's consent), shows the full-screen ones and
 * prints what the adapter reported back ({@code [max] ...} lines) and the SDKs' log.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxAdapterExample {
    MaxHost host;

    @Before
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        host = new MaxHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void maxHostsTheCrackleAdapter() throws Exception {
        Activity activity = host.activity;
        CrackleMediationAdapter adapter = host.adapter;
        Object listener = host.listener();
        adapter.loadAdViewAd(new MaxHost.Parameters("CR_AND_BAN_50_320_1"), MaxAdFormat.BANNER, activity, (MaxAdViewAdapterListener) listener);
        host.await("onAdViewAdLoad", 1);
        adapter.loadAdViewAd(new MaxHost.Parameters("CR_AND_MREC_1"), MaxAdFormat.MREC, activity, (MaxAdViewAdapterListener) listener);
        host.await("onAdViewAdLoad", 2);
        adapter.loadAdViewAd(new MaxHost.Parameters("CR_AND_LEADER_1"), MaxAdFormat.LEADER, activity, (MaxAdViewAdapterListener) listener);
        host.await("onAdViewAdLoad", 3);

        MaxHost.Parameters interstitial = new MaxHost.Parameters("CR_AND_INT_0001_1");
        adapter.loadInterstitialAd(interstitial, activity, (MaxInterstitialAdapterListener) listener);
        host.await("onInterstitialAdLoad", 1);
        adapter.showInterstitialAd(interstitial, activity, (MaxInterstitialAdapterListener) listener);
        host.await("onInterstitialAd(Hidden|DisplayFailed)", 1);

        MaxHost.Parameters rewarded = new MaxHost.Parameters("CR_AND_RWD_0001_1");
        adapter.loadRewardedAd(rewarded, activity, (MaxRewardedAdapterListener) listener);
        host.await("onRewardedAdLoad", 1);
        adapter.showRewardedAd(rewarded, activity, (MaxRewardedAdapterListener) listener);
        host.await("onRewardedAd(Hidden|DisplayFailed)", 1);

        MaxHost.Parameters appOpen = new MaxHost.Parameters("CR_AND_AO_0001_1");
        adapter.loadAppOpenAd(appOpen, activity, (MaxAppOpenAdapterListener) listener);
        host.await("onAppOpenAdLoad", 1);
        adapter.showAppOpenAd(appOpen, activity, (MaxAppOpenAdapterListener) listener);
        host.await("onAppOpenAd(Hidden|DisplayFailed)", 1);

        adapter.loadNativeAd(new MaxHost.Parameters("CR_AND_NATIVE_0001_1"), activity, (MaxNativeAdAdapterListener) listener);
        host.await("onNativeAd(Loaded|LoadFailed)", 1);
        if (host.nativeAd != null) {
            FrameLayout container = new FrameLayout(activity);
            activity.setContentView(container);
            host.nativeAd.prepareForInteraction(new ArrayList<>(), container);
            System.out.println("[max] native ad rendered: " + host.nativeAd.getTitle());
        }
        System.out.println("[max] config server received: " + host.server.received().size() + " requests");
    }
}
