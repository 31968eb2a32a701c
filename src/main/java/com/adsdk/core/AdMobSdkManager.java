/*
 * Singleton that starts the Google Mobile Ads SDK once and tells waiting listeners when it is
 * ready. There are two paths. initialize finishes at once when MobileAds already reports its own
 * adapter as READY. Otherwise it starts MobileAds.initialize and finishes in onAdMobInitialized.
 * Both paths set the initialized flag, notify and clear the queued listeners, and release the
 * consent context. The remaining methods pass mute, consent and ad-inspector calls on to the ad
 * libraries.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.PrilaRenConfiguration;
import com.adsdk.android.ads.config.PrilaRenConfigurationImpl;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.util.AppUtils;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;
import java.util.Map;

public class AdMobSdkManager implements AdSdkApi {

    /**
     * Volatile so a flag set in the MobileAds completion callback is seen by isSdkInitialed on any
     * thread.
     */
    private volatile boolean initialized;
    private boolean debugEnabled = false;
    private Context context;
    private final PrilaRenConfigurationImpl configuration = new PrilaRenConfigurationImpl();
    /**
     * Listeners queued by initialize calls made before initialization finished; both completion
     * paths call them and then empty the list.
     */
    private final ArrayList<OnSdkInitializationListener> pendingListeners = new ArrayList<>();
    /**
     * Time of the latest initialize call that got past the already-initialized check;
     * onAdMobInitialized subtracts it to get the init duration.
     */
    private long startTime = 0;

    static volatile AdMobSdkManager instance;
    private AdMobSdkManager() {
    }

    /**
     * Double-checked locking on the volatile field creates at most one instance.
     */
    public static AdMobSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdMobSdkManager.class) {
                if (instance == null) {
                    instance = new AdMobSdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void enableDebug(boolean enable) {
        debugEnabled = enable;
    }

    @Override
    public PrilaRenConfigurationImpl getSdkConfiguration() {
        return configuration;
    }

    @Override
    public void initialize(Context context, OnSdkInitializationListener listener) {
        // Stored before the early return, so every call, repeat ones included, keeps the
        // application context rather than an activity.
        this.context = context.getApplicationContext();
        // Already initialized: any listener is answered at once and MobileAds is
        // not touched again.
        if (isSdkInitialed()) {
            if (null != listener) {
                listener.onInitializationComplete();
            }
            return;
        }

        Log.i("OxAdSdk", getSdkVersion() + " (AdMob) is initializing...");
        startTime = System.currentTimeMillis();
        initialized = false;
        // Queued instead of called, so several initialize calls made while MobileAds is still
        // starting are all answered together.
        if (listener != null) {
            pendingListeners.add(listener);
        }
        try {
            // Lets a second start finish without calling MobileAds.initialize again; this fast
            // path tracks no init event, and any exception here is swallowed and falls through to
            // the full initialize.
            InitializationStatus status = MobileAds.getInitializationStatus();
            if (status != null) {
                AdapterStatus adapterStatus = status.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
                AdapterStatus.State state = adapterStatus != null ? adapterStatus.getInitializationState() : null;
                // Developers can interpret the status to determine if MobileAds has
                // successfully initialized.
                if (AdapterStatus.State.READY == state) {
                    this.initialized = true;
                    Log.i("OxAdSdk", getSdkVersion() + " (AdMob) initialization completed.");
                    for(OnSdkInitializationListener listener1:pendingListeners) {
                        if (null != listener1) {
                            listener1.onInitializationComplete();
                        }
                    }
                    pendingListeners.clear();
                    ConsentManager.INSTANCE.releaseContext(context);
                    return;
                }
            }
        } catch (Exception e) {
            // ignore
        }

        // Reached when the status is missing, not READY, or could not be read; the lambda hands
        // the caller's own context, not the stored application context, to the completion handler.
        MobileAds.initialize(context, initStatus -> onAdMobInitialized("AdMob", context, initStatus));
    }

    /**
     * Completion path for MobileAds.initialize. When debug is on, it also logs each adapter's
     * description, latency and state before notifying the queued listeners.
     */
    private void onAdMobInitialized(String sdkName, Context context, InitializationStatus initStatus) {
        this.initialized = true;
        Log.i("OxAdSdk", getSdkVersion() + " ("+ sdkName +") initialization completed.");
        if(debugEnabled) {
            Map<String, AdapterStatus> adapterStatusMap = initStatus.getAdapterStatusMap();
            for (String key : adapterStatusMap.keySet()) {
                AdapterStatus status = adapterStatusMap.get(key);
                if (status != null) {
                    Log.d("OxAdSdk", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d, Sate: %s",
                            key, status.getDescription(), status.getLatency(), status.getInitializationState()));
                }
            }
        }
        for (OnSdkInitializationListener listener : pendingListeners) {
            if (null != listener) {
                listener.onInitializationComplete();
            }
        }
        pendingListeners.clear();
        ConsentManager.INSTANCE.releaseContext(context);

        // Elapsed init time in milliseconds, for example startTime 10000 and completion at 10420
        // give 420.
        long startTag = System.currentTimeMillis() - startTime;
        AdEventUtil.trackInitSdkEvent(context, startTag, AppUtils.isWebViewInstalled(context));
    }

    @Override
    public boolean isSdkInitialed() {
        return initialized;
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        // Forwards the consent flag to AppLovin's privacy settings.
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent);
    }

    @Override
    public void setMute(Context context, boolean muted) {
        // Any Throwable from MobileAds is logged as a warning instead of reaching the caller.
        try {
            MobileAds.setAppMuted(muted);
        } catch (Throwable th) {
            AdLog.logWarning("Admob setMute error : " + th.getMessage());
        }
    }

    @Override
    public boolean shouldShowConsentDialog() {
        // True only when the stored configuration's dialog state is APPLIES.
        return getSdkConfiguration().getConsentDialogState() == PrilaRenConfiguration.ConsentDialogState.APPLIES;
    }

    @Override
    public void showMediationDebugger(Activity context) {
        // Opens the ad inspector; an error passed to the callback is dropped.
        MobileAds.openAdInspector(context, error -> {
        });
    }
}
