package tech.jalvalor.mediation.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxAppOpenAdapter;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxNativeAdAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.ads.UnityAds;
import com.unity3d.mediation.LevelPlay;
import com.vungle.ads.VungleAds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tech.jalvalor.core_sdk.AdSize;
import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.CrackleSdk;
import tech.jalvalor.core_sdk.CrackleSettings;
import tech.jalvalor.core_sdk.ads.CrackleAdLoader;
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd;
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd;
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView;
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleMaxNativeAdView;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd;
import tech.jalvalor.core_sdk.core.AdMediationManager;
import tech.jalvalor.core_sdk.core.AdNetwork;
import tech.jalvalor.core_sdk.core.PlacementInfo;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener;

@Keep
public class CrackleMediationAdapter extends MediationAdapterBase
        implements
        MaxAdViewAdapter,
        MaxInterstitialAdapter,
        MaxRewardedAdapter,
        MaxAppOpenAdapter,
        MaxNativeAdAdapter {

    private static final String DOMAIN_NAME = "crackle";
    /**
     * Each field holds one ad per format. A new load replaces it, and show and onDestroy act on
     * the latest one.
     */
    private CrackleMediationAdView crackleAdView;
    private CrackleAppOpenAd crackleAppOpenAd;
    private CrackleInterstitialAd crackleInterstitialAd;
    private CrackleRewardedAd crackleRewardedAd;
    private CrackleAdLoader crackleAdLoader;

    public CrackleMediationAdapter(AppLovinSdk appLovinSdk) {
        super(appLovinSdk);
    }

    private MaxNativeAd convertToMaxAd(Context context, CrackleNativeAd crackleNativeAd) {
        class CrackleNativeMaxAd extends MaxNativeAd {
            public CrackleNativeMaxAd(MaxNativeAd.Builder builder) {
                super(builder);
            }

            @Override
            public boolean prepareForInteraction(List<View> list, ViewGroup viewGroup) {
                super.prepareForInteraction(list, viewGroup);
                try {
                    // Name "1" gets no wrapper view. Only the base preparation above runs.
                    if (crackleNativeAd.getName().equals("1")) {
                        return true;
                    } else if (crackleNativeAd.getName().equals("3") || crackleNativeAd.getName().equals("14")) {
                        if (viewGroup instanceof MaxNativeAdView) {
                            MaxNativeAdView maxNativeAdView = (MaxNativeAdView) viewGroup;
                            View mainView = maxNativeAdView.getMainView();
                            // The main view is detached before it is passed to the wrapper,
                            // because an Android view can have only one parent at a time.
                            maxNativeAdView.removeView(mainView);
                            // In this branch the clickable views are a fixed set: icon, title,
                            // advertiser, body and call-to-action. The caller's list is ignored.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(maxNativeAdView.getIconImageView());
                            clickableViews.add(maxNativeAdView.getTitleTextView());
                            clickableViews.add(maxNativeAdView.getAdvertiserTextView());
                            clickableViews.add(maxNativeAdView.getBodyTextView());
                            clickableViews.add(maxNativeAdView.getCallToActionButton());
                            maxNativeAdView.addView(
                                    new CrackleMaxNativeAdView(
                                            context,
                                            crackleNativeAd,
                                            mainView,
                                            viewGroup,
                                            getMediaView(),
                                            clickableViews
                                    )
                            );
                        } else {
                            new CrackleMaxNativeAdView(
                                    context,
                                    crackleNativeAd,
                                    null,
                                    viewGroup,
                                    getMediaView(),
                                    list
                            );
                        }
                    } else {
                        // This appends the media view to the caller's list in place, so the list
                        // passed to the wrapper also makes the media view clickable.
                        list.add(getMediaView());
                        new CrackleMaxNativeAdView(
                                context,
                                crackleNativeAd,
                                null,
                                viewGroup,
                                getMediaView(),
                                list
                        );
                    }
                } catch (Throwable th) {
                    AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s1&av=" + getAdapterVersion());
                }
                // This returns true whatever happened above, including when wrapping threw and was
                // only logged.
                return true;
            }
        }

        try {
            MaxNativeAd.MaxNativeAdImage icon = null;
            if (crackleNativeAd.getIconDrawable() != null) {
                icon = new MaxNativeAd.MaxNativeAdImage(crackleNativeAd.getIconDrawable());
            } else {
                if (crackleNativeAd.getName().equals("5")) {
                    try {
                        // For name "5" the icon is built from its URI here. This blocks the
                        // calling thread for up to 2 seconds. On timeout or failure the icon stays
                        // null and the ad is still built.
                        Drawable drawable = (Drawable) createDrawableFuture(String.valueOf(crackleNativeAd.getIconUri()),
                                context.getResources()).get(2L, TimeUnit.SECONDS);
                        if (drawable != null) {
                            icon = new MaxNativeAd.MaxNativeAdImage(drawable);
                        }
                    } catch (Throwable th) {
                        AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s1&av=" + getAdapterVersion());
                    }
                } else {
                    icon = new MaxNativeAd.MaxNativeAdImage(crackleNativeAd.getIconUri());
                }
            }

            MaxNativeAd.MaxNativeAdImage image;
            if (crackleNativeAd.getMainImageDrawable() != null) {
                image = new MaxNativeAd.MaxNativeAdImage(crackleNativeAd.getMainImageDrawable());
            } else {
                image = new MaxNativeAd.MaxNativeAdImage(crackleNativeAd.getMainImageUri());
            }
            return new CrackleNativeMaxAd(
                    new MaxNativeAd.Builder()
                            .setAdFormat(MaxAdFormat.NATIVE)
                            .setTitle(crackleNativeAd.getHeadline())
                            .setAdvertiser(crackleNativeAd.getAdvertiser() != null ? crackleNativeAd.getAdvertiser() : crackleNativeAd.getStore())
                            .setBody(crackleNativeAd.getBody())
                            .setCallToAction(crackleNativeAd.getCallToAction())
                            .setIcon(icon)
                            .setMediaView(crackleNativeAd.getMedia())
                            .setOptionsView(crackleNativeAd.getOptionsView())
                            .setMainImage(image)
                            .setStarRating(crackleNativeAd.getStarRating())
            );
        } catch (Throwable th) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()), "adapter=s1&av=" + getAdapterVersion());
            // If any field fails, the result is an empty ad rather than null. Because it is still
            // a CrackleNativeMaxAd, the interaction override above still applies.
            return new CrackleNativeMaxAd(new MaxNativeAd.Builder());
        }
    }

    private ServerParams getServerParams(@NonNull Bundle bundle) {
        return new ServerParams(
                bundle.getString("country", ""),
                bundle.getString("fp", "0")
        );
    }

    // Packs each version component into two decimal digits.
    private long getVersionCode(String version) {
        try {
            long number = 0;
            // Everything except digits and dots is dropped first, so "8.1.0-beta" is read as
            // "8.1.0". Any parse failure, such as a first component too long for an int, makes the
            // method return 0.
            String[] versionDigits = version.replaceAll("[^0-9.]", "").split("\\.");
            for (String digit : versionDigits) {
                long value;
                // Only the first non-zero component keeps all its digits. Later components longer
                // than two digits are cut to their first two, so "7.120.3" packs as 7, 12, 3 =
                // 71203. Empty components, as in "8..1", count as 0.
                if (number != 0 && digit.length() > 2) {
                    value = Integer.parseInt(digit.substring(0, 2));
                } else if (digit.isEmpty()) {
                    value = 0;
                } else {
                    value = Integer.parseInt(digit);
                }
                number = (number * 100) + value;
            }
            return number;
        } catch (Throwable th) {
            return 0;
        }
    }

    private void setDtMediationData() {
        try {
            AdMediationManager.INSTANCE.setMediationInfo("6_ra", new PlacementInfo(AdNetwork.Max, "MAX~~~" + AppLovinSdk.VERSION));
        } catch (Throwable ignored) {
        }
    }

    private void setGmaMediationData() {
        try {
            AdMediationManager.INSTANCE.setMediationInfo("3_ra", new PlacementInfo(AdNetwork.Max, mediationTag()));
            AdMediationManager.INSTANCE.setMediationInfo("14_ra", new PlacementInfo(AdNetwork.Max, mediationTag()));
            AdMediationManager.INSTANCE.setMediationInfo("16_ra", new PlacementInfo(AdNetwork.Max, mediationTag()));
        } catch (Throwable ignored) {
        }
    }

    private void setIsMediationData() {
        try {
            // The version is read through reflection, and each network setter has its own try. A
            // network whose classes are absent at runtime then skips only its own entry, because
            // NoClassDefFoundError is caught as a Throwable.
            String version = (String) LevelPlay.class.getMethod("getSdkVersion").invoke(null);
            if (version != null) {
                String isVersion = "MAX" + getVersionCode(version + ".0") + "SDK" + AppLovinSdk.VERSION_CODE;
                AdMediationManager.INSTANCE.setMediationInfo("2_ra", new PlacementInfo(AdNetwork.Max, isVersion));
                AdMediationManager.INSTANCE.setMediationInfo("9_ra", new PlacementInfo(AdNetwork.Max, isVersion));
            }
        } catch (Throwable ignored) {
        }
    }

    private void setMintegralMediationData() {
        try {
            // The same fixed value is registered under both keys.
            AdMediationManager.INSTANCE.setMediationInfo("5_ra", new PlacementInfo(AdNetwork.Max, "Y+H6DFttYrPQYcI9+F2F+F5/Hv=="));
            AdMediationManager.INSTANCE.setMediationInfo("12_ra", new PlacementInfo(AdNetwork.Max, "Y+H6DFttYrPQYcI9+F2F+F5/Hv=="));
        } catch (Throwable ignored) {
        }
    }

    private void setUnityMediationData() {
        try {
            Field declaredField = UnityAds.class.getDeclaredField("version");
            // setAccessible lets the field be read even when it is not public.
            declaredField.setAccessible(true);
            String unityVersion = (String) declaredField.get(null);
            AdMediationManager.INSTANCE.setMediationInfo("4_ra", new PlacementInfo(AdNetwork.Max, "MAX~~~" + AppLovinSdk.VERSION + "~~~" + unityVersion + ".0"));
        } catch (Throwable ignored) {
        }
    }

    private void setVungleMediationData() {
        try {
            Object result = VungleAds.class.getMethod("getSdkVersion").invoke(null);
            // Only a non-empty string is recorded. Any other result leaves this key unset.
            if (result instanceof String && !((String) result).isEmpty()) {
                String vungleVersion = (String) result;
                AdMediationManager.INSTANCE.setMediationInfo("11_ra", new PlacementInfo(AdNetwork.Max, vungleVersion + ".0"));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * This runs on every load as well as on initialize, so the consent and mute settings follow
     * the latest request's parameters.
     */
    private void updateUserAndMediationInfo(MaxAdapterParameters maxAdapterParameters) {
        // Each setter catches its own failures, so this order does not affect which entries get
        // set.
        setIsMediationData();
        setMintegralMediationData();
        setDtMediationData();
        setUnityMediationData();
        setGmaMediationData();
        setVungleMediationData();
        try {
            Boolean dns = maxAdapterParameters.isDoNotSell();
            // Each consent value is forwarded only when it is non-null, so an unknown value does
            // not overwrite one set earlier.
            if (dns != null) {
                CrackleSettings.INSTANCE.setDoNotTrackStatus(dns);
            }
        } catch (Throwable ignored) {
        }

        try {
            Boolean gdpr = maxAdapterParameters.hasUserConsent();
            if (gdpr != null) {
                CrackleSettings.INSTANCE.setGdprConsent(gdpr);
            }
        } catch (Throwable ignored) {
        }

        try {
            String gdprString = maxAdapterParameters.getConsentString();
            if (gdprString != null) {
                CrackleSettings.INSTANCE.setGdprConsentString(gdprString);
            }
        } catch (Throwable ignored) {
        }

        try {
            Bundle serverParams = maxAdapterParameters.getServerParameters();
            // Mute is changed only when the key is present. If the bundle is null, the exception
            // is swallowed here.
            if (serverParams.containsKey("is_muted")) {
                CrackleSettings.INSTANCE.setMuteVideo(serverParams.getBoolean("is_muted"));
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public String getAdapterVersion() {
        return "1.2.0.0";
    }

    @Override
    public String getSdkVersion() {
        return "1.2.0";
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters maxAdapterInitializationParameters, Activity activity, MaxAdapter.OnCompletionListener onCompletionListener) {
        try {
            AdMediationManager.INSTANCE.setAdapterId("1");
            updateUserAndMediationInfo(maxAdapterInitializationParameters);
            // Success is reported only from the SDK's completion callback, and only after the
            // consent settings above are in place. The application context is used, so no activity
            // is retained.
            CrackleSdk.INSTANCE.initialize(activity.getApplicationContext(),
                    () -> onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, DOMAIN_NAME));
        } catch (Throwable th) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=" + getAdapterVersion());
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, th.getMessage());
        }
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters maxAdapterResponseParameters, MaxAdFormat adFormat, Activity activity, MaxAdViewAdapterListener maxAdViewAdapterListener) {
        try {
            AdMediationManager.INSTANCE.setAdapterId("1");
            updateUserAndMediationInfo(maxAdapterResponseParameters);
            crackleAdView = new CrackleMediationAdView(activity);

            // Only BANNER, MREC and LEADER map to a size. Any other format fails with
            // INVALID_CONFIGURATION before a listener is set or a load starts.
            if (adFormat == MaxAdFormat.BANNER) {
                crackleAdView.setAdSizes(AdSize.BANNER.INSTANCE);
            } else if (adFormat == MaxAdFormat.MREC) {
                crackleAdView.setAdSizes(AdSize.RECTANGLE.INSTANCE);
            } else if (adFormat == MaxAdFormat.LEADER) {
                crackleAdView.setAdSizes(AdSize.LEADERBOARD.INSTANCE);
            } else {
                maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
                return;
            }

            // The listener is registered before loadAd so that early callbacks are not lost.
            crackleAdView.setListener(new CrackleAdViewAdListener() {
                @Override
                public void onAdClicked() {
                    maxAdViewAdapterListener.onAdViewAdClicked();
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adsError) {
                    // Every load error is reported as NO_FILL, whatever the AdsError says.
                    maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                }

                @Override
                public void onAdLoaded(double rate) {
                    // The rate passed here is not forwarded to MAX.
                    maxAdViewAdapterListener.onAdViewAdLoaded(crackleAdView.getView());
                }
            });
            ServerParams serverParams = getServerParams(maxAdapterResponseParameters.getCustomParameters());
            try {
                // The floor arrives as an integer percent string and is passed on as a fraction.
                // "25" becomes 0.25, and the default "0" becomes 0.0. A non-integer such as "2.5"
                // throws, so the floor is set to 0.0 and the failure is logged.
                double rate = Integer.parseInt(serverParams.getFloorPercent());
                crackleAdView.sfp(rate / 100);
            } catch (Throwable tr) {
                crackleAdView.sfp(0.0);
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(tr.getStackTrace()), "adapter=s1&av=" + getAdapterVersion());
            }
            AdMediationManager.INSTANCE.setCountryCode(activity.getBaseContext(), serverParams.getCountry());
            crackleAdView.setAdUnit(maxAdapterResponseParameters.getThirdPartyAdPlacementId());
            crackleAdView.loadAd();
        } catch (Throwable th) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=" + getAdapterVersion());
        }
    }

    @Override
    public void loadAppOpenAd(@NonNull MaxAdapterResponseParameters maxAdapterResponseParameters, @Nullable Activity activity, @NonNull MaxAppOpenAdapterListener maxAppOpenAdapterListener) {
        try {
            // Without an activity there is no context to build the ad from, so the load fails at
            // once with MISSING_ACTIVITY.
            if (activity == null) {
                maxAppOpenAdapterListener.onAppOpenAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY);
                return;
            }
            AdMediationManager.INSTANCE.setAdapterId("1");
            updateUserAndMediationInfo(maxAdapterResponseParameters);
            Context context = activity.getBaseContext();
            crackleAppOpenAd = new CrackleAppOpenAd(
                    context,
                    maxAdapterResponseParameters.getThirdPartyAdPlacementId()
            );
            crackleAppOpenAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdClicked() {
                    maxAppOpenAdapterListener.onAppOpenAdClicked();
                }

                @Override
                public void onAdDismissed() {
                    maxAppOpenAdapterListener.onAppOpenAdHidden();
                }

                @Override
                public void onAdDisplayed() {
                    maxAppOpenAdapterListener.onAppOpenAdDisplayed();
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adsError) {
                    maxAppOpenAdapterListener.onAppOpenAdLoadFailed(MaxAdapterError.NO_FILL);
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError adsError) {
                    maxAppOpenAdapterListener.onAppOpenAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                }

                @Override
                public void onAdLoaded(double rate) {
                    maxAppOpenAdapterListener.onAppOpenAdLoaded();
                }
            });
            ServerParams serverParams = getServerParams(maxAdapterResponseParameters.getCustomParameters());
            try {
                double rate = Integer.parseInt(serverParams.getFloorPercent());
                crackleAppOpenAd.sfp(rate / 100);
            } catch (Throwable tr) {
                crackleAppOpenAd.sfp(0.0);
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(tr.getStackTrace()), "adapter=s1&av=" + getAdapterVersion());
            }
            AdMediationManager.INSTANCE.setCountryCode(activity.getBaseContext(), serverParams.getCountry());
            crackleAppOpenAd.loadAd();
        } catch (Throwable th) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=" + getAdapterVersion());
        }
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        try {
            AdMediationManager.INSTANCE.setAdapterId("1");
            updateUserAndMediationInfo(maxAdapterResponseParameters);
            Context context = activity.getBaseContext();
            crackleInterstitialAd = new CrackleInterstitialAd(
                    context,
                    maxAdapterResponseParameters.getThirdPartyAdPlacementId()
            );
            crackleInterstitialAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdClicked() {
                    maxInterstitialAdapterListener.onInterstitialAdClicked();
                }

                @Override
                public void onAdDismissed() {
                    maxInterstitialAdapterListener.onInterstitialAdHidden();
                }

                @Override
                public void onAdDisplayed() {
                    maxInterstitialAdapterListener.onInterstitialAdDisplayed();
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adsError) {
                    maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError adsError) {
                    maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                }

                @Override
                public void onAdLoaded(double rate) {
                    maxInterstitialAdapterListener.onInterstitialAdLoaded();
                }
            });
            ServerParams serverParams = getServerParams(maxAdapterResponseParameters.getCustomParameters());
            try {
                double rate = Integer.parseInt(serverParams.getFloorPercent());
                crackleInterstitialAd.sfp(rate / 100);
            } catch (Throwable tr) {
                crackleInterstitialAd.sfp(0.0);
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(tr.getStackTrace()), "adapter=s1&av=" + getAdapterVersion());
            }
            AdMediationManager.INSTANCE.setCountryCode(activity.getBaseContext(), serverParams.getCountry());
            crackleInterstitialAd.loadAd();
        } catch (Throwable th) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=" + getAdapterVersion());
        }
    }

    @Override
    public void loadNativeAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxNativeAdAdapterListener maxNativeAdAdapterListener) {
        try {
            AdMediationManager.INSTANCE.setAdapterId("1");
            updateUserAndMediationInfo(maxAdapterResponseParameters);
            Context context = activity.getBaseContext();
            CrackleAdLoader.Builder builder = new CrackleAdLoader.Builder(
                    context,
                    maxAdapterResponseParameters.getThirdPartyAdPlacementId()
            );

            // Load success is reported here, with the converted ad and no extras. For that reason
            // the listener's onAdLoaded below does nothing.
            crackleAdLoader = builder.forNativeAd(crackleNativeAd -> {
                maxNativeAdAdapterListener.onNativeAdLoaded(convertToMaxAd(context, crackleNativeAd), null);
                return null;
            }).withCrackleListener(new CrackleAdViewAdListener() {
                @Override
                public void onAdClicked() {
                    maxNativeAdAdapterListener.onNativeAdClicked();
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adsError) {
                    maxNativeAdAdapterListener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL);
                }

                @Override
                public void onAdLoaded(double rate) {
                }
            }).build();
            ServerParams serverParams = getServerParams(maxAdapterResponseParameters.getCustomParameters());
            try {
                double rate = Integer.parseInt(serverParams.getFloorPercent());
                crackleAdLoader.sfp(rate / 100);
            } catch (Throwable tr) {
                crackleAdLoader.sfp(0.0);
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(tr.getStackTrace()), "adapter=s1&av=" + getAdapterVersion());
            }
            AdMediationManager.INSTANCE.setCountryCode(activity.getBaseContext(), serverParams.getCountry());
            crackleAdLoader.loadAd();
        } catch (Throwable th) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=" + getAdapterVersion());
        }
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxRewardedAdapterListener maxRewardedAdapterListener) {
        try {
            AdMediationManager.INSTANCE.setAdapterId("1");
            updateUserAndMediationInfo(maxAdapterResponseParameters);
            Context context = activity.getBaseContext();
            crackleRewardedAd = new CrackleRewardedAd(
                    context,
                    maxAdapterResponseParameters.getThirdPartyAdPlacementId()
            );
            crackleRewardedAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdClicked() {
                    maxRewardedAdapterListener.onRewardedAdClicked();
                }

                @Override
                public void onAdDismissed() {
                    maxRewardedAdapterListener.onRewardedAdHidden();
                }

                @Override
                public void onAdDisplayed() {
                    maxRewardedAdapterListener.onRewardedAdDisplayed();
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError adsError) {
                    maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError adsError) {
                    maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                }

                @Override
                public void onAdLoaded(double rate) {
                    maxRewardedAdapterListener.onRewardedAdLoaded();
                }
            });
            // The reward keeps the amount and type from the SDK's reward object.
            crackleRewardedAd.setRewardedListener(crackleReward ->
                    maxRewardedAdapterListener.onUserRewarded(MaxRewardImpl.create(crackleReward.getAmount(), crackleReward.getLabel())));
            ServerParams serverParams = getServerParams(maxAdapterResponseParameters.getCustomParameters());
            try {
                double rate = Integer.parseInt(serverParams.getFloorPercent());
                crackleRewardedAd.sfp(rate / 100);
            } catch (Throwable tr) {
                crackleRewardedAd.sfp(0.0);
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(tr.getStackTrace()), "adapter=s1&av=" + getAdapterVersion());
            }
            AdMediationManager.INSTANCE.setCountryCode(activity.getBaseContext(), serverParams.getCountry());
            crackleRewardedAd.loadAd();
        } catch (Throwable th) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=" + getAdapterVersion());
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Each field is nulled after release, so a second onDestroy call does nothing.
            if (crackleAdView != null) {
                crackleAdView.destroy();
                crackleAdView = null;
            }
            if (crackleInterstitialAd != null) {
                crackleInterstitialAd.releaseInstance();
                crackleInterstitialAd = null;
            }
            if (crackleRewardedAd != null) {
                crackleRewardedAd.releaseInstance();
                crackleRewardedAd = null;
            }
            if (crackleAppOpenAd != null) {
                crackleAppOpenAd.releaseInstance();
                crackleAppOpenAd = null;
            }
            if (crackleAdLoader != null) {
                crackleAdLoader.destroy();
                crackleAdLoader = null;
            }
        } catch (Throwable th) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=" + getAdapterVersion());
        }
    }

    @Override
    public void showAppOpenAd(@NonNull MaxAdapterResponseParameters maxAdapterResponseParameters, @Nullable Activity activity, @NonNull MaxAppOpenAdapterListener maxAppOpenAdapterListener) {
        try {
            if (activity == null) {
                maxAppOpenAdapterListener.onAppOpenAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
                return;
            }
            // If the ad is not ready, display failure is reported and nothing is shown.
            if (crackleAppOpenAd.isReady()) {
                crackleAppOpenAd.showAd(activity);
            } else {
                maxAppOpenAdapterListener.onAppOpenAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        } catch (Throwable th) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=" + getAdapterVersion());
        }
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        try {
            if (crackleInterstitialAd.isReady()) {
                crackleInterstitialAd.showAd(activity);
            } else {
                maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        } catch (Throwable th) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=" + getAdapterVersion());
        }
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxRewardedAdapterListener maxRewardedAdapterListener) {
        try {
            if (crackleRewardedAd.isReady()) {
                crackleRewardedAd.showAd(activity);
            } else {
                maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        } catch (Throwable th) {
            AdMediationManager.INSTANCE.logSspException(Arrays.toString(th.getStackTrace()),
                    "adapter=s1&av=" + getAdapterVersion());
        }
    }

    /**
     * This holds the raw custom-parameter strings. floorPercent is expected to be an integer
     * percent, and country may be empty.
     */
    public static class ServerParams {
        public final String country;
        public final String floorPercent;

        public ServerParams(String country, String floorPercent) {
            this.country = country;
            this.floorPercent = floorPercent;
        }

        public String getCountry() {
            return country;
        }

        public String getFloorPercent() {
            return floorPercent;
        }
    }
}
