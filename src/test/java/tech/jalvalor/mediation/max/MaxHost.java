package tech.jalvalor.mediation.max;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads.AdCache;
import crackleserver.CrackleConfigServer;
import tech.jalvalor.customadapter.CrackleMediationHost;

import static org.robolectric.Shadows.shadowOf;

/** AppLovin MAX's part in hosting the Crackle adapter, for the example and the tests. */
class MaxHost {
    static final String KEY = "0123456789abcdef0123456789abcdef";
    final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    final CrackleConfigServer server;
    final Activity activity;
    final CrackleMediationAdapter adapter;
    MaxNativeAd nativeAd;

    /** Starts the stand-in config server, points the Crackle SDK at it, creates and initializes the adapter. */
    MaxHost() throws Exception {
        AdCache.INSTANCE.getCachedAds().clear(); // a new app process: nothing cached yet
        AdCache.INSTANCE.getPendingAds().clear();
        server = CrackleConfigServer.start(KEY);
        System.setProperty("crackle.server", server.baseUrl());
        System.setProperty("crackle.aes.key", KEY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new CrackleMediationAdapter(AppLovinSdk.getInstance(activity));
        adapter.initialize(new Parameters(""), activity, (status, message) -> report("initialized " + status));
        await("initialized", 1);
    }

    void report(String report) {
        reports.add(report);
        System.out.println("[max] " + report);
    }

    void stop() {
        adapter.onDestroy();
        server.stop();
    }

    /** What MAX hands the adapter: the unit's placement, custom parameters and the user's privacy state. */
    static final class Parameters implements MaxAdapterInitializationParameters, MaxAdapterResponseParameters {
        final String placement;
        final Bundle custom = new Bundle();
        final Bundle server = new Bundle();

        Parameters(String placement) {
            this.placement = placement;
            custom.putString("country", "us");
            custom.putString("fp", "0");
            server.putBoolean("is_muted", true);
        }

        @Override public Bundle getServerParameters() { return server; }
        @Override public Bundle getCustomParameters() { return custom; }
        @Override public Boolean hasUserConsent() { return true; }
        @Override public Boolean isDoNotSell() { return false; }
        @Override public String getConsentString() { return null; }
        @Override public String getThirdPartyAdPlacementId() { return placement; }
    }

    /** One listener for every format: each call the adapter makes is recorded as MAX would hear it. */
    Object listener() {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
                MaxAdViewAdapterListener.class, MaxInterstitialAdapterListener.class, MaxRewardedAdapterListener.class,
                MaxAppOpenAdapterListener.class, MaxNativeAdAdapterListener.class}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            StringBuilder report = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof MaxAdapterError) report.append(' ').append(((MaxAdapterError) arg).getMessage());
                if (arg instanceof MaxReward) report.append(' ').append(((MaxReward) arg).getAmount());
                if (arg instanceof View) {
                    report.append(' ').append(arg.getClass().getSimpleName()).append(" showing \"").append(CrackleMediationHost.shows((View) arg)).append('"');
                }
                if (arg instanceof MaxNativeAd) nativeAd = (MaxNativeAd) arg;
            }
            report(report.toString());
            return null;
        });
    }

    /** Waits (up to 10 s) until times reports match the pattern. */
    void await(String pattern, int times) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (reports.stream().filter(r -> r.matches(pattern + ".*")).count() < times && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
