/*
 * Forwards a Crackle banner view's load, failure and click events to the Google Mobile Ads
 * mediation callback, each on the main thread. On load it hands GMA the native View and stores the
 * returned banner callback in the adapter's mediationBannerAdCallback field, which onAdClicked
 * later reads. On failure it reports the error and destroys the Crackle view. When
 * isDestroyBannerInGma is set, a ViewAttachListener destroys the view after it leaves the window.
 */
package tech.jalvalor.customadapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView;
import tech.jalvalor.core_sdk.core.AdMediationManager;
import tech.jalvalor.core_sdk.core.MainThreadRunner;
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener;

public class BannerAdViewListener implements CrackleAdViewAdListener {
    private final CrackleMediationAdapter adapter;
    private final CrackleMediationAdView view;
    private final MediationAdLoadCallback callback;

    public BannerAdViewListener(CrackleMediationAdapter adapter, CrackleMediationAdView view, MediationAdLoadCallback callback) {
        this.adapter = adapter;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onAdLoaded(double adCpm) {
        MainThreadRunner.INSTANCE.runOnMainThread(() -> {
            try {
                final View nativeView = view.getView();
                final AtomicBoolean destroyed = new AtomicBoolean(false);
                if (AdMediationManager.INSTANCE.isDestroyBannerInGma()) {
                    AtomicLong attachTime = new AtomicLong(System.currentTimeMillis());
                    // Inside the lambda, this is still the BannerAdViewListener. attachTime starts
                    // at load time, so a detach within 200 ms of loading does not destroy the
                    // view.
                    nativeView.addOnAttachStateChangeListener(new ViewAttachListener(this, attachTime, destroyed, view));
                }
                nativeView.setTag(R.id.crackle_ad_view_tag, view);
                // callback is a raw MediationAdLoadCallback, so onSuccess returns Object and needs
                // the cast. The result replaces any banner callback stored earlier on the same
                // adapter.
                adapter.mediationBannerAdCallback = (MediationBannerAdCallback) callback.onSuccess((MediationBannerAd) () -> nativeView);
            } catch (Throwable e) {
                AdMediationManager.INSTANCE.logSspException(Arrays.toString(e.getStackTrace()), "adapter=s3&av=1.2.0.0");
            }
        });
    }

    @Override
    public void onAdFailedToLoad(@NonNull AdsError adError) {
        MainThreadRunner.INSTANCE.runOnMainThread(() -> {
            AdError error =
                    new AdError(adError.getCode(), adError.getMessage(), CrackleMediationAdapter.DOMAIN_NAME);
            callback.onFailure(error);
            view.destroy();
        });
    }

    @Override
    public void onAdClicked() {
        MainThreadRunner.INSTANCE.runOnMainThread(() -> {
            // Clicks that arrive before a successful load find the field null and are dropped.
            if (adapter.mediationBannerAdCallback != null)
                adapter.mediationBannerAdCallback.reportAdClicked();
        });
    }
}
