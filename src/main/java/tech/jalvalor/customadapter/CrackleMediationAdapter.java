/*
 * Bridges Google Mobile Ads mediation requests to the Crackle SDK for app open, banner,
 * interstitial, rewarded, rewarded interstitial and native formats. Every load method runs the
 * same steps: setConfigJson and updateMediationInfo refresh shared manager state, updateUserInfo
 * copies age and mute settings from the mediation extras, and getServerParams turns the
 * "parameter" JSON into a ServerParams. A Crackle ad object then gets a listener, a floor value
 * passed to sfp and the country, and finally loadAd is called. Listeners hop to the main thread
 * and report through the callback that onSuccess returned, which is kept in a per-format field.
 * Exceptions thrown while loading are caught and passed to logSspException, not rethrown.
 */
package tech.jalvalor.customadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.unity3d.ads.UnityAds;
import com.unity3d.mediation.LevelPlay;
import com.vungle.ads.VungleAds;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.CrackleSdk;
import tech.jalvalor.core_sdk.CrackleSettings;
import tech.jalvalor.core_sdk.ads.CrackleAdLoader;
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd;
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd;
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView;
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd;
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder;
import tech.jalvalor.core_sdk.core.AdMediationManager;
import tech.jalvalor.core_sdk.core.AdNetwork;
import tech.jalvalor.core_sdk.core.MainThreadRunner;
import tech.jalvalor.core_sdk.core.PlacementInfo;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener;

/**
 * The {@link CrackleMediationAdapter} is used to load ads from the Crackle SDK and show ads using
 * the AdMob SDK.
 */
@Keep
public class CrackleMediationAdapter extends Adapter {
    //region variables
    public static final String DOMAIN_NAME = "crackle"; // Set this with the domain of the mediation network.
    /**
     * Set from onSuccess when an interstitial loads and read by its show, click, display and
     * dismiss events. It stays null until the first successful load, and a later interstitial load
     * on this adapter replaces it.
     */
    @Nullable
    private MediationInterstitialAdCallback interstitialListener;
    /**
     * Callback for the rewarded format, also used by the reward listener to report video
     * completion and the earned reward.
     */
    @Nullable
    private MediationRewardedAdCallback rewardedListener;
    /**
     * Callback for the app open format. Events that arrive while it is null are ignored, though
     * the ad is still released on dismiss or show failure.
     */
    @Nullable
    private MediationAppOpenAdCallback appOpenAdListener;
    /**
     * Kept separate from rewardedListener although it has the same type, so a rewarded ad and a
     * rewarded interstitial ad loaded on one adapter do not overwrite each other's callback.
     */
    @Nullable
    private MediationRewardedAdCallback rewardedInterstitialListener;

    /**
     * Native loader from the latest loadNativeAdMapper call. The success handler passes it to
     * addGamNativeAd, and a load failure destroys it and sets it to null.
     */
    private CrackleAdLoader crackleAdLoader;
    /**
     * Set once GMA accepts the native mapper, and used only to report clicks.
     */
    private MediationNativeAdCallback mediationNativeAdCallback;
    /**
     * Package-private so BannerAdViewListener, in the same package, can store the banner callback
     * here on load and read it on click.
     */
    MediationBannerAdCallback mediationBannerAdCallback;
    public static final String MEDIATION_ADAPTER_CLASS_NAME = "tech.jalvalor.customadapter.CrackleMediationAdapter";
    //endregion

