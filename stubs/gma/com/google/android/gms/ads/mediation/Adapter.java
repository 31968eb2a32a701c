package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;

import java.util.List;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
/* A mediation adapter as the SDK hosts it: created by class name, initialized, then asked for ads. */
public abstract class Adapter {
    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                                    List<MediationConfiguration> mediationConfigurations);

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public abstract void loadBannerAd(MediationBannerAdConfiguration configuration,
                                      MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback);

    public abstract void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback);

    public abstract void loadRewardedAd(MediationRewardedAdConfiguration configuration,
                                        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback);

    /** A format the adapter does not override fails its load, as in the SDK. */
    public void loadNativeAd(MediationNativeAdConfiguration configuration,
                             MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        callback.onFailure(notSupported("native"));
    }

    public void loadNativeAdMapper(MediationNativeAdConfiguration configuration,
                                   MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> callback) {
        callback.onFailure(notSupported("native"));
    }

    public void loadAppOpenAd(MediationAppOpenAdConfiguration configuration,
                              MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> callback) {
        callback.onFailure(notSupported("app open"));
    }

    public void loadRewardedInterstitialAd(MediationRewardedAdConfiguration configuration,
                                           MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        callback.onFailure(notSupported("rewarded interstitial"));
    }

    private AdError notSupported(String format) {
        return new AdError(7, getClass().getSimpleName() + " does not support " + format + " ads.",
                "com.google.android.gms.ads");
    }
}
