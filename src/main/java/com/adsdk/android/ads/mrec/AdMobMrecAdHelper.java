/*
 * Shows an AdMob medium-rectangle AdView and works through a waterfall of ad unit ids.
 * loadAdInternal resets the waterfall, and requestAd builds a new AdView for the next id; each
 * load failure reported to adListener moves on to the following id until the list runs out.
 * adLoaded is set by the listener callbacks and decides isReady and the "Ad Not Ready" error in
 * showAd. showAd moves the view into the caller's container and resumes it only while autoRefresh
 * is on; hiding, stopAutoRefresh and every new request pause it. Load, click, impression, close
 * and paid events go to AdEventUtil tracking and to the internal listener, tagged with the
 * mediation adapter class name.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.adsdk.core.AdEventListener;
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

public class AdMobMrecAdHelper extends OxMrecAdHelper {

    /**
     * The current waterfall view. requestAd replaces it on every step, and destroyAd sets it to
     * null, which turns hidAd and pauseAdView into no-ops.
     */
    public AdView adView;
    /**
     * Written from the AdListener callbacks and read through isReady, so it is volatile to make
     * each write visible to other threads.
     */
    public volatile boolean adLoaded;
    /**
     * Starts true, so a shown ad refreshes unless stopAutoRefresh has turned it off; showAd only
     * resumes the view while this is set.
     */
    public boolean autoRefresh = true;

    public AdMobMrecAdHelper(Activity activity, String placement) {
        super(activity, placement);
    }

    @Override
    public void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        super.destroyAd();
    }

    @Override
    public void hidAd() {
        if (adView == null) {
            return;
        }
        // Hiding does two things: it collapses the view and pauses it, so a hidden ad stops
        // refreshing until showAd or startAutoRefresh resumes it.
        adView.setVisibility(View.GONE);
        pauseAdView();
    }

    @Override
    public boolean isReady() {
        return adLoaded;
    }

    @Override
    public void loadAdInternal(String placement, boolean autoRefresh) {
        super.loadAdInternal(placement, autoRefresh);
        // Cleared so isReady reports false until the new waterfall produces a load.
        adLoaded = false;
        // Starts at -1 because requestAd increments before indexing, so the first request uses
        // index 0.
        layers = -1;
        this.placement = placement;
        AdLog.logDebug("Request AdMobMrecAdHelper \uff0c" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());
        requestAd();
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public void startAutoRefresh() {
        autoRefresh = true;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void stopAutoRefresh() {
        autoRefresh = false;
        pauseAdView();
    }

    // Requests an ad from the next ad unit id in the waterfall
    public final void requestAd() {
        layers++;
        // True only while the last id is being requested; with three ids that is when layers is 2.
        // An empty list gives false here, but the get on the next line needs at least one id.
        isAllFailed = !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1;
        adUnitId = mAdUnitIds.get(layers);

        AdLog.logDebug("Request AdMobMrecAdHelper frequency " + layers + ", id  = " + adUnitId);

        // A previous view still in a container may be showing an earlier ad and is kept.
        if (adView != null && adView.getParent() == null) {
            adView.destroy();
        }
        adView = new AdView(mActivity);
        // The new view is paused before it loads, so it does not refresh until showAd resumes it.
        pauseAdView();
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(adListener);
        adView.setOnPaidEventListener(paidEventListener);

        AdRequest adRequest = new AdRequest.Builder().build();

        trackAdAdapterRequest("mrec");

        adView.loadAd(adRequest);
    }

    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        // The restriction check runs before the null checks, so a restricted show is reported only
        // through callShowRestrict.
        if (AdRestrictManager.getInstance().isShowRestricted("mrec")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }
        if (adView == null || adContainer == null) {
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }
        String error = null;
        // A view that is not ready is still attached below; the error is only passed to
        // clientInvokingShowAd.
        if (!isReady()) {
            error = "Ad Not Ready";
        }
        clientInvokingShowAd(placement, error);

        // Once the memory limit is hit, the show call has already been reported but the view is
        // never attached to the container.
        if (OxRemoteConfigHelper.isMemoryLimitReached("mrec")) {
            AdEventUtil.trackAdMemoryLimitedEvent("mrec", adUnitId, placement, mTag);
            return;
        }

        if (autoRefresh) {
            adView.resume();
        }
        adView.setVisibility(View.VISIBLE);

        // A View can have only one parent, and addView throws if adView is still attached
        // elsewhere, for example to an earlier container.
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            // if the adView has a parent view, remove it from that parent
            ((ViewGroup) parent).removeView(adView);
        }

        // The container is emptied so that this ad is the only child it holds.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        super.showAd(adContainer, placement);
    }

    public final void pauseAdView() {
        if (adView != null) {
            adView.pause();
        }
    }

    public final OnPaidEventListener paidEventListener = new OnPaidEventListener() {

        @Override
        public void onPaidEvent(AdValue adValue) {
            // Stays "unknown" when there is no view or no response info, for example after
            // destroyAd.
            String networkName = "unknown";
            if (adView != null && adView.getResponseInfo() != null) {
                networkName = adView.getResponseInfo().getMediationAdapterClassName();
            }
            AdEventUtil.logAdmobImpressionRevenue(adUnitId, "mrec", networkName, adValue,
                    mShowPlacement, mTag, mTag);
        }
    };

    public final AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Set before tracking runs, so isReady is already true when the listener hears of the
            // load.
            adLoaded = true;

            ResponseInfo responseInfo = adView.getResponseInfo();
            String adapterName = null;
            if (responseInfo != null) {
                adapterName = responseInfo.getMediationAdapterClassName();
            }

            AdEventUtil.trackAdAdapterLoadedEvent("mrec", adUnitId, placement,
                    getDuration(mRequestTimestamp), null, adapterName, null, 0,
                    0L, null, 0.0, mTag);

            if (mInternalAdListener != null && adView != null) {
                mInternalAdListener.reportAdLoaded(adUnitId, placement,
                        getDuration(mRequestTimestamp), null, adapterName, null, 0,
                        0L, null, 0.0);
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            adLoaded = false;

            AdEventUtil.trackAdAdapterLoadFailedEvent("mrec", adUnitId, placement,
                    loadAdError.getMessage(), getDuration(mRequestTimestamp), mTag);

            if (mInternalAdListener != null && adView != null) {
                // A failure reaches the listener as a request report, with the numeric error code
                // turned into a string.
                mInternalAdListener.reportAdRequest(adUnitId, loadAdError.getCode() + "", loadAdError.getMessage(), placement,
                        getDuration(mRequestTimestamp));
            }

            // Failures move forward one id at a time. With three ids, a failure at layers 0
            // requests index 1, and a failure at layers 2 ends the waterfall with no further
            // request.
            if (layers < mAdUnitIds.size() - 1) {
                requestAd();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            String adapterName = null;
            ResponseInfo responseInfo = adView.getResponseInfo();
            if (responseInfo != null) {
                adapterName = responseInfo.getMediationAdapterClassName();
            }
            AdEventUtil.trackAdAdapterClickEvent("mrec", adUnitId,
                    placement, null, adapterName, null, 0,
                    null, 0.0, mTag, mTag);

            if (mInternalAdListener != null && adView != null) {
                // Tracking uses the load placement, but the listener receives mShowPlacement, the
                // placement passed to the last show.
                mInternalAdListener.reportAdClick(adUnitId, mShowPlacement, null, adapterName, null,
                        0, null, 0.0);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            AdEventListener listener = mInternalAdListener;
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            ResponseInfo responseInfo = adView.getResponseInfo();
            String adapterName = null;
            if (responseInfo != null) {
                adapterName = responseInfo.getMediationAdapterClassName();
            }
            AdEventUtil.trackAdAdapterImpressionEvent("mrec", adUnitId,
                    placement, null, adapterName, "", 0,
                    0L, null, 0.0, mTag, mTag);

            if (mInternalAdListener != null && adView != null) {
                mInternalAdListener.reportAdImpression(adUnitId, mShowPlacement, null, adapterName, "", 0,
                        0L, null, 0.0);
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            ResponseInfo responseInfo = adView.getResponseInfo();
            String adapterName = null;
            if (responseInfo != null) {
                adapterName = responseInfo.getMediationAdapterClassName();
            }
            // The close duration is measured from mShowingTimestamp, not from the request time.
            AdEventUtil.trackAdAdapterCloseEvent("mrec", adUnitId, placement,
                    null, adapterName, "", 0,
                    0L, null, 0.0, getDuration(mShowingTimestamp), mTag, mTag);
            AdEventListener listener = mInternalAdListener;
            if (listener != null) {
                listener.reportAdClose(adUnitId, placement, null, adapterName, "", 0,
                        0L, null, 0.0, getDuration(mShowingTimestamp));
            }
        }
    };

}
