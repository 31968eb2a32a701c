package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
/* Loads native ads: the listener gets the ad, the AdListener the failures and events. */
public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
    private final AdListener adListener;
    private final Context context;
    private final OnAdManagerAdViewLoadedListener onAdManagerAdViewLoaded;
    private final AdSize[] adManagerAdViewSizes;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        onNativeAdLoaded = builder.onNativeAdLoaded;
        adListener = builder.adListener;
        context = builder.context;
        onAdManagerAdViewLoaded = builder.onAdManagerAdViewLoaded;
        adManagerAdViewSizes = builder.adManagerAdViewSizes;
    }

    public void loadAd(AdRequest request) {
        if (onAdManagerAdViewLoaded != null) {
            loadAdManagerAdView(request);
            return;
        }
        AdServing.post(() -> {
            LoadAdError error = AdServing.check(adUnitId);
            if (error != null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
                return;
            }
            NativeAd ad = new NativeAd(adUnitId);
            if (onNativeAdLoaded != null) {
                onNativeAdLoaded.onNativeAdLoaded(ad);
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /** A loader asked for banner views answers with a banner view of its first size; the impression
        is reported when the view is first attached to a window. */
    private void loadAdManagerAdView(AdRequest request) {
        AdManagerAdView view = new AdManagerAdView(context);
        view.setAdUnitId(adUnitId);
        view.setAdSize(adManagerAdViewSizes.length > 0 ? adManagerAdViewSizes[0] : AdSize.BANNER);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        view.removeOnAttachStateChangeListener(this);
                        if (adListener != null) {
                            adListener.onAdImpression();
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                onAdManagerAdViewLoaded.onAdManagerAdViewLoaded(view);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
            }

            @Override
            public void onAdClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
        view.loadAd(request);
    }

    public static class Builder {
        private final String adUnitId;
        private final Context context;
        private OnAdManagerAdViewLoadedListener onAdManagerAdViewLoaded;
        private AdSize[] adManagerAdViewSizes;
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
            this.context = context;
        }

        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... adSizes) {
            onAdManagerAdViewLoaded = listener;
            adManagerAdViewSizes = adSizes;
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            onNativeAdLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
