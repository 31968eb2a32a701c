/*
 * Loads and shows Google Mobile Ads banners by trying the configured ad unit ids in order, one
 * after another. loadAdInternal resets the index, and loadNextAdUnit builds a fresh AdView for the
 * current id and requests it. On failure, adListener moves on to the next id until the list runs
 * out; on success it sets adLoaded, which isReady reports. Every callback tracks an adapter-level
 * event and then forwards to mInternalAdListener from the base class. showAd moves the view into
 * the caller's container, and the autoRefresh flag decides whether the view is resumed or kept
 * paused.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class AdmobBannerAdHelper extends OxBannerAdHelper {
    /**
     * Written from the ad callbacks and read by isReady. Being volatile, any thread sees the
     * latest value.
     */
    public volatile boolean adLoaded;
    /**
     * When false, showAd leaves the view paused, so the banner does not refresh while shown.
     */
    public boolean autoRefresh = true;
    public AdView adView;

    public AdmobBannerAdHelper(Activity context, String placement) {
        super(context, placement);
    }

    @Override
    public void loadAdInternal(String placement, boolean isLottery) {
        super.loadAdInternal(placement, isLottery);
        // Cleared before the first attempt, so isReady stays false until a new onAdLoaded.
        adLoaded = false;
        this.placement = placement;
        // Starts at -1 because loadNextAdUnit increments before indexing, so the first attempt
        // uses index 0.
        layers = -1;
        AdLog.logDebug("Request AdmobBannerAdHelper ，" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());
        loadNextAdUnit();
    }


    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        //判断是否限制show
        if (AdRestrictManager.getInstance().isShowRestricted("banner")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            // A restricted show leaves the view and the container untouched.
            callShowRestrict();
            return;
        }
        if (adView == null || adContainer == null) {
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }
        // A null error code means ready. When not ready, the show attempt is still tracked as "Ad
        // Not Ready" and the method goes on to attach the view.
        clientInvokingShowAd(placement, isReady() ? null : "Ad Not Ready");
        // Past the memory limit, it returns before attaching, so the base showAd never runs and
        // mShowPlacement keeps its old value.
        if (OxRemoteConfigHelper.isMemoryLimitReached("banner")) {
            AdEventUtil.trackAdMemoryLimitedEvent("banner", adUnitId, placement, mTag);
            return;
        }
        if (autoRefresh) {
            adView.resume();
        }
        adView.setVisibility(View.VISIBLE);
        // An Android view can have only one parent, and addView throws if the view is still
        // attached elsewhere, so it is detached first.
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        // Clears the container so it holds only this banner.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // Runs after the view is attached; the base records mShowPlacement for the later
        // impression, click and revenue reports.
        super.showAd(adContainer, placement);
    }

    @Override
    public void hidAd() {

        // There is no view before the first load or after destroyAd.
        if (adView == null) {
            return;
        }

        adView.setVisibility(View.GONE);
        // Pausing stops the banner refreshing while it is hidden.
        pauseAdView();
    }

    @Override
    public void startAutoRefresh() {
        autoRefresh = true;
        // The flag is kept even with no view yet, so the next showAd resumes the view.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void stopAutoRefresh() {
        autoRefresh = false;
        pauseAdView();
    }

    @Override
    public boolean isReady() {
        return adLoaded;
    }

    /**
     * Moves to the next configured ad unit id and starts loading it.
     */
    public final void loadNextAdUnit() {
        layers += 1;
        // True only for the attempt using the last id. With three ids, layers 0 and 1 give false
        // and layer 2 gives true.
        isAllFailed = !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1;
        // layers must be below the list size here; onAdFailedToLoad checks this before calling
        // again.
        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebug("Request AdmobBannerAdHelper frequency " + layers + ", id = " + adUnitId);
        // A new AdView per attempt, so callbacks and response info refer to the current ad unit.
        // A previous view still in a container may be showing an earlier ad and is kept.
        if (adView != null && adView.getParent() == null) {
            adView.destroy();
        }
        adView = new AdView(mActivity);
        // Each new view starts paused and stays paused until showAd or startAutoRefresh resumes
        // it.
        pauseAdView();
        // The size is worked out again for each attempt, so a change to mAdaptive applies to the
        // next id.
        adView.setAdSize(getAdSize(mActivity));
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(adListener);
        adView.setOnPaidEventListener(paidEventListener);

        AdRequest adRequest = new AdRequest.Builder().build();
        // Tracked before loadAd, so the request event comes before any callback for it.
        trackAdAdapterRequest("banner");
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


    /**
     * One listener is shared by every AdView this helper creates; it reads adView and adUnitId,
     * which always refer to the latest attempt.
     */
    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            ResponseInfo responseInfo = adView.getResponseInfo();
            String mediationAdapterClassName = null;
            if (responseInfo != null) {
                mediationAdapterClassName = responseInfo.getMediationAdapterClassName();
            }
            // Tracking uses the load placement, while the forwarded report uses mShowPlacement set
            // by showAd.
            AdEventUtil.trackAdAdapterClickEvent("banner", adUnitId, placement, null, mediationAdapterClassName, null, 0, null, 0.0, mTag, mTag);
            // Code to be executed when the user clicks on an ad.
            if (mInternalAdListener != null && adView != null) {
                mInternalAdListener.reportAdClick(adUnitId, mShowPlacement, null, mediationAdapterClassName, null, 0, null, 0.0);
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Code to be executed when the user is about to return to the app after tapping on an ad.
            ResponseInfo responseInfo = adView.getResponseInfo();
            String mediationAdapterClassName = null;
            if (responseInfo != null) {
                mediationAdapterClassName = responseInfo.getMediationAdapterClassName();
            }
            // Duration is measured by getDuration from mShowingTimestamp.
            AdEventUtil.trackAdAdapterCloseEvent("banner", adUnitId, placement, null, mediationAdapterClassName, null, 0, 0, null, 0.0, getDuration(mShowingTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClose(adUnitId, placement, null, mediationAdapterClassName, null, 0, 0, null, 0.0, getDuration(mShowingTimestamp));
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            // A failure clears readiness, even if an earlier attempt had loaded.
            adLoaded = false;
            // Code to be executed when an ad request fails.
            AdEventUtil.trackAdAdapterLoadFailedEvent("banner", adUnitId, placement, adError.getMessage(), getDuration(mRequestTimestamp), mTag);

            if (mInternalAdListener != null && adView != null) {
                // Each failed id is reported on its own, so a set BannerAdListener gets
                // onAdLoadFailed once per failed id, not only once at the end.
                mInternalAdListener.reportAdRequest(adUnitId, adError.getCode() + "", adError.getMessage(), placement, getDuration(mRequestTimestamp));
            }

            // Waterfall step: with three ids, a failure at layer 0 loads id 1, a failure at layer
            // 1 loads id 2, and a failure at layer 2 stops.
            if (layers < mAdUnitIds.size() - 1) {
                loadNextAdUnit();
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            // Code to be executed when an impression is recorded for an ad.
            ResponseInfo responseInfo = adView.getResponseInfo();
            String mediationAdapterClassName = null;
            if (responseInfo != null) {
                mediationAdapterClassName = responseInfo.getMediationAdapterClassName();
            }
            AdEventUtil.trackAdAdapterImpressionEvent("banner", adUnitId, placement, null, mediationAdapterClassName, "", 0, 0, null, 0.0, mTag, mTag);

            if (mInternalAdListener != null && adView != null) {
                mInternalAdListener.reportAdImpression(adUnitId, mShowPlacement, null, mediationAdapterClassName, "", 0, 0, null, 0.0);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Set before reporting, so listeners that call isReady in onAdLoaded see true.
            adLoaded = true;
            // Code to be executed when an ad finishes loading.
            ResponseInfo responseInfo = adView.getResponseInfo();
            String mediationAdapterClassName = null;
            if (responseInfo != null) {
                mediationAdapterClassName = responseInfo.getMediationAdapterClassName();
            }
            AdEventUtil.trackAdAdapterLoadedEvent("banner", adUnitId, placement, getDuration(mRequestTimestamp), null, mediationAdapterClassName, null, 0, 0, null, 0.0, mTag);

            if (mInternalAdListener != null && adView != null) {
                // The base handler may hide the banner right away if the memory limit has been
                // reached.
                mInternalAdListener.reportAdLoaded(adUnitId, placement, getDuration(mRequestTimestamp), null, mediationAdapterClassName, null, 0, 0, null, 0.0);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Code to be executed when an ad opens an overlay that covers the screen.
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdOpened();
            }
        }

    };

    /**
     * Logs paid revenue for the current view. The adapter name stays "unknown" when there is no
     * view or no response info.
     */
    public final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            String mediationAdapterClassName = "unknown";
            if (adView != null && adView.getResponseInfo() != null) {
                mediationAdapterClassName = adView.getResponseInfo().getMediationAdapterClassName();
            }
            AdEventUtil.logAdmobImpressionRevenue(adUnitId, "banner", mediationAdapterClassName, adValue, mShowPlacement, mTag, mTag);
        }
    };

    /**
     * Null-safe, so hidAd and stopAutoRefresh can run before any load.
     */
    public final void pauseAdView() {
        if (adView != null) {
            adView.pause();
        }
    }


    @Override
    public void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
        // Clearing the field makes later hidAd and pause calls do nothing, and makes showAd report
        // a null AdView.
        adView = null;
        super.destroyAd();
    }


    @NonNull
    public final AdSize getAdSize(@NonNull Context context) {
        // Adaptive size is used only with an Activity context and mAdaptive set. Width in dp is
        // pixels divided by density; for example, 1080 px at density 2.75 gives 392.7, cast to
        // 392. Otherwise it falls back to the standard 320x50 BANNER.
        if (context instanceof Activity && mAdaptive) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            int adWidth = (int) (outMetrics.widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        }

        return AdSize.BANNER;
    }
}