    //region initialize
    public static void crackleInitialize(@NonNull final Context context) {
        // Static way to set up the Crackle SDK without a GMA callback. It runs the same steps as
        // initialize but passes an empty completion lambda, so the outcome is reported nowhere and
        // errors are only logged.
        try {
            AdMediationManager.INSTANCE.setConfigJson("3");
            updateMediationInfo();
            CrackleSdk.INSTANCE.initialize(context, () -> {
            });
        } catch (Throwable e) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
        }
    }
    //endregion

    //region adapter versions
    /**
     * The version of this adapter.
     */
    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        String versionString = "1.2.0.0";
        // split takes a regular expression, so the dot must be escaped. An unescaped dot matches
        // every character, leaves an empty array and falls through to 0.0.0.
        String[] splits = versionString.split("\\.");
        if (splits.length >= 4) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3]);
            return new VersionInfo(major, minor, micro);
        }
        // Reached only when fewer than four parts are found.
        return new VersionInfo(0, 0, 0);
    }

    /**
     * The version of the Crackle SDK that this adapter is working with.
     */
    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // The SDK version has three parts that map straight to major, minor and micro, so "1.2.0"
        // gives VersionInfo(1, 2, 0) with no folding.
        String versionString = "1.2.0";
        String[] splits = versionString.split("\\.");
        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);
            return new VersionInfo(major, minor, micro);
        }
        return new VersionInfo(0, 0, 0);
    }
    //endregion

    //region adapter methods initialize
    /**
     * Initializes the Crackle SDK.
     */
    @Override
    public void initialize(@NonNull final Context context,
                           @NonNull final InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull final List<MediationConfiguration> mediationConfigurations) {
        // mediationConfigurations is not read. Success is reported only when the Crackle SDK calls
        // the completion, and failure only when one of these steps throws synchronously.
        try {
            AdMediationManager.INSTANCE.setConfigJson("3");
            updateMediationInfo();
            // The method reference forwards the SDK's completion straight to GMA's success
            // callback.
            CrackleSdk.INSTANCE.initialize(context, initializationCompleteCallback::onInitializationSucceeded);
        } catch (Throwable e) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
            initializationCompleteCallback.onInitializationFailed("Init failed");
        }
    }
    //endregion

    //region set data
    private static void setIsMediationData() {
        try {
            // isVersion stays null if LevelPlay is absent, its method cannot be found or invoked,
            // or it returns null. In that case nothing is recorded.
            String isVersion = null;
            try {
                // Looked up by reflection, so any lookup or invocation failure lands in the inner
                // catch. invoke(null) requires the method to be static.
                java.lang.reflect.Method m = LevelPlay.class.getMethod("getSdkVersion");
                String v = (String) m.invoke(null);
                if (v != null) {
                    isVersion = v.concat(".0");
                }
            } catch (Throwable ignored) {
            }

            if (isVersion != null) {
                String detail = "Admob" + getVersionCode(isVersion) + "SDK" + getVersionCode(MobileAds.getVersion().toString());
                AdMediationManager.INSTANCE.setMediationData("2_ra", new PlacementInfo(AdNetwork.AdMob, detail));
                // The same PlacementInfo is stored under a second key.
                AdMediationManager.INSTANCE.setMediationData("9_ra", new PlacementInfo(AdNetwork.AdMob, detail));
            }
        } catch (Throwable ignored) {
        }
    }

    private static void setApplovinMediationData() {
        try {
            // Two lookups are tried in order, and the first one that yields a String wins.
            // Failures of either are swallowed.
            String appLovinVersion = null;
            //Try VERSION field
            try {
                // getField finds only a public field, and get(null) reads it as a static value.
                java.lang.reflect.Field f = AppLovinSdk.class.getField("VERSION");
                Object v = f.get(null);
                if (v instanceof String) appLovinVersion = (String) v;
            } catch (Throwable ignored) {
            }
            //Try getVersion method
            if (appLovinVersion == null) {
                try {
                    // getDeclaredMethod also finds a non-public method, which is why setAccessible
                    // is called before it is invoked statically.
                    java.lang.reflect.Method m2 = AppLovinSdk.class.getDeclaredMethod("getVersion");
                    m2.setAccessible(true);
                    Object v2 = m2.invoke(null);
                    if (v2 instanceof String) appLovinVersion = (String) v2;
                } catch (Throwable ignored) {
                }
            }

            if (appLovinVersion != null) {
                // Unlike setIsMediationData, the dots are kept. The version gets ".0" appended and
                // is stored as it is.
                appLovinVersion = appLovinVersion.concat(".0");
                AdMediationManager.INSTANCE.setMediationData("1_ra", new PlacementInfo(AdNetwork.AdMob, appLovinVersion));
            }
        } catch (Throwable ignored) {
        }
    }

    private static void setDtMediationData() {
        try {
            // Needs no reflection: the detail is just the GMA version behind a "~~~" separator.
            AdMediationManager.INSTANCE.setMediationData("6_ra", new PlacementInfo(AdNetwork.AdMob, "Admob~~~" + MobileAds.getVersion()));
        } catch (Throwable ignored) {
        }
    }

    private static void setUnityMediationData() {
        try {
            // Reads a non-public static field, so setAccessible is required. A missing field or a
            // value that is not a String throws, and the exception is swallowed.
            Field field = UnityAds.class.getDeclaredField("version");
            field.setAccessible(true);
            String versionName = (String) field.get(null);
            if (versionName != null) {
                versionName = versionName.concat(".0");
                // The detail joins the GMA version and the suffixed Unity version with "~~~".
                AdMediationManager.INSTANCE.setMediationData("4_ra", new PlacementInfo(AdNetwork.AdMob, "Admob~~~" + MobileAds.getVersion() + "~~~" + versionName));
            }
        } catch (Throwable ignored) {
        }
    }

    private static void setVungleMediationData() {
        try {
            // getMethod finds only a public method, and invoke(null) treats it as static.
            Method method = VungleAds.class.getMethod("getSdkVersion");
            Object version = method.invoke(null);
            // Unlike the other setters, this one also skips an empty version string, so only a
            // non-empty String is recorded.
            if (version instanceof String && !((String) version).isEmpty()) {
                String versionStr = ((String) version).concat(".0");
                AdMediationManager.INSTANCE.setMediationData("11_ra", new PlacementInfo(AdNetwork.AdMob, versionStr));
            }
        } catch (Throwable ignored) {
        }
    }

    private static void setMintegralMediationData() {
        try {
            // A fixed detail string, stored under two keys without any version lookup.
            String detail = "Y+H6DFttYrPQYcIBiQKwJQKQYrN=";

            AdMediationManager.INSTANCE.setMediationData("5_ra", new PlacementInfo(AdNetwork.AdMob, detail));
            AdMediationManager.INSTANCE.setMediationData("12_ra", new PlacementInfo(AdNetwork.AdMob, detail));
        } catch (Throwable ignored) {
        }
    }

    private static void updateMediationInfo() {
        // Each setter catches its own errors, so an absent SDK only skips its own entry. The keys
        // written are all distinct, so the call order does not change the stored data. This runs
        // on every initialize and load, so the data is refreshed each time.
        setMintegralMediationData();
        setIsMediationData();
        setDtMediationData();
        setUnityMediationData();
        setApplovinMediationData();
        setVungleMediationData();
    }

    private static String getVersionCode(@NonNull final String version) {
        return version.replace(".", "");
    }
    //endregion

    //region get server params
    private ServerParams getServerParams(@NonNull final Bundle serverParams) {
        // The "parameter" value is a JSON string. For example, {"ad_unit_id":"abc","fp":"150"}
        // yields adUnitId "abc", floorPrice "150" and an empty country and adaptive. optString
        // turns a numeric fp into its text form.
        String param = serverParams.getString("parameter");
        if (param != null && !param.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                return new ServerParams(jsonObject.optString("ad_unit_id", ""), jsonObject.optString("country", ""),
                        jsonObject.optString("fp", "0"), jsonObject.optString("adaptive", ""));
            } catch (Throwable throwable) {
                // Malformed JSON is logged, and the method falls through to the defaults below.
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(throwable.getStackTrace()), "adapter=s3&av=1.2.0.0");
            }
        }
        // Also reached when the key is missing or empty. The defaults match the optString
        // fallbacks above.
        return new ServerParams();
    }

    private void updateUserInfo(Bundle serverParams) {
        // The two keys are read in separate try blocks, so a failure on age does not stop
        // muteVideo from being applied. Absent keys leave the current settings unchanged.
        try {
            if (serverParams.containsKey("age")) {
                // Bundle.getInt returns 0 when the stored value is not an int.
                CrackleSettings.INSTANCE.setAge(serverParams.getInt("age"));
            }
        } catch (Throwable ignored) {
        }

        try {
            if (serverParams.containsKey("muteVideo"))
                CrackleSettings.INSTANCE.setMuteVideo(serverParams.getBoolean("muteVideo"));
        } catch (Exception ignored) {
        }
    }
    //endregion

    //region app open ad
    @Override
    public void loadAppOpenAd(@NonNull MediationAppOpenAdConfiguration adConfiguration,
                              @NonNull MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>
                                      callback) {
        // The app open ad is created before its listener, so the listener's closures can capture
        // it for showing and releasing.
        try {
            AdMediationManager.INSTANCE.setConfigJson("3");
            updateMediationInfo();
            updateUserInfo(adConfiguration.getMediationExtras());
            Context context = adConfiguration.getContext();
            ServerParams serverParams = getServerParams(adConfiguration.getServerParameters());

            CrackleAppOpenAd crackleAppOpenAd = new CrackleAppOpenAd(context, serverParams.getAdUnitId());
            crackleAppOpenAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdLoaded(double adCpm) {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        // This is the only place appOpenAdListener is assigned. Storing the
                        // returned callback lets show-time events reach GMA.
                        appOpenAdListener = callback.onSuccess(new MediationAppOpenAd() {
                            @Override
                            public void showAd(@NonNull Context context) {
                                // The cast requires GMA to pass an Activity as the show context.
                                crackleAppOpenAd.showAd((Activity) context);
                            }
                        });
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adError) {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        AdError error =
                                new AdError(adError.getCode(), adError.getMessage(), DOMAIN_NAME);
                        callback.onFailure(error);
                        // The ad object is released once the failure has been passed on.
                        crackleAppOpenAd.releaseInstance();
                    });
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError adError) {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        // A show failure before a successful load has no callback to report to,
                        // but the ad is still released below.
                        if (appOpenAdListener != null) {
                            AdError error =
                                    new AdError(adError.getCode(), adError.getMessage(), DOMAIN_NAME);
                            appOpenAdListener.onAdFailedToShow(error);
                        }
                        crackleAppOpenAd.releaseInstance();
                    });
                }

                @Override
                public void onAdDismissed() {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (appOpenAdListener != null)
                            appOpenAdListener.onAdClosed();
                        // Dismissal ends the ad's life, so the ad is released after GMA is told it
                        // closed.
                        crackleAppOpenAd.releaseInstance();
                    });
                }

                @Override
                public void onAdClicked() {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (appOpenAdListener != null)
                            appOpenAdListener.reportAdClicked();
                    });
                }

                @Override
                public void onAdDisplayed() {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (appOpenAdListener != null) {
                            // Opening and the impression are both reported at display time, in
                            // that order.
                            appOpenAdListener.onAdOpened();
                            appOpenAdListener.reportAdImpression();
                        }
                    });
                }
            });

            try {
                // The floor is the integer text in fp divided by 100, so "150" gives 1.5 and the
                // default "0" gives 0.0. Text that is not an integer, such as "1.5", throws
                // NumberFormatException, so the floor falls back to 0.0 and the error is logged.
                crackleAppOpenAd.sfp(Integer.parseInt(serverParams.getFloorPrice()) / 100.0);
            } catch (Throwable e) {
                crackleAppOpenAd.sfp(0.0);
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
            }

            // The country goes to the shared manager, not to this ad. It is set before loadAd so
            // it is in place when loading starts.
            AdMediationManager.INSTANCE.setCountryCode(context, serverParams.getCountry());
            // Loading starts only after the listener, floor and country are set.
            crackleAppOpenAd.loadAd();
        } catch (Throwable e) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
        }
    }
    //endregion

    //region banner ad
    @Override
    public void loadBannerAd(@NonNull final MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             @NonNull final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // Maps GMA's requested size to a Crackle size and wires a BannerAdViewListener, then sets
        // the ad unit, floor and country before loading.
        try {
            AdMediationManager.INSTANCE.setConfigJson("3");
            updateMediationInfo();
            updateUserInfo(mediationBannerAdConfiguration.getMediationExtras());
            final Context context = mediationBannerAdConfiguration.getContext();
            ServerParams serverParams = getServerParams(mediationBannerAdConfiguration.getServerParameters());
            // Compared with equals below, which relies on getServerParams always supplying a
            // non-null adaptive value.
            String adaptive = serverParams.getAdaptive();

            AdSize adSize = mediationBannerAdConfiguration.getAdSize();
            int widthDp;
            int heightDp;

            // Fixed sizes report positive dp values, which are used directly.
            if (adSize.getWidth() > 0 && adSize.getHeight() > 0) {
                widthDp = adSize.getWidth();
                heightDp = adSize.getHeight();
            } else {
                // Otherwise, when the width or height is not positive, the pixel size is measured
                // for this context.
                int widthPx = adSize.getWidthInPixels(context);
                int heightPx = adSize.getHeightInPixels(context);
                if (widthPx <= 0 || heightPx <= 0) {
                    // Reported with code 3, and no Crackle view is created.
                    mediationAdLoadCallback.onFailure(new AdError(3, "AdSize not supported", DOMAIN_NAME));
                    return;
                }

                // Example: 1080 px wide and 150 px high at density 2.75 give ceil(392.7) = 393 dp
                // by ceil(54.5) = 55 dp.
                float density = context.getResources().getDisplayMetrics().density;
                if (density > 0) {
                    widthDp = (int) Math.ceil(widthPx / density);
                    heightDp = (int) Math.ceil(heightPx / density);
                } else {
                    // A non-positive density cannot convert pixels to dp, so the request fails
                    // with code 0.
                    mediationAdLoadCallback.onFailure(new AdError(0, "Internal error", DOMAIN_NAME));
                    return;
                }
            }

            final CrackleMediationAdView adView = new CrackleMediationAdView(context);
            // The checks run in order. An adaptive value from the server wins and passes on only
            // the width. Exact standard sizes come next, then the largest standard size that fits,
            // and otherwise CUSTOM.
            if (adaptive.equals("inline")) {
                adView.setAdSizes(new tech.jalvalor.core_sdk.AdSize.InlineAdaptive(widthDp));
            } else if (adaptive.equals("anchored")) {
                adView.setAdSizes(new tech.jalvalor.core_sdk.AdSize.AnchoredAdaptive(widthDp));
            } else if (widthDp == 320 && heightDp == 50) {
                adView.setAdSizes(tech.jalvalor.core_sdk.AdSize.BANNER.INSTANCE);
            } else if (widthDp == 320 && heightDp == 100) {
                adView.setAdSizes(tech.jalvalor.core_sdk.AdSize.LARGE.INSTANCE);
            } else if (widthDp == 728 && heightDp == 90) {
                adView.setAdSizes(tech.jalvalor.core_sdk.AdSize.LEADERBOARD.INSTANCE);
            } else if (widthDp == 300 && heightDp == 250) {
                adView.setAdSizes(tech.jalvalor.core_sdk.AdSize.RECTANGLE.INSTANCE);
            } else if (widthDp >= 300 && heightDp >= 250) {
                // Larger slots such as 360 by 280 dp land here as RECTANGLE.
                adView.setAdSizes(tech.jalvalor.core_sdk.AdSize.RECTANGLE.INSTANCE);
            } else if (widthDp >= 320 && heightDp >= 50) {
                // A 393 by 55 dp slot lands here, because 55 is below 250 but at least 50.
                adView.setAdSizes(tech.jalvalor.core_sdk.AdSize.BANNER.INSTANCE);
            } else {
                // Reached when neither standard size fits. For example, 300 by 60 dp becomes
                // CUSTOM(300, 60), since 300 is under 320.
                adView.setAdSizes(new tech.jalvalor.core_sdk.AdSize.CUSTOM(widthDp, heightDp));
            }
            // The listener gets this adapter so it can store the banner callback in
            // mediationBannerAdCallback.
            adView.setListener(new BannerAdViewListener(this, adView, mediationAdLoadCallback));
            // Unlike the full-screen formats, the banner view takes its ad unit through a setter
            // and not its constructor.
            adView.setAdUnit(serverParams.getAdUnitId());

            try {
                // Same floor rule as the other formats: the integer text from fp divided by 100,
                // or 0.0 when parsing fails.
                adView.sfp(Integer.parseInt(serverParams.getFloorPrice()) / 100.0);
            } catch (Throwable e) {
                adView.sfp(0.0);
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
            }

            AdMediationManager.INSTANCE.setCountryCode(context, serverParams.getCountry());
            // Loading starts only after size, listener, ad unit, floor and country are in place.
            adView.loadAd();
        } catch (Throwable e) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
        }
    }
    //endregion

    //region interstitial ad
    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                   @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
                                           mediationAdLoadCallback) {
        // Same steps as loadAppOpenAd, using a CrackleInterstitialAd and the interstitialListener
        // field.
        try {
            AdMediationManager.INSTANCE.setConfigJson("3");
            updateMediationInfo();
            updateUserInfo(mediationInterstitialAdConfiguration.getMediationExtras());

            final Context context = mediationInterstitialAdConfiguration.getContext();

            ServerParams serverParams = getServerParams(mediationInterstitialAdConfiguration.getServerParameters());

            CrackleInterstitialAd interstitialAd = new CrackleInterstitialAd(context, serverParams.getAdUnitId());
            interstitialAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdLoaded(double adCpm) {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        // interstitialListener is written here and nowhere else. The anonymous
                        // MediationInterstitialAd keeps the loaded ad for showAd.
                        interstitialListener = mediationAdLoadCallback.onSuccess(new MediationInterstitialAd() {
                            @Override
                            public void showAd(@NonNull Context context) {
                                // showAd needs GMA to pass an Activity, because of the cast.
                                interstitialAd.showAd((Activity) context);
                            }
                        });
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adError) {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        AdError error =
                                new AdError(adError.getCode(), adError.getMessage(), DOMAIN_NAME);
                        mediationAdLoadCallback.onFailure(error);
                        // Released once GMA has been told the load failed.
                        interstitialAd.releaseInstance();
                    });
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError adError) {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        // The field is null if the load never succeeded. In that case the show
                        // failure is not reported, but the ad is still released.
                        if (interstitialListener != null) {
                            AdError error =
                                    new AdError(adError.getCode(), adError.getMessage(), DOMAIN_NAME);
                            interstitialListener.onAdFailedToShow(error);
                        }
                        interstitialAd.releaseInstance();
                    });
                }

                @Override
                public void onAdDismissed() {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (interstitialListener != null)
                            interstitialListener.onAdClosed();
                        // The release comes after onAdClosed, so GMA learns of the close first.
                        interstitialAd.releaseInstance();
                    });
                }

                @Override
                public void onAdClicked() {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        // Clicks before a successful load are dropped.
                        if (interstitialListener != null)
                            interstitialListener.reportAdClicked();
                    });
                }

                @Override
                public void onAdDisplayed() {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (interstitialListener != null) {
                            interstitialListener.onAdOpened();
                            // The impression is reported at display time, right after onAdOpened.
                            interstitialListener.reportAdImpression();
                        }
                    });
                }
            });

            try {
                // Example: fp "250" gives a floor of 2.5. Any parse failure gives 0.0 and a log
                // entry.
                interstitialAd.sfp(Integer.parseInt(serverParams.getFloorPrice()) / 100.0);
            } catch (Throwable e) {
                interstitialAd.sfp(0.0);
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
            }

            AdMediationManager.INSTANCE.setCountryCode(context, serverParams.getCountry());
            // Loading starts last, with the listener, floor and country already in place.
            interstitialAd.loadAd();
        } catch (Throwable e) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
        }
    }
    //endregion

    //region rewarded ad
    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                               @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        // Like the interstitial path, plus a reward listener. Both the event listener and the
        // reward listener report through rewardedListener.
        try {
            AdMediationManager.INSTANCE.setConfigJson("3");
            updateMediationInfo();
            updateUserInfo(mediationRewardedAdConfiguration.getMediationExtras());
            final Context context = mediationRewardedAdConfiguration.getContext();
            ServerParams serverParams = getServerParams(mediationRewardedAdConfiguration.getServerParameters());

            CrackleRewardedAd rewardedAd = new CrackleRewardedAd(context, serverParams.getAdUnitId());
            rewardedAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdLoaded(double adCpm) {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        // This is the only assignment of rewardedListener, which the reward
                        // listener below also depends on.
                        rewardedListener = mediationAdLoadCallback.onSuccess(new MediationRewardedAd() {
                            @Override
                            public void showAd(@NonNull Context context) {
                                rewardedAd.showAd((Activity) context);
                            }
                        });
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adError) {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        AdError error =
                                new AdError(adError.getCode(), adError.getMessage(), DOMAIN_NAME);
                        mediationAdLoadCallback.onFailure(error);
                        // Released after the failure has been reported to GMA.
                        rewardedAd.releaseInstance();
                    });
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError adError) {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (rewardedListener != null) {
                            AdError error =
                                    new AdError(adError.getCode(), adError.getMessage(), DOMAIN_NAME);
                            rewardedListener.onAdFailedToShow(error);
                        }
                        // Released whether or not a callback was there to report the show failure.
                        rewardedAd.releaseInstance();
                    });
                }

                @Override
                public void onAdDismissed() {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (rewardedListener != null)
                            rewardedListener.onAdClosed();
                        // Released after GMA is told the ad closed.
                        rewardedAd.releaseInstance();
                    });
                }

                @Override
                public void onAdClicked() {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (rewardedListener != null)
                            rewardedListener.reportAdClicked();
                    });
                }

                @Override
                public void onAdDisplayed() {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (rewardedListener != null) {
                            rewardedListener.onAdOpened();
                            rewardedListener.reportAdImpression();
                        }
                    });
                }
            });

            // Rewards are passed on only after a successful load. GMA first hears that the video
            // completed and then gets the reward.
            rewardedAd.setRewardedListener(crackleReward -> {
                MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                    if (rewardedListener != null) {
                        rewardedListener.onVideoComplete();
                        // The RewardItem reads the amount and label from the Crackle reward each
                        // time it is asked.
                        rewardedListener.onUserEarnedReward(new RewardItem() {
                            @Override
                            public int getAmount() {
                                return crackleReward.getAmount();
                            }

                            @NonNull
                            @Override
                            public String getType() {
                                return crackleReward.getLabel();
                            }
                        });
                    }
                });
            });

            try {
                // fp is parsed as an integer and divided by 100. A parse failure gives 0.0 and is
                // logged.
                rewardedAd.sfp(Integer.parseInt(serverParams.getFloorPrice()) / 100.0);
            } catch (Throwable e) {
                rewardedAd.sfp(0.0);
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
            }

            AdMediationManager.INSTANCE.setCountryCode(context, serverParams.getCountry());
            // Loading starts once both listeners, the floor and the country are set.
            rewardedAd.loadAd();
        } catch (Throwable e) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
        }
    }

    @Override
    public void loadRewardedInterstitialAd(@NonNull MediationRewardedAdConfiguration
                                                   mediationRewardedInterstitialAdConfiguration,
                                           @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        // Same flow as loadRewardedAd, with a CrackleRewardedInterstitialAd and its own
        // rewardedInterstitialListener field.
        try {
            AdMediationManager.INSTANCE.setConfigJson("3");
            updateMediationInfo();
            updateUserInfo(mediationRewardedInterstitialAdConfiguration.getMediationExtras());
            final Context context = mediationRewardedInterstitialAdConfiguration.getContext();

            ServerParams serverParams = getServerParams(mediationRewardedInterstitialAdConfiguration.getServerParameters());

            CrackleRewardedInterstitialAd rewardedInterstitialAd = new CrackleRewardedInterstitialAd(context, serverParams.getAdUnitId());
            rewardedInterstitialAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdLoaded(double adCpm) {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        // Stored in rewardedInterstitialListener, not rewardedListener, so the two
                        // rewarded formats keep separate callbacks.
                        rewardedInterstitialListener = mediationAdLoadCallback.onSuccess(new MediationRewardedAd() {
                            @Override
                            public void showAd(@NonNull Context context) {
                                rewardedInterstitialAd.showAd((Activity) context);
                            }
                        });
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adError) {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        AdError error =
                                new AdError(adError.getCode(), adError.getMessage(), DOMAIN_NAME);
                        mediationAdLoadCallback.onFailure(error);
                        // Released after the failure is passed to GMA.
                        rewardedInterstitialAd.releaseInstance();
                    });
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError adError) {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (rewardedInterstitialListener != null) {
                            AdError error =
                                    new AdError(adError.getCode(), adError.getMessage(), DOMAIN_NAME);
                            rewardedInterstitialListener.onAdFailedToShow(error);
                        }
                        // The ad is released even when no callback exists to report the show
                        // failure.
                        rewardedInterstitialAd.releaseInstance();
                    });
                }

                @Override
                public void onAdDismissed() {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (rewardedInterstitialListener != null)
                            rewardedInterstitialListener.onAdClosed();
                        // onAdClosed reaches GMA before the ad is released.
                        rewardedInterstitialAd.releaseInstance();
                    });
                }

                @Override
                public void onAdClicked() {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (rewardedInterstitialListener != null)
                            rewardedInterstitialListener.reportAdClicked();
                    });
                }

                @Override
                public void onAdDisplayed() {
                    MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                        if (rewardedInterstitialListener != null) {
                            rewardedInterstitialListener.onAdOpened();
                            rewardedInterstitialListener.reportAdImpression();
                        }
                    });
                }
            });

            // Reports completion and then the reward. Both are skipped when the load never
            // succeeded.
            rewardedInterstitialAd.setRewardedListener(crackleReward -> {
                MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                    if (rewardedInterstitialListener != null) {
                        rewardedInterstitialListener.onVideoComplete();
                        rewardedInterstitialListener.onUserEarnedReward(new RewardItem() {
                            @Override
                            public int getAmount() {
                                return crackleReward.getAmount();
                            }

                            @NonNull
                            @Override
                            public String getType() {
                                return crackleReward.getLabel();
                            }
                        });
                    }
                });
            });

            try {
                // Example: fp "100" gives 1.0. Text that is not an integer gives 0.0 and a log
                // entry.
                rewardedInterstitialAd.sfp(Integer.parseInt(serverParams.getFloorPrice()) / 100.0);
            } catch (Throwable e) {
                rewardedInterstitialAd.sfp(0.0);
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
            }

            AdMediationManager.INSTANCE.setCountryCode(context, serverParams.getCountry());
            // Loading starts after both listeners, the floor and the country are set.
            rewardedInterstitialAd.loadAd();
        } catch (Throwable e) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
        }
    }
    //endregion

    //region native ad
    @Override
    public void loadNativeAdMapper(@NonNull MediationNativeAdConfiguration mediationNativeAdConfiguration,
                                   @NonNull MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        // Builds a CrackleAdLoader with a native-ad handler and a listener for failures and
        // clicks, keeps it in crackleAdLoader, applies the floor and starts loading.
        try {
            AdMediationManager.INSTANCE.setConfigJson("3");
            updateMediationInfo();
            updateUserInfo(mediationNativeAdConfiguration.getMediationExtras());
            final Context context = mediationNativeAdConfiguration.getContext();

            ServerParams serverParams = getServerParams(mediationNativeAdConfiguration.getServerParameters());
            // Here the country is set before the loader is built, earlier than in the other
            // formats but still before loadAd.
            AdMediationManager.INSTANCE.setCountryCode(context, serverParams.getCountry());

            // The field is assigned as soon as build returns. The handler reads
            // this.crackleAdLoader when it runs, not when it is built, so it gets whichever loader
            // the field holds at that moment.
            crackleAdLoader = new CrackleAdLoader.Builder(context, serverParams.getAdUnitId()).forNativeAd(crackleNativeAd -> {
                        MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                            try {
                                // The loader and the ad are handed to the manager before GMA
                                // receives the mapper.
                                AdMediationManager.INSTANCE.addGamNativeAd(this.crackleAdLoader, crackleNativeAd);
                                // The mapper copies the ad's assets, and the callback GMA returns
                                // is kept for clicks.
                                mediationNativeAdCallback = (MediationNativeAdCallback) mediationAdLoadCallback.onSuccess(new CrackleNativeAdMapper(context, crackleNativeAd));
                            } catch (Throwable e) {
                                AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
                            }
                        });
                        // The handler's functional type returns a value, so the lambda returns
                        // null.
                        return null;
                    })
                    .withCrackleListener(new CrackleAdViewAdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull AdsError adError) {
                            MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                                AdError error =
                                        new AdError(adError.getCode(), adError.getMessage(), DOMAIN_NAME);
                                mediationAdLoadCallback.onFailure(error);
                                // The loader is destroyed and cleared after GMA hears of the
                                // failure. The null check skips this when the field has already
                                // been cleared.
                                if (crackleAdLoader != null) {
                                    crackleAdLoader.destroy();
                                    crackleAdLoader = null;
                                }
                            });
                        }

                        // Left empty, because success is handled by the forNativeAd handler.
                        @Override
                        public void onAdLoaded(double adCpm) {
                        }

                        @Override
                        public void onAdClicked() {
                            MainThreadRunner.INSTANCE.runOnMainThread(() -> {
                                // Clicks before GMA accepts the mapper are dropped.
                                if (mediationNativeAdCallback != null)
                                    mediationNativeAdCallback.reportAdClicked();
                            });
                        }
                    })
                    .build();

            try {
                // The floor is set on the built loader before loadAd, with the same fp parsing and
                // 0.0 fallback.
                crackleAdLoader.sfp(Integer.parseInt(serverParams.getFloorPrice()) / 100.0);
            } catch (Throwable e) {
                crackleAdLoader.sfp(0.0);
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
            }

            // Starts loading once the loader, floor and country are all set.
            crackleAdLoader.loadAd();
        } catch (Throwable e) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
        }
    }

    /**
     * Static helper for app code. It binds the GMA native ad to nativeAdView, clears the view's
     * children and adds the view that CrackleGamNativeAdView builds from the binder, keyed by the
     * response ID. It returns the same nativeAdView it was given.
     */
    public static NativeAdView showNativeAd(@NonNull Context context, @NonNull NativeAd googleNativeAd, @NonNull NativeAdView nativeAdView, @NonNull CrackleNativeAdViewBinder crackleNativeAdViewBinder) {
        nativeAdView.setNativeAd(googleNativeAd);

        nativeAdView.removeAllViews();
        String auctionLabel = "";
        // The label stays empty when the ad has no response info or no response ID.
        if (googleNativeAd.getResponseInfo() != null && googleNativeAd.getResponseInfo().getResponseId() != null)
            auctionLabel = googleNativeAd.getResponseInfo().getResponseId();
        nativeAdView.addView(CrackleGamNativeAdView.INSTANCE.showNativeAd(context, auctionLabel, crackleNativeAdViewBinder));

        return nativeAdView;
    }
    //endregion

    //region class
    public static class ServerParams {
        /**
         * Fields are public and final and are also exposed through getters. Values come from the
         * parameter JSON or the defaults.
         */
        public final String adUnitId;
        public final String country;
        public final String floorPrice;
        public final String adaptive;

        public ServerParams(String adUnitId, String country, String floorPrice, String adaptive) {
            this.adUnitId = adUnitId;
            this.country = country;
            this.floorPrice = floorPrice;
            this.adaptive = adaptive;
        }

        /**
         * Used when the parameter is missing or cannot be parsed. floorPrice "0" parses cleanly,
         * so the floor becomes 0.0 without logging an error.
         */
        public ServerParams() {
            this.adUnitId = "";
            this.country = "";
            this.floorPrice = "0";
            this.adaptive = "";
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public String getAdaptive() {
            return adaptive;
        }

        public String getCountry() {
            return country;
        }

        public String getFloorPrice() {
            return floorPrice;
        }
    }

    /**
     * Copies a CrackleNativeAd's assets into a NativeAdMapper for GMA, skipping any that are null.
     */
    public static class CrackleNativeAdMapper extends NativeAdMapper {
        /**
         * Constructs a new CrackleNativeAdMapper.
         */
        public CrackleNativeAdMapper(@NonNull Context context, @NonNull
                CrackleNativeAd crackleNativeAd) {
            // Each text asset is set only when present. Otherwise the mapper's value stays unset.
            if (crackleNativeAd.getHeadline() != null)
                setHeadline(crackleNativeAd.getHeadline());
            if (crackleNativeAd.getBody() != null)
                setBody(crackleNativeAd.getBody());
            if (crackleNativeAd.getCallToAction() != null)
                setCallToAction(crackleNativeAd.getCallToAction());
            if (crackleNativeAd.getStarRating() != null)
                setStarRating(crackleNativeAd.getStarRating());
            if (crackleNativeAd.getAdvertiser() != null)
                setAdvertiser(crackleNativeAd.getAdvertiser());

            if (crackleNativeAd.getStore() != null)
                setStore(crackleNativeAd.getStore());

            // The icon uses the ad's drawable when there is one; otherwise it is decoded from its
            // URI. Any exception leaves the icon unset without affecting the other assets.
            try {
                if (crackleNativeAd.getIconUri() != null) {
                    if (crackleNativeAd.getIconDrawable() != null)
                        setIcon(new DrawableImage(crackleNativeAd.getIconDrawable(), crackleNativeAd.getIconUri()));
                    else {
                        // Opened through the ContentResolver, so the URI must be one it can open.
                        final InputStream inputStream = context.getContentResolver().openInputStream(crackleNativeAd.getIconUri());
                        final Drawable iconDrawable = Drawable.createFromStream(inputStream, crackleNativeAd.getIconUri().toString());
                        assert inputStream != null;
                        // The stream is closed once decoding is done.
                        inputStream.close();
                        setIcon(new DrawableImage(iconDrawable, crackleNativeAd.getIconUri()));
                    }
                }
            } catch (Exception ignore) {
            }

            try {
                // Same drawable-or-URI rule as the icon, wrapped in a single-element list. A
                // failure leaves the images unset.
                if (crackleNativeAd.getMainImageUri() != null) {
                    if (crackleNativeAd.getMainImageDrawable() != null)
                        setImages(Collections.singletonList(new DrawableImage(crackleNativeAd.getMainImageDrawable(), crackleNativeAd.getMainImageUri())));
                    else {
                        final InputStream inputStream = context.getContentResolver().openInputStream(crackleNativeAd.getMainImageUri());
                        final Drawable drawable = Drawable.createFromStream(inputStream, crackleNativeAd.getMainImageUri().toString());
                        assert inputStream != null;
                        inputStream.close();
                        setImages(Collections.singletonList(new DrawableImage(drawable, crackleNativeAd.getMainImageUri())));
                    }
                }
            } catch (Exception ignore) {
            }

            // The media view comes straight from the ad when it has one.
            if (crackleNativeAd.getMedia() != null)
                setMediaView(crackleNativeAd.getMedia());

            // Boolean.TRUE.equals treats a null result as no video.
            setHasVideoContent(Boolean.TRUE.equals(crackleNativeAd.isVideoContent()));

            // Specify that the mediation adapter handles clicks, while AdMob records impressions.
            setOverrideClickHandling(true);
            setOverrideImpressionRecording(false);
        }
    }

    /**
     * Minimal NativeAd.Image that returns the drawable and URI it was built with.
     */
    public static class DrawableImage extends NativeAd.Image {
        public final Drawable drawable;
        public final Uri uri;

        public DrawableImage(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        @NonNull
        @Override
        public Drawable getDrawable() {
            return drawable;
        }

        @Override
        public double getScale() {
            // Fixed at 1.0, so no scaling is requested.
            return 1.0;
        }

        @NonNull
        @Override
        public Uri getUri() {
            return uri;
        }
    }
    //endregion
}
