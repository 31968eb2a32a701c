package tech.jalvalor.core_sdk.ssp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder;
import tech.jalvalor.core_sdk.core.AdFormat;
import tech.jalvalor.core_sdk.core.AdLoadCallback;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener;
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener;

/**
 * An SSP adapter, found by class name and driven by the Crackle SDK. A Java interface, so Kotlin
 * callers may read its getters as properties (ssp.name, ssp.isBidSupported) or call them.
 * onAdShow runs when the ad is shown; onPaidEvent gets the price the SSP reports for it.
 */
@Keep
public interface SSP {
    /** The SSP's id, e.g. "3"; keys of the SDK's SSP map and of the crackle key ("s3="). */
    String getName();

    /** Only adapters whose version starts with the SDK's ("1.2.0") are loaded. */
    String getAdapterVersion();

    String getSdkVersion();

    boolean isBidSupported();

    boolean isAppOpenSupported();

    boolean isCachingSupported();

    boolean isAdAttributionEnabled();

    /** False: the SSP is usable before its init callback. */
    boolean isInitRequired();

    boolean isCompatibleWithPublisher();

    boolean isInterstitialSupported();

    boolean isRewardedSupported();

    boolean isRewardedInterstitialSupported();

    boolean isNativeAdSupported();

    /** Full-screen native: whether a native ad may be shown as an interstitial. */
    boolean isFSNSupported();

    boolean canPassKeyValueInReporting();

    boolean canSetFloorPrice();

    boolean isBannerAdSupported(AdFormat adFormat);

    /** Starts the SSP's SDK with its key from the crackle key; onInitSuccess runs once it is ready. */
    void init(Context context, String appKey, String classPath, int initMode, String crackleId,
              Function0<Unit> onInitSuccess);

    void getBid(Context context, String adUnitId, AdFormat adFormat, double floorPrice,
                String apsAdFormat, boolean coppa, String customTargeting, AdLoadCallback callback);

    void setAppVolume(Context context, double appVolume);

    void registerWebView(WebView webView);

    void loadAppOpenAd(Context context, String adUnitId, CrackleAdListener listener,
                       Function0<Unit> onAdShow, Function1<Double, Unit> onPaidEvent, double ecpm,
                       Object extras, long timeout, Bundle extraInfo, int refreshCount,
                       String placement);

    void loadInterstitialAd(Context context, String adUnitId, CrackleAdListener listener,
                            Function0<Unit> onAdShow, Function1<Double, Unit> onPaidEvent,
                            double ecpm, Object extras, long timeout, Bundle extraInfo,
                            int refreshCount, String nativeAdUnitId, String placement);

    void loadRewardedAd(Context context, String adUnitId, CrackleAdListener listener,
                        Function0<Unit> onAdShow, Function1<Double, Unit> onPaidEvent, double ecpm,
                        Object extras, String interstitialAdUnitId, long timeout, Bundle extraInfo,
                        int refreshCount, String nativeAdUnitId, String placement);

    void loadRewardedInterstitialAd(Context context, String adUnitId, CrackleAdListener listener,
                                    Function0<Unit> onAdShow, Function1<Double, Unit> onPaidEvent,
                                    double ecpm, Object extras, String interstitialAdUnitId,
                                    long timeout, Bundle extraInfo, int refreshCount,
                                    String nativeAdUnitId, String placement);

    void loadBannerAd(Context context, String adUnitId, List<AdFormat> adFormat,
                      CrackleAdViewAdListener listener, Function0<Unit> onAdShow,
                      Function1<Double, Unit> onPaidEvent, double ecpm, Object extras,
                      long timeout, Bundle extraInfo, int refreshCount, boolean bannerLWRefresh,
                      String placement, String requestTag);

    void loadUnifiedAd(Context context, String adUnitId, List<AdFormat> adFormat,
                       CrackleAdViewAdListener listener, Function0<Unit> onAdShow,
                       Function1<Double, Unit> onPaidEvent, double ecpm, Object extras,
                       long timeout, Bundle extraInfo, int refreshCount, boolean bannerLWRefresh,
                       String placement, String crackleAdType, String requestTag);

    void loadNativeAd(Context context, String adUnitId, CrackleAdViewAdListener listener,
                      Function0<Unit> onAdShow, Function1<Double, Unit> onPaidEvent, double ecpm,
                      Object extras, long timeout, Bundle extraInfo, int refreshCount,
                      String placement, String requestTag);

    void showAppOpenAd(Activity activity, Object ad, CrackleAdListener listener,
                       Function0<Unit> onAdShow, Function1<Double, Unit> onPaidEvent);

    /** fsnHolderId: how long, in seconds, a full-screen native ad stays before it may close. */
    void showInterstitialAd(Activity activity, Object ad, CrackleAdListener listener,
                            Function0<Unit> onAdShow, Function1<Double, Unit> onPaidEvent,
                            int fsnHolderId);

    void showRewardedAd(Activity activity, Object ad, CrackleAdListener listener,
                        CrackleUserRewardListener rewardListener, Function0<Unit> onAdShow,
                        Function1<Double, Unit> onPaidEvent, int fsnHolderId);

    void showRewardedInterstitialAd(Activity activity, Object ad, CrackleAdListener listener,
                                    CrackleUserRewardListener rewardListener,
                                    Function0<Unit> onAdShow, Function1<Double, Unit> onPaidEvent,
                                    int fsnHolderId);

    ViewGroup showNativeAd(Context context, CrackleNativeAd ad, CrackleNativeAdViewBinder binder);

    ViewGroup showMaxNativeAd(Context context, CrackleNativeAd ad, View mediaView,
                              ViewGroup container, View adPlaceHolder, List<View> clickableViews);

    void destroyBannerAd(Object ad);

    void destroyNativeAd(CrackleNativeAd ad);
}
